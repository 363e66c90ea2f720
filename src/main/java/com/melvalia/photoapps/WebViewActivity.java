package com.melvalia.photoapps;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrelio.R;

/**
 * Shows the page given in the "web_url" extra; its links open in the same view.
 */
public class WebViewActivity extends LocalBaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setActivity(this);
        setPageTitle(getString(R.string.app_name));
        String url = getIntent().getStringExtra("web_url");
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        webView = findViewById(R.id.web_view);
        // A client of our own keeps link taps inside this view; the title follows the page
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                String title = view.getTitle();
                if (title != null && title.length() != 0) {
                    setPageTitle(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    private void setPageTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then leaves
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
