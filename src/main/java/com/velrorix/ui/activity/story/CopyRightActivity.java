/*
 * Shows the page at the CORY_RIGHT_URL address in a WebView, or hides the WebView and shows an
 * empty-state text when no address is given.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * 版权声明: the story's copyright page, at the address its details give (CORY_RIGHT_URL).
 */
public class CopyRightActivity extends TTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_copy_right, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("版权声明");
        String url = getIntent().getStringExtra("CORY_RIGHT_URL");
        WebView webView = (WebView) findViewById(R.id.wv_copy_right);
        // A missing extra (null) and an empty string both take the empty-state path.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            findViewById(R.id.tv_copy_right_empty).setVisibility(View.VISIBLE);
        } else {
            // With a WebViewClient set, links keep loading inside this WebView instead of being
            // handed to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }
}
