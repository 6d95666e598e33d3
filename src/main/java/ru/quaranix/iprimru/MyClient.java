package ru.quaranix.iprimru;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Keeps quaranix.ru pages inside the WebView, opens vacancy pages in their own activity, and sends
 * other links to outside apps. It also serves known site files from the bundled assets.
 */
class MyClient extends WebViewClient {
    /**
     * Always returns true, so the WebView never follows a link on its own; each link is either
     * loaded again through loadUrl, started as an activity, or dropped. Vacancy pages of any
     * company go to VacancyActivity with the full URL in the url extra.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("quaranix.ru/company/") && url.contains("/vacancies/")) {
            Intent vacancyIntent = new Intent(view.getContext(), VacancyActivity.class);
            vacancyIntent.putExtra("url", url);
            view.getContext().startActivity(vacancyIntent);
        } else {
            String purl = url;
            // A path such as /news/1 gets the site origin put in front. An empty url throws at
            // charAt(0), and a url of a single slash throws at charAt(1).
            if (url.charAt(0) == '/' && url.charAt(1) != '/') {
                purl = "https://quaranix.ru".concat(url);
            }
            if ((url.indexOf("file://") == 0)) {
                purl = purl.replace("file://", "https://quaranix.ru");
            }

            // Protocol-relative links starting with // get the https scheme; this runs after the
            // two rewrites above, whose results never start with //.
            if (purl.charAt(0) == '/' && purl.charAt(1) == '/') {
                purl = "https:".concat(purl);
            }
            // Any URL containing the site domain followed by a slash stays in this WebView;
            // everything else is offered to other apps through ACTION_VIEW.
            if (purl.contains("quaranix.ru/")) {
                view.loadUrl(purl);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
                // If no installed app can open the link, the exception is only logged and nothing
                // opens.
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String purl) {
        int pos;

        // Map known site resources to files bundled in the assets
        pos = purl.indexOf("/images/fast/");
        if (pos != -1) {
            purl = purl.substring(pos + 1, purl.length());
        } else {
            pos = purl.indexOf("/tpl/css/");
            if (pos != -1) {
                purl = purl.substring(pos + 1, purl.length());
            } else {
                pos = purl.indexOf("/tpl/js/");
                if (pos != -1) {
                    purl = purl.substring(pos + 1, purl.length());
                } else {
                    pos = purl.indexOf("/tpl/img/");
                    if (pos != -1) {
                        purl = purl.substring(pos + 1, purl.length());
                    } else {
                        pos = purl.indexOf("/tpl/lib/");
                        if (pos != -1) {
                            purl = purl.substring(pos + 1, purl.length());
                        } else {
                            pos = purl.indexOf("/img/icons/");
                            if (pos != -1) {
                                purl = purl.substring(pos + 1, purl.length());
                            } else {
                                pos = purl.indexOf("/img/partners/");
                                if (pos != -1) {
                                    purl = purl.substring(pos + 1, purl.length());
                                } else {
                                    // Radio and weather icons live under tpl in the assets, so
                                    // img/radio/a.png is read as tpl/img/radio/a.png. A request
                                    // under /tpl/img/radio/ is caught earlier by the /tpl/img/
                                    // test and keeps its own path.
                                    pos = purl.indexOf("/img/radio/");
                                    if (pos != -1) {
                                        purl = purl.substring(pos + 1, purl.length());
                                        purl = "tpl/" + purl;
                                    } else {
                                        // This test must stay before the /fonts/ test below,
                                        // because every ../fonts/ string also contains /fonts/.
                                        // Skipping pos + 3 drops the ../, so a stylesheet
                                        // reference ../fonts/x.woff becomes
                                        // tpl/lib/bootstrap/fonts/x.woff.
                                        pos = purl.indexOf("../fonts/");
                                        if (pos != -1) {
                                            purl = "tpl/lib/bootstrap/" + purl.substring(pos + 3, purl.length());
                                        } else {
                                            pos = purl.indexOf("/fonts/");
                                            if (pos != -1) {
                                                purl = purl.substring(pos + 1, purl.length());
                                            } else {
                                                pos = purl.indexOf("/roboto/v15/");
                                                if (pos != -1) {
                                                    purl = purl.substring(pos + 1, purl.length());
                                                } else {
                                                    pos = purl.indexOf("/img/weather/");
                                                    if (pos != -1) {
                                                        purl = purl.substring(pos + 1, purl.length());
                                                        purl = "tpl/" + purl;
                                                    } else {
                                                        pos = purl.indexOf("/error.html");
                                                        if (pos != -1) {
                                                            purl = purl.substring(pos + 1, purl.length());
                                                        } else {
                                                            // Both logos and the favicon map to one fixed asset
                                                            // name, whatever folder they were requested from.
                                                            pos = purl.indexOf("/img/logo.svg");
                                                            if (pos != -1) {
                                                                purl = "img/logo.svg";
                                                            } else {
                                                                pos = purl.indexOf("/img/logo-mobile.svg");
                                                                if (pos != -1) {
                                                                    purl = "img/logo-mobile.svg";
                                                                } else {
                                                                    pos = purl.indexOf("/images/ru_generic_rgb_wo_45.png");
                                                                    if (pos != -1) {
                                                                        purl = purl.substring(pos + 1, purl.length());
                                                                    } else {
                                                                        pos = purl.indexOf("/favicon.ico");
                                                                        if (pos != -1) {
                                                                            purl = "favicon.ico";
                                                                        } else {
                                                                            pos = purl.indexOf("file:///");
                                                                            if (pos == -1) {
                                                                                pos = purl.indexOf("/openx/");
                                                                                if (pos != -1) {
                                                                                    return new WebResourceResponse("text/html", "UTF-8", null);
                                                                                }

                                                                                return null;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The MIME type comes from the first of these extensions found anywhere in the path,
        // tested in this order; a path with none of them is left to the network.
        String datatype = "";
        if (purl.contains(".css")) {
            datatype = "text/css";
        } else if (purl.contains(".js")) {
            datatype = "application/javascript";
        } else if (purl.contains(".png")) {
            datatype = "image/png";
        } else if (purl.contains(".svg")) {
            datatype = "image/svg+xml";
        } else if (purl.contains(".jpg") || purl.contains(".jpeg")) {
            datatype = "image/jpeg";
        } else if (purl.contains(".gif")) {
            datatype = "image/gif";
        } else if (purl.contains(".woff")) {
            datatype = "application/font-woff";
        } else if (purl.contains(".eot")) {
            datatype = "application/vnd.ms-fontobject";
        } else if (purl.contains(".ttf")) {
            datatype = "application/font-sfnt";
        } else if (purl.contains(".ico")) {
            datatype = "image/x-icon";
        } else if (purl.contains(".html")) {
            datatype = "text/html";
        } else {
            return null;
        }

        if (datatype.length() > 0) {
            purl = purl.replace("file:///", "");
            if (purl.contains("?")) {
                purl = purl.substring(0, purl.indexOf("?"));
            }
            InputStream data;
            // A mapped file that is not bundled makes open fail, and returning null then sends the
            // request to the network instead.
            try {
                data = view.getContext().getAssets().open(purl);
            } catch (IOException e) {
                return null;
            }
            WebResourceResponse res = new WebResourceResponse(datatype, "UTF-8", data);
            // setResponseHeaders exists only from API 21; these headers allow cross-origin reads
            // of the locally served file from any origin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> headersMap = new HashMap<>();
                headersMap.put("Access-Control-Allow-Headers", "Content-Type");
                headersMap.put("Access-Control-Allow-Methods", "GET,POST");
                headersMap.put("Access-Control-Allow-Origin", "*");
                res.setResponseHeaders(headersMap);
            }
            return res;
        } else {
            return null;
        }
    }

    /**
     * Newer WebView versions call this overload; it passes the request URL on as a string so both
     * paths use the same asset mapping.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        } else {
            return null;
        }
    }

    /**
     * Network errors stop the load and show the bundled error page, with the error code,
     * description and failing URL in its query string. A file-not-found error, such as one from an
     * absent asset, is left alone.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.stopLoading();
        if (errorCode != WebViewClient.ERROR_FILE_NOT_FOUND) {
            // When the failure is on a bundled asset page, such as the error page itself, the site
            // root is passed instead. Only the code and description are URL-encoded; the failing
            // URL is inserted as it is.
            if (failingUrl.contains("android_asset")) {
                failingUrl = "https://quaranix.ru";
            }
            String summary = String.format("file://android_asset/error.html?code=%s&description=%s&url=%s", Uri.encode(String.valueOf(errorCode)), Uri.encode(description), failingUrl);
            view.loadUrl(summary);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }
}
