package ru.quaranix.iprimru;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vacancy API (https://jobportal.example/api.v2/vacancy/?id=N), which can't be
 * reached here: an HTTPS server on 127.0.0.1:443 that answers GET /api.v2/vacancy/?id=N with
 * vacancy N of a JSON file shaped {"N": {...}, ...}, and 404 for an id the file lacks. Its key is
 * the build's keystore, which the tests trust as javax.net.ssl.trustStore; the build's hosts file
 * (jdk.net.hosts.file) points jobportal.example at this machine.
 */
public class VacancyApiStub {

    public static HttpsServer start(Path vacancies) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api.v2/vacancy/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            JSONObject vacancy = null;
            try {
                JSONObject all = new JSONObject(new String(Files.readAllBytes(vacancies), StandardCharsets.UTF_8));
                vacancy = all.optJSONObject(query.replaceFirst("^id=", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] body = vacancy == null ? new byte[0] : vacancy.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(vacancy == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
