/*
 * Hosts a full-screen WebView that loads the URL passed in the launching intent and connects page
 * JavaScript to native screens. onCreate inflates the layout and calls initData. initData
 * configures the WebView, plants login cookies for the marked host, installs a client that routes
 * link clicks, registers the JS bridge, and loads the start page. While the activity lives between
 * onCreate and onDestroy, story, topic and comment events from the EventBus reload the current
 * page. The back key walks the WebView history before it falls through to the default handling.
 */
package com.velrorix.newdevelop.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.velrorix.R;
import com.velrorix.imservice.event.CreateStoryEvent;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.imservice.event.DramaNoticeEvent;
import com.velrorix.imservice.event.ResponseFloorEvent;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

public class WebJSSDKActivity extends TTBaseActivity {
	/**
	 * The name under which higgsJsInterface is exposed to page scripts, so a page calls, for
	 * example, WEBJS.pop().
	 */
	private final String mSdkLabel = "WEBJS";
    private String webUrl;
    
    /**
     * Host marker used twice: a start URL containing it gets login cookies, and the host itself or
     * any subdomain of it counts as trusted in isTrustedUrl.
     */
    private String mMarkUrl = "star.host.example";
    /***************************界面**********************************/
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /***************************绑定Event****************************/
        EventBus.getDefault().register(this);
/***************************界面**********************************/
        if (topContentView == null) {
            setContentView(R.layout.tt_activity_base);
            topContentView = (ViewGroup)findViewById(R.id.act_base_root);
        }
        else {
            LayoutInflater.from(this).inflate(R.layout.activity_web_view, topContentView);
        }

