/*
 * Displays a help page in a WebView placed inside the base class's content area, under a titled
 * bar with a back button.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velrorix.R;
import com.velrorix.ui.base.TTBaseActivity;

public class HelpMessageActivity extends TTBaseActivity {
    int windowWidth, windowHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View curView = LayoutInflater.from(this).inflate(R.layout.activity_help_message,topContentView);
        final WebView webView = (WebView) curView.findViewById(R.id.webView);

        setTitle("帮助信息");
        setLeftButton(R.drawable.back_default_btn);

        // The page is fetched over the network. With LOAD_DEFAULT, the WebView may serve cached
        // copies under normal HTTP cache rules.
        webView.loadUrl("http://app-host.example/androidhelp.php");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }


}
