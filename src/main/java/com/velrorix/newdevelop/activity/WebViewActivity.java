/*
 * Shows the address passed in the intent inside a WebView placed under the base activity's title
 * bar. The page's own title replaces the bar's title once it arrives. JavaScript is on, and the
 * back key first walks the page history before leaving the screen.
 */
package com.velrorix.newdevelop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * A plain web page (the user agreement, an official story's page) under the title bar, titled
 * with the page's own title. It needs no login.
 */
public class WebViewActivity extends TTBaseActivity {
    /**
     * Intent extra key used by openSelf to write the address and by onCreate to read it.
     */
    private static final String WEBVIEW_URL = "WEBVIEW_URL";

    private WebView webView;

    public static void openSelf(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WEBVIEW_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topContentView comes from TTBaseActivity; the layout goes into it so the base title bar
        // stays above the page.
        LayoutInflater.from(this).inflate(R.layout.activity_web_view, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        webView = (WebView) topContentView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The chrome client is what reports the page title; without it the bar keeps its default
        // title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        // The address is read only once here, so a new intent delivered to a running instance does
        // not reload anything.
        webView.loadUrl(getIntent().getStringExtra(WEBVIEW_URL));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and only leaves the screen when there is no earlier
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
