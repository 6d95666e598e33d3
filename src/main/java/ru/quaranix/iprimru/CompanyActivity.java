package ru.quaranix.iprimru;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * The site in a WebView: the root, or the page of the company given as "companyID" or picked in
 * search.
 */
public class CompanyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyClient());
        setContentView(webView);

        Intent intent = getIntent();
        String companyID = Intent.ACTION_SEARCH.equals(intent.getAction())
                ? intent.getStringExtra(SearchManager.QUERY) : intent.getStringExtra("companyID");
        webView.loadUrl(companyID == null ? "https://quaranix.ru" : "https://quaranix.ru/company/" + companyID + "/");
    }
}
