/*
 * Builds CompanyActivity under Robolectric, then checks what its WebView loaded or which activity
 * it started. open builds the activity from an intent and returns its WebView. The tests cover the
 * URL chosen from a launch, companyID or search intent, and how the installed WebViewClient routes
 * links. They also cover how it handles load errors and which requests it answers locally.
 */
package ru.quaranix.iprimru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    private static WebView webView(Activity activity) {
        // This works because setContentView places the WebView directly in android.R.id.content,
        // so it is child 0.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView open(Intent intent) {
        return webView(Robolectric.buildActivity(CompanyActivity.class, intent).setup().get());
    }

    /** The app's start: the activity that the launch intent names, as the launcher opens it. */
    @Test
    public void launcherOpensSiteRoot() throws Exception {
        // The test starts from the package's launch intent rather than naming CompanyActivity.
        // That way it also checks which activity the manifest makes the launcher entry. With no
        // extras, that activity must load the bare root.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.quaranix.iprimru");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals("https://quaranix.ru", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void companyIdOrSearchQueryOpensCompanyPage() {
        // A companyID of "42" gives .../company/42/. With ACTION_SEARCH, the query "7" is used in
        // its place and gives .../company/7/.
        Intent intent = new Intent().putExtra("companyID", "42");
        assertEquals("https://quaranix.ru/company/42/", shadowOf(open(intent)).getLastLoadedUrl());
        intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "7");
        assertEquals("https://quaranix.ru/company/7/", shadowOf(open(intent)).getLastLoadedUrl());
    }

    @Test
    public void linksOpenVacancyScreenSitePageOrOutsideApp() {
        Activity activity = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A vacancy link must be handled by the app: shouldOverrideUrlLoading returns true and
        // starts VacancyActivity with the full link as "url".
        String vacancy = "https://quaranix.ru/company/12/vacancies/34/";
        assertTrue(client.shouldOverrideUrlLoading(view, vacancy));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VacancyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(vacancy, started.getStringExtra("url"));

        // A link to another host goes outside the app as an ACTION_VIEW intent with the same
        // address.
        client.shouldOverrideUrlLoading(view, "https://example.org/page");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/page", started.getDataString());

        client.shouldOverrideUrlLoading(view, "//example.org/page");
        assertEquals("https://example.org/page", shadowOf(activity).getNextStartedActivity().getDataString());

        client.shouldOverrideUrlLoading(view, "file:///company/5/");
        assertEquals("https://quaranix.ru/company/5/", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checkActivities on, starting an intent that no activity handles throws
        // ActivityNotFoundException. The client must still return true and leave no started
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "unknown-app://page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadErrorShowsErrorPageFromAssets() throws Exception {
        WebView view = open(new Intent());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // ERROR_HOST_LOOKUP appears as code=-2 in the expected URL. The description "net::ERR"
        // comes out URL-encoded as net%3A%3AERR.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", "https://quaranix.ru/x/");
        String errorPage = shadowOf(view).getLastLoadedUrl();
        assertTrue(errorPage, errorPage.startsWith("file://android_asset/error.html?code=-2&description=net%3A%3AERR"));

        // shouldInterceptRequest must serve the error page URL from assets as text/html. The text
        // check shows the asset's content was actually read.
        WebResourceResponse page = client.shouldInterceptRequest(view, errorPage);
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("could not be loaded"));
    }

    @Test
    public void requestsUnderOpenxGetEmptyPageAndUnknownFilesGoOnline() {
        WebView view = open(new Intent());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A request under /openx/ gets a text/html response with null data, so an empty page loads
        // instead of a network fetch.
        WebResourceResponse openx = client.shouldInterceptRequest(view, "https://quaranix.ru/openx/ad.php");
        assertEquals("text/html", openx.getMimeType());
        assertNull(openx.getData());
        // A path with no local file, query string included, returns null, which lets the WebView
        // fetch it from the network.
        assertNull(client.shouldInterceptRequest(view, "https://quaranix.ru/tpl/css/missing.css?v=2"));
    }
}
