/*
 * Displays either an in-app HTML page or a remote address in a WebView, chosen by whether the url
 * extra is empty. With no url, loadContent renders the ContentItem passed as item, wrapped in a
 * stylesheet whose text colour follows dark mode. With a url, the toolbar is hidden and the page
 * loads with popups and downloads enabled. Any navigation that is not http(s), any popup
 * navigation and any download is handed to another app through startViewIntent. Back and the
 * toolbar's up arrow both walk the WebView history before closing the activity.
 */
package com.wellalia.rabiulawal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellalia.item.ContentItem;
import com.wellalia.utils.SongActions;

public class WebViewActivity extends AppCompatActivity {

    SongActions appHelper;
    ContentItem contentItem;
    Toolbar toolbar;
    WebView webView;

    /**
     * Requires the item extra to hold a ContentItem. It supplies the toolbar title and the HTML
     * body, which is inserted as-is between the body tags.
     */
    private void loadContent() {
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());


        contentItem = (ContentItem) getIntent().getSerializableExtra("item");

        toolbar.setTitle(contentItem.getTitle());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        String mimeType = "text/html;charset=UTF-8";
        String encoding = "utf-8";
        String htmlText;

        // Dark mode gets white text and light mode gets black, both left-aligned. The transparent
        // background set below lets the activity's own background show behind the text.
        if (appHelper.isDarkMode()) {
            htmlText = "<html><head><style> body{color: #fff !important;text-align:left}</style></head><body>" + contentItem.getContent() + "</body></html>";
        } else {
            htmlText = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + contentItem.getContent() + "</body></html>";
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        // Loads the built string directly instead of fetching anything; the encoding is given as
        // utf-8 to match the charset in the mime type.
        webView.loadDataWithBaseURL("blarg://ignored", htmlText, mimeType, encoding, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // A missing or empty url selects content mode, since TextUtils.isEmpty treats null and
        // empty the same.
        String url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.toolbar_pages);
        webView = findViewById(R.id.webView_pages);

        if (TextUtils.isEmpty(url)) {
            loadContent();
        } else {
            // The action bar can be null when the theme provides none, hence the check. The
            // toolbar is hidden separately because it is a view in the layout.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            toolbar.setVisibility(View.GONE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // Multiple windows plus automatic window opening send window.open and new-window link
            // requests to onCreateWindow below instead of loading them in place.
            webSettings.setSupportMultipleWindows(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Downloads are not saved here; the download URL is passed to whatever app handles it.
            webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadRequested(url1, userAgent, contentDisposition, mimetype, contentLength));

            // non-http links are handed to other apps
            class PlaystoreWebViewClient extends WebViewClient {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The prefix matches both http and https, so those return false and load
                    // inside the WebView. A mailto or market link, for example, goes to
                    // startViewIntent, and returning true stops the WebView from loading it.
                    if (!url.startsWith("http")) {
                        startViewIntent(url);
                        return true;
                    }
                    return false;
                }
            }
            webView.setWebViewClient(new PlaystoreWebViewClient());


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog,
                                              boolean isUserGesture, Message resultMsg) {
                    // The popup WebView is never added to the layout. Its client turns every
                    // navigation it receives into an external view intent, so popups always open
                    // outside this activity.
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            startViewIntent(url);
                            return true;
                        }
                    });
                    // Handing the new WebView back through the transport message completes the
                    // pending window request, and returning true says a window was supplied.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
            webView.loadUrl(url);

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception, such as no app handling the scheme, is caught and only logged, so a failed
     * hand-off leaves the user on the current page.
     */
    private void startViewIntent(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        startViewIntent(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and finishes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