        /***************************控件初始化************************/
        if (topContentView != null) {
            webView = (WebView) topContentView.findViewById(R.id.web_view);
            // initData reads the intent extras and configures webView, so both must be present
            // before it runs.
            if(getIntent()!=null && webView!=null) {
                initData();
            }
        }
    }

    private void initData() {
        if(topBar!=null){
            topBar.setVisibility(View.GONE);
        }
        /************************初始化 ******************************/
        webUrl = getIntent().getStringExtra("WEBVIEW_URL");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        //webSettings.PluginState 是否支持挂件
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //allow *.html
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Cookies are set before loadUrl so the first request already carries uid and token; this
        // is a substring test, so the marker anywhere in the URL qualifies.
        if(webUrl != null && webUrl.contains(mMarkUrl)) {
            setCookies(webUrl);
        }
        webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling stops loading any page whose certificate fails validation, rather
                    // than proceeding.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean isBack = true;
                    // Custom-scheme links go to whatever activity resolves them; startActivity
                    // throws ActivityNotFoundException when none does.
                    if (url.startsWith("yuxi")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (url.startsWith("http")) {
                        Uri target = Uri.parse(url);
                        // Untrusted http(s) links open in an external viewer, so they never reach
                        // the JS bridge or the appended credentials.
                        if (!isTrustedUrl(target)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, target));
                            return true;
                        }
                        // append login uid and token to this page's url
                        if("10.0.0.110".equals(target.getHost()) && "/app/main.html".equals(target.getPath())){
                            LoginManager manager = LoginManager.getInstance();
                            url=url+"?uid="+manager.getLoginUid(getApplicationContext())+"&token="+manager.getReqToken();
                        }
                        // The possibly rewritten URL is loaded explicitly, and true is returned so
                        // the WebView does not also load the original.
                        webView.loadUrl(url);
                    }else{
                        isBack = false;
                    }
                    return isBack;

                }
            });
            // Only methods annotated with @JavascriptInterface are callable from page script, and
            // the WebView calls them on its own background thread, not the UI thread.
            webView.addJavascriptInterface(new higgsJsInterface(), mSdkLabel);
            webView.setWebChromeClient(new WebChromeClient());
            if (!TextUtils.isEmpty(webUrl)) {
                webView.loadUrl(webUrl);
            }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate; without it, the EventBus would keep
        // delivering to, and referencing, a finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Back first navigates within the page history; only when there is no history does the
        // default handling run, which normally closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }
    /**************************Event Bus****************************/
    public void onEventMainThread(SquareCommentEvent event){
        // Only topic and comment changes trigger a reload; every other type is ignored.
        switch (event.eventType){
            case TYPE_MODIFY_STORY_TOPIC :
            case TYPE_DELETE_STORY_TOPIC:
            case TYPE_RESET_CHILD_COMMENT:
            case TYPE_REMOVE_COMMENT:
            case TYPE_RESET_COMMENT_CONTENT:
                reLoad();
                break;
            default:
                break;
        }
    }

    /**
     * Every floor response reloads the page, whatever its contents.
     */
    public void onEventMainThread(ResponseFloorEvent event){
        reLoad();
    }

    public void onEventMainThread(CreateStoryTopicEvent event) {
        // Creating a topic, play, story or family, or dismissing a family, reloads the page; other
        // types are ignored.
        switch (event.eventType) {
            case TYPE_CREATE_TOPIC:
            case TYPE_CREATE_PLAY:
            case TYPE_CREATE_STORY:
            case TYPE_CREATE_FAMILY:
            case TYPE_DISMISS_FAMILY:
                reLoad();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(CreateStoryEvent event){
        switch (event.eventType){
            case TYPE_CREATE_STORY_SUCCESS:
                reLoad();
                break;
            default:
                break;
        }
    }


    public void reLoad(){
        // The null check covers events that arrive when initData never assigned webView.
        if(webView!=null){
            webView.reload();
        }
    }

    private boolean isTrustedUrl(Uri target) {
        String host = target.getHost();
        // The start page's host is always trusted, so whatever site the intent opened can navigate
        // within itself.
        String startHost = webUrl == null ? null : Uri.parse(webUrl).getHost();
        // With mMarkUrl "star.host.example", the host "a.star.host.example" passes through
        // endsWith, while "xstar.host.example" fails because of the leading dot. A URL with no
        // host is never trusted.
        return host != null && (host.equals(startHost) || host.equals(mMarkUrl)
                || host.endsWith("." + mMarkUrl) || host.equals("10.0.0.110"));
    }

    //setCookies
    private void setCookies(String url){
        // Zoom controls are turned on only for marked URLs, as a side effect of setting cookies.
        webView.getSettings().setBuiltInZoomControls(true);
        // The sync manager instance must exist before CookieSyncManager.getInstance().sync() is
        // called below on pre-Lollipop releases.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        LoginManager loginManager = LoginManager.getInstance();
        StringBuilder uidBuffer = new StringBuilder();
        // This builds, for example, "yuxi_uid=<uid>;domain=star.host.example;path=/", so the
        // cookie is sent to the marked host and its subdomains on every path.
        uidBuffer.append("yuxi_uid").append("=").append(loginManager.getLoginUid(getApplicationContext()))
                .append(";domain=").append(mMarkUrl).append(";path=").append("/");
        cookieManager.setCookie(url, uidBuffer.toString());
        StringBuilder tokenBuffer = new StringBuilder();
        tokenBuffer.append("yuxi_token").append("=").append(loginManager.getReqToken())
                .append(";domain=").append(mMarkUrl).append(";path=").append("/");
        cookieManager.setCookie(url, tokenBuffer.toString());
        // From Lollipop on, flush persists the cookies; earlier releases rely on the sync manager
        // created above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }else{
            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * One instance is created in initData, and each annotated method is reached from page script
     * through the WEBJS name.
     */
    final class higgsJsInterface {

        @JavascriptInterface
        public void pop() {
            //此方法执行在子线程中
            finish();
        }

        @JavascriptInterface
        public void quit(String dramaid) {
            // Null or empty ids are ignored. removeDramaCon returns a group id, which is then
            // muted, and the delete notice is posted only when that id is non-empty.
            if (!TextUtils.isEmpty(dramaid)) {
                String groupId = ConversationManager.getInstance().removeDramaCon(dramaid);
                ConversationManager.getInstance().setMuteConversations(WebJSSDKActivity.this, groupId, true);
                if (!TextUtils.isEmpty(groupId))
                    EventBus.getDefault().post(new DramaNoticeEvent(DramaNoticeEvent.Event.TYPE_DELETE, groupId));
            }
        }

        @JavascriptInterface
        public void editSelfStory(String storyid) {
            // Opens the edit screen for the given story, with this activity receiving the result.
            IMUIHelper.openZiXiModifyActivityForResult(WebJSSDKActivity.this, storyid, null);
        }

        @JavascriptInterface
        public void chat(String storyid) {
            if (!TextUtils.isEmpty(storyid)) {
                // Ids shorter than three characters enter authenticated play; longer ones open a
                // group chat whose target id is the story id. For example, "12" goes to
                // enterAuthPlay, and "12345" opens a group chat.
                if (storyid.length() < 3) {
                    YXAuthPlayManager.instance().enterAuthPlay(WebJSSDKActivity.this, storyid, ""); // 认证剧
                } else {
                    ActLauncher.openGroupChatActivity(WebJSSDKActivity.this, //群聊
                            YxConversation.obtain(Conversation.ConversationType.GROUP, storyid
                                    , ""));
                }
            }
        }

        /**
         * Umeng Collect
         * @param action
         */
        @JavascriptInterface
        public void markUm(String action) {
            // Forwards the page-supplied action string to UMUtils as a click event.
            UMUtils.markClickEvent(WebJSSDKActivity.this,action);
        }
    }
}
