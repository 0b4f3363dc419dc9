/*
 * Shows help content by loading a fixed web page into a WebView placed in the shared top content
 * area, with a back button and a title, and only when isNeedRestart() returns false.
 */
package com.velrorix.ui.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

public class HelpMessageActivity extends TTBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!super.isNeedRestart()) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_help_message, topContentView);
			WebView webView = (WebView) view.findViewById(R.id.webView);

			setTitle("帮助信息");
			setLeftButton(R.drawable.back_default_btn);
			webView.loadUrl("http://rp-app.example/androidhelp.php");
			// LOAD_DEFAULT lets the WebView reuse cached content under the normal HTTP caching
			// rules.
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		}
	}
}
