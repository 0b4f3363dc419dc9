/*
 * Fragment holding a WebView with a back button, a close text and a right text the host may set
 * up. The url lives in a static field shared by every instance, so setUrl must run before
 * onCreateView, which loads it once. The page title fills the title text, and load errors go to
 * the optional WebFraCallBack.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.fragment.base.XYBaseFragment;

/**
 * A web page with its own title bar (WebViewFragmentActivity's layout holds it as a fragment):
 * back goes back in the page's history and then closes, topRightTitleTxt ("关闭") closes, and
 * rlRightText is a right-hand button that the host sets up. The host gives the url through
 * setUrl before the fragment is inflated.
 */
public class WebviewFragment extends XYBaseFragment {

    public interface WebFraCallBack {
        /** The page failed to load. */
        void loadUrlError();
    }

    /**
     * Static, so all instances share one url and each loads whatever url was set last.
     */
    private static String mUrl = "";

    /**
     * Public so the host can change text, visibility or clicks of these views; they are null until
     * onCreateView has run.
     */
    public TextView topRightTitleTxt;
    public TextView rlRightText;
    private TextView topTitleTxt;
    private WebView mWebView;
    private WebFraCallBack mCallBack;

    public static void setUrl(String url) {
        mUrl = url;
    }

    public void setWebFraCallBack(WebFraCallBack callBack) {
        mCallBack = callBack;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        topTitleTxt = (TextView) view.findViewById(R.id.tv_webview_title);
        topRightTitleTxt = (TextView) view.findViewById(R.id.tv_webview_close);
        rlRightText = (TextView) view.findViewById(R.id.tv_webview_right);
        mWebView = (WebView) view.findViewById(R.id.wv_webview_fragment);
        view.findViewById(R.id.iv_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and finishes the host activity only when there
                // is nothing to go back to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    getActivity().finish();
                }
            }
        });
        topRightTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // JavaScript and DOM storage are turned on so pages that rely on scripts and web storage
        // work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mCallBack != null) {
                    mCallBack.loadUrlError();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports replaces the header text.
                topTitleTxt.setText(title);
            }
        });
        mWebView.loadUrl(mUrl);
        return view;
    }
}
