/*
 * Shows the message thread of a group topic: a header with the topic image, owner name, title and
 * time, a pull-to-refresh message list, and an input bar with an emoji panel. onCreate reads the
 * session key and topic extras from the intent, builds the views and connects to the IM service.
 * Once connected, initData resolves the peer, marks the session read and loads history over HTTP;
 * the response goes through the private handler into parseJson and replaces the adapter's list.
 * Live messages for this session arrive as priority EventBus events and reach onMsgRecv through
 * the static uiHandler. Typing '@' opens a member picker, and text, images and add-friend requests
 * are sent through the service's message manager.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.Security;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.DB.entity.MessageEntity;
import com.velrorix.DB.entity.PeerEntity;
import com.velrorix.DB.entity.UserEntity;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.JsonBean.CommentGroupsInfo;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.entity.TextMessage;
import com.velrorix.imservice.entity.UnreadEntity;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.event.MessageEvent;
import com.velrorix.imservice.event.PriorityEvent;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.imservice.event.UserInfoEvent;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.manager.IMStackManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.protobuf.helper.EntityChangeEngine;
import com.velrorix.ui.activity.story.CurseMemberListActivity;
import com.velrorix.ui.adapter.TopicMessageAdapter;
import com.velrorix.ui.adapter.album.AlbumHelper;
import com.velrorix.ui.adapter.album.ImageBucket;
import com.velrorix.ui.adapter.album.ImageItem;
import com.velrorix.ui.helper.AudioPlayerHandler;
import com.velrorix.ui.helper.Emoparser;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.FaceInputView;
import com.velrorix.ui.widget.MGProgressbar;
import com.velrorix.utils.CommonUtil;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.LogUtil;
import com.velrorix.utils.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicMessageActivity extends Activity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
        SensorEventListener {

    private static final int ACTIVITY_RESULT_CODE_BOARD = 444;
    /**
     * Request code for the member picker that the TextWatcher opens on '@'. onActivityResult
     * matches this code to read the chosen ids and names.
     */
    private static final int ACTIVITY_RESULT_CODE_CURSE = 222;

    // 聊天界面本身的标题栏
    @InjectView(R.id.left_btn)
    ImageView leftBtn;
    @InjectView(R.id.img_icon)
    CircularImage imgIcon;
    @InjectView(R.id.tv_name)
    TextView tvName;
    @InjectView(R.id.topbar)
    RelativeLayout topbar;
    @InjectView(R.id.tv_ttitle)
    TextView tvTTitle;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    // 本人的id
    private String loginId;


    //圈子的消息列表
    @InjectView(R.id.message_list1)
    PullToRefreshListView messageList1;
    /**
     * Refers to the same list view as messageList1, looked up again in initLTR. The refresh
     * callbacks compare against this reference, and every list access goes through it.
     */
    private PullToRefreshListView lvPTR1 = null;
    private TopicMessageAdapter adapter1 = null;
    // 显示新消息提醒
    @InjectView(R.id.tt_new_msg_tip1)
    TextView ttNewMsgTip1;
    /**
     * Shown when a message arrives while the list is not at its last row. Hidden by
     * scrollToBottomListItem, by tapping it, or when scrolling stops on the last row.
     */
    private TextView textView_new_msg_tip1 = null;

    //相册等
    private AlbumHelper albumHelper = null;
    private List<ImageBucket> albumList = null;
    private MGProgressbar progressbar = null;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    // 拍照成功后照片暂存路径
    private String takePhotoSavePath = "";

    // 表情控件
    @InjectView(R.id.myFaceInputView)
    FaceInputView myFaceInputView;
    private EditText et_input;
    private Button bt_biaoqing_send;
    @InjectView(R.id.tv_send)
    TextView tvSend;
    private TextView tv_text_send;

    //软件盘相关
    private switchInputMethodReceiver receiver;
    /**
     * Holds the second dot-separated segment of the system default input method id. It is compared
     * against the stored value to decide whether a saved keyboard height still applies.
     */
    private String currentInputMethod;

    // 对端的id
    private PeerEntity peerEntity;
    // 使用哪个key区分聊天还是会话
    private String currentSessionKey;
    // 用户
    private UserEntity loginUser;

    private Logger logger = Logger.getLogger(TopicMessageActivity.class);

    /**
     * Static, so getUiHandler returns the handler of whichever instance last ran initAudioHandler.
     * PriorityEvent handling posts received messages to it with what = 5.
     */
    private static Handler uiHandler;
    /**
     * Reset to 0 on create, resume, new intent and destroy. HISTORY_MSG_OBTAIN reloads history
     * only when this equals 1.
     */
    private int historyTimes = 0;

    private HttpUtils httpUtils;
    private List<TextMessage> listmsg = new ArrayList<TextMessage>();

    private String msgStr;
    /**
     * Number of messages requested from the history endpoint. It starts at 10 and is recomputed
     * after every history response.
     */
    private int count = 10;
    /**
     * Integer.MIN_VALUE marks that no layout baseline has been recorded yet. The first global
     * layout pass replaces it.
     */
    int rootBottom = Integer.MIN_VALUE;

    /**
     * Soft keyboard height in pixels: restored from SystemConfigSp for a known input method, reset
     * to 0 when the method changes, and updated from layout passes.
     */
    int keyboardHeight = 0;

    @InjectView(R.id.edit_send)
    EditText editSend;
    /**
     * The four topic fields come from intent extras, or from getMyGroupInfo when all four extras
     * are empty. setExtraView renders them into the header.
     */
    private String url;
    private String title;
    private String name;
    private String time;


    // 查询历史消息并定位到当前位置
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the topic list is handled. History is requested only when the adapter already has a
        // top message. The refresh indicator is closed right away, and handler case 1 closes it
        // again when data arrives.
        if (refreshView == lvPTR1) {
            ListView lv = lvPTR1.getRefreshableView();
            // 获取历史消息前消息全部显示的情况下知道之前第一条key
            MessageEntity messageEntity = adapter1.getTopMsgEntity();
            if (messageEntity != null) {
                reqHistoryMsg(1);
            }
            refreshView.onRefreshComplete();
        }
    }

    /**
     * Records the row count before the request so that handler case 1 can keep the scroll
     * position. Type 0 is the initial load and type 1 is a pull-down; the type becomes the
     * handler's message code.
     */
    private void reqHistoryMsg(int type) {
        preSum1 = adapter1.getCount();
        getMessageList(type);
    }

    //下拉刷新消息数
    private int preSum1;

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private IMService imService;

    private Toast mToast;

    /**
     * Reuses one Toast instance, so repeated calls replace the text on screen instead of queuing
     * more toasts. Every toast is centred.
     */
    public void showToast(int resId) {
        String text = getResources().getString(resId);
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    // 接受点击确定退出聊天界面
    @Override
    public void onBackPressed() {
        // initEmo and onResume set this global flag to true; leaving by back or actFinish clears
        // it.
        IMApplication.gifRunning = false;
        cancelToast();
        super.onBackPressed();
    }

    /**
     * initData depends on imService, so it runs only from this callback (and from onNewIntent
     * after connection), never directly in onCreate.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("message_activity#onIMServiceConnected");

            imService = imServiceConnector.getIMService();
            initData();
        }

        @Override
        public void onServiceDisconnected() {

        }
    };
    /**
     * Mirror of the edit text's contents, kept by the TextWatcher for non-"1" sessions. Names
     * picked in the member picker are appended to it.
     */
    private String et_input_content = "";
    /**
     * Peer ids and names returned by the member picker, set together in onActivityResult. They are
     * consumed and cleared by theSpellAdd.
     */
    private ArrayList<Integer> idList;
    private ArrayList<String> nameList;
    /**
     * Set when a typed '@' opens the member picker. The next text change, normally the setText
     * that inserts the picked names, is then skipped and the flag cleared, so the picker does not
     * reopen.
     */
    private boolean IS_CALLBACK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_message);
        // Stores the login id as a string because it is sent as a form field in history requests.
        loginId = IMLoginManager.instance().getLoginId() + "";
        httpUtils = new HttpUtils();
        // Must run after setContentView, because the injector looks views up in the inflated
        // layout.
        ButterKnife.inject(this);

        Intent intent = getIntent();
        currentSessionKey = intent.getStringExtra("chat_session_key");
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        name = intent.getStringExtra("name");
        time = intent.getStringExtra("time");
        // When the caller passed no topic details at all, they are fetched from the server
        // instead. initData renders the header only if at least one extra is non-empty.
        if (url.equals("") && title.equals("") && name.equals("") && time.equals("")) {
            getMyGroupInfo();
        }

        LogUtil.d("htp", TopicMessageActivity.class.getName() + " : time : " + time);

        initSoftInputMethod();
        initEmo();
        initAlbumHelper();
        initAudioHandler();
        initAudioSensor();
        initView();
        imServiceConnector.connect(this);
        // Registered with priority 100 so that onEvent(PriorityEvent) can cancel delivery of this
        // session's messages to subscribers with lower priority.
        EventBus.getDefault().register(this, 100);
        logger.d("message_activity#register im service and eventBus");
        // For keys containing "2", the second '_' segment is taken as the group id. For example,
        // "2_57" gives "57", which the adapter receives.
        if (currentSessionKey.contains("2")) {
            String groupId = currentSessionKey.split("_")[1];
            adapter1.setFamilyGroupId(groupId);
        }
    }

    /**
     * Runs on service connection and whenever onNewIntent brings a different session key.
     * peerEntity must be resolved before reqHistoryMsg, because the request sends
     * peerEntity.getPeerId(). Clearing the adapter first means a switched session starts from an
     * empty list.
     */
    private void initData() {
        historyTimes = 0;
        adapter1.clearItem();
        ImageMessage.clearImageMessageList();
        loginUser = imService.getLoginManager().getLoginInfo();
        peerEntity = imService.getSessionManager().findPeerEntity(currentSessionKey);
        if (peerEntity != null) {
            setTitle(peerEntity.getMainName());
        }
        setTitleByUser();
        reqHistoryMsg(0);
        adapter1.setImService(imService, loginUser);
        // Marks the session read and removes its notifications as soon as the thread is shown.
        imService.getUnReadMsgManager().readUnreadSession(currentSessionKey);
        imService.getNotificationManager().cancelSessionNotifications(currentSessionKey);
        if (!url.equals("") || !title.equals("") || !name.equals("") || !time.equals("")) {
            setExtraView();
        }
    }

    private void setExtraView() {
        // Loads the topic image from url into the round icon. The name gets a fixed suffix and the
        // title is stacked one character per line.
        BitmapUtils bu = new BitmapUtils(this);
        bu.display(imgIcon, url);
        tvName.setText(name + "的话题");
        tvTTitle.setText(getTitle(title));
        if (time != null) {
            // time is a decimal string. It is parsed as a long, then narrowed to int before
            // formatting, so values beyond the int range wrap.
            tvTime.setText(DateUtil.getSessionTime((int) Long.parseLong(time)));
        }
    }

    /**
     * Puts each character on its own line for vertical display. For example, "abc" becomes
     * "a\nb\nc\n". Null or empty input gives an empty string.
     */
    private String getTitle(String text) {
        String result;
        if (TextUtils.isEmpty(text)) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                sb.append(text.substring(i, i + 1) + "\n");
            }
            result = sb.toString();
        }
        return result;
    }

    // 初始化软硬件盘
    private void initSoftInputMethod() {
        // The receiver tracks input method switches for the activity's lifetime and is
        // unregistered in onDestroy.
        receiver = new switchInputMethodReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
        registerReceiver(receiver, filter);
        SystemConfigSp.instance().init(this);
        String s = Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        // The id is split on dots. For "com.example.ime/.Service" the pieces are "com", "example",
        // "ime/" and "Service", so "example" is taken. Ids with fewer than three pieces are
        // ignored.
        String[] name = s.split("\\.");
        if (name.length >= 3) {
            currentInputMethod = name[1];
            // A saved keyboard height is reused only when the stored input method matches the
            // current one. Otherwise the new method is stored and keyboardHeight stays 0.
            if (SystemConfigSp.instance()
                    .getStrConfig(SystemConfigSp.SysCfgDimension.DEFAULTINPUTMETHOD)
                    .equals(currentInputMethod)) {
                keyboardHeight = SystemConfigSp.instance()
                        .getIntConfig(SystemConfigSp.SysCfgDimension.KEYBOARDHEIGHT);
            } else {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DEFAULTINPUTMETHOD,
                        currentInputMethod);
            }
        }
    }

    private class switchInputMethodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a real switch, the new method is stored and keyboardHeight is reset to 0 so it
            // can be measured again. The window is set to resize for the keyboard and the input
            // regains focus.
            if (intent.getAction().equals("android.intent.action.INPUT_METHOD_CHANGED")) {
                String s = Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
                String name[] = s.split("\\.");
                if (name.length >= 3) {
                    String strCompany = name[1];
                    if (!strCompany.equals(currentInputMethod)) {
                        currentInputMethod = strCompany;
                        SystemConfigSp.instance()
                                .setStrConfig(SystemConfigSp.SysCfgDimension.DEFAULTINPUTMETHOD,
                                        currentInputMethod);
                        keyboardHeight = 0;
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        et_input.requestFocus();
                    }
                }
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // The first pass records the bottom edge as the baseline. Later passes whose bottom is
            // smaller treat the difference as the keyboard height and persist it. For example, a
            // baseline of 1800 and a bottom of 1100 give 700.
            if (rootBottom == Integer.MIN_VALUE) {
                rootBottom = r.bottom;
            } else {
                if (r.bottom < rootBottom) {
                    keyboardHeight = rootBottom - r.bottom;
                    SystemConfigSp.instance().init(TopicMessageActivity.this);
                    SystemConfigSp.instance().setIntConfig(SystemConfigSp.SysCfgDimension.KEYBOARDHEIGHT,
                            keyboardHeight);
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        logger.d("message_activity#onNewIntent:%s", this);
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() return the new one, which the next lines
        // read.
        setIntent(intent);
        historyTimes = 0;
        if (intent != null) {
            String newSessionKey = getIntent().getStringExtra("chat_session_key");
            if (newSessionKey != null) {
                logger.d("chat#newSessionInfo:%s", newSessionKey);
                // The same session key keeps the current list untouched. Only a different key
                // reloads through initData.
                if (!newSessionKey.equals(currentSessionKey)) {
                    currentSessionKey = newSessionKey;
                    initData();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        logger.d("message_activity#onresume:%s", this);
        super.onResume();
        IMApplication.gifRunning = true;
        historyTimes = 0;

        // imService is null until the connector calls back, and initData covers the unread
        // handling in that case.
        if (imService != null) {
            // 应该是消除顶部通知条目
            handleUnreadMsgs();
        }
        faceInputView.refresh();

    }


    @Override
    protected void onDestroy() {
        logger.d("message_activity#onDestroy:%s", this);
        historyTimes = 0;
        // Undoes every registration made in onCreate: service connection, EventBus, proximity
        // sensor and input-method receiver.
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        adapter1.clearItem();
        if (albumList != null) {
            albumList.clear();
        }
        sensorManager.unregisterListener(this, sensor);
        ImageMessage.clearImageMessageList();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * @Description 群会话中若自己不是群成员则给出提示
     */
    private void setTitleByUser() {
        // With no peer entity, the type defaults to 1, so only type 2 (a group) runs the
        // membership check.
        int peerType = 1;
        if (peerEntity != null) {
            peerType = peerEntity.getType();
        }
        switch (peerType) {
            case 2: {
                GroupEntity group = (GroupEntity) peerEntity;
                Set<Integer> memberLists = group.getlistGroupMemberIds();
                // Warns, without closing the screen, when the logged-in user's peer id is not
                // among the group's member ids.
                if (!memberLists.contains(loginUser.getPeerId())) {
                    Toast.makeText(this, R.string.no_group_member, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super.onActivityResult is called only in that
        // case.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 5:
                    logger.d("pic#ALBUM_BACK_DATA");
                    // The returned intent becomes the activity's intent, so later getIntent()
                    // calls return it.
                    setIntent(data);
                    break;

                case ACTIVITY_RESULT_CODE_CURSE:
                    Bundle bundle = data.getExtras();
                    idList = bundle.getIntegerArrayList("id");
                    nameList = bundle.getStringArrayList("name");
                    // Each picked name is appended followed by two spaces. For example, "hi @"
                    // plus ["Ann","Bo"] gives "hi @Ann  Bo  ".
                    for (String str : nameList) {
                        et_input_content = et_input_content + str + "  ";
                    }
                    // This setText fires the TextWatcher. Because IS_CALLBACK was set when '@' was
                    // typed, that change is skipped instead of reopening the picker.
                    editSend.setText(et_input_content);
                    break;

                case 3023:
                    handleTakePhotoData(data);
                    break;

                case 4444:
                    // Request 4444 returns text under "INPUT_CONTENT", which replaces the emoji
                    // panel's input and refocuses it.
                    String content = data.getExtras().getString("INPUT_CONTENT");
                    et_input.setText(content);
                    et_input.requestFocus();
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Converts every picked item into an ImageMessage and sends them as one batch. The list must
     * be an ArrayList because of the cast.
     */
    private void handleImagePickData(List<ImageItem> list) {
        ArrayList<ImageMessage> listMsg = new ArrayList<ImageMessage>();
        ArrayList<ImageItem> itemList = (ArrayList<ImageItem>) list;
        for (ImageItem item : itemList) {
            ImageMessage imageMessage = ImageMessage.buildForSend(item, loginUser, peerEntity);
            listMsg.add(imageMessage);
            pushList2(imageMessage);
        }
        imService.getMessageManager().sendImages(listMsg);
    }

    // 事件处理事件区域
    public void onEventMainThread(SelectEvent event) {
        // Empty or null selections send nothing.
        List<ImageItem> itemList = event.getList();
        if (itemList != null && itemList.size() > 0) {
            handleImagePickData(itemList);
        }

    }

    //用户信息准备完毕
    public void onEventMainThread(UserInfoEvent event) {
        switch (event) {
            case USER_INFO_UPDATE:
            case USER_INFO_OK:
                // User details that arrive later, such as those requested in parseJson, are shown
                // by redrawing the list.
                adapter1.notifyDataSetChanged();
                break;
        }
    }

    // 只处理当前session 的消息
    public void onEvent(PriorityEvent event) {

        // onEvent runs on the posting thread, so the entity is handed to uiHandler (what = 5) to
        // reach the UI thread. Delivery is then cancelled, so lower-priority subscribers do not
        // also handle this session's message.
        switch (event.event) {
            case MSG_RECEIVED_MESSAGE:
                MessageEntity entity = (MessageEntity) event.object;

                // Messages for other sessions are left untouched and continue to other
                // subscribers.
                if (currentSessionKey.equals(entity.getSessionKey())) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = entity;
                    uiHandler.sendMessage(message);
                    EventBus.getDefault().cancelEventDelivery(event);
                }

                break;

        }

    }

    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case CHANGE_GROUP_MEMBER_FAIL:
            case CHANGE_GROUP_MEMBER_TIMEOUT:
                Toast.makeText(TopicMessageActivity.this, getString(R.string.change_temp_group_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            case CHANGE_GROUP_MEMBER_SUCCESS:
                onMemberChangeSuccess(event);
                break;
        }
    }

    /**
     * 群成员变化
     *
     * @param event
     */
    private void onMemberChangeSuccess(GroupEvent event) {
        int groupId = event.getGroupEntity().getPeerId();

        // Only changes to this screen's group matter. Change type 1 closes the screen when the
        // logged-in user's id is in the change list; empty or null lists are ignored.
        if (groupId == peerEntity.getPeerId()) {
            List<Integer> changeList = event.getChangeList();
            if (changeList == null || changeList.size() <= 0) {
                return;
            }
            int changeType = event.getChangeType();

            switch (changeType) {
                case 1: {
                    // 判断自己是否已在其中
                    Integer loginId = IMLoginManager.instance().getLoginId();
                    if (changeList.contains(loginId)) {
                        finish();
                    }
                }
                break;
            }
        }

    }

    //MessageEvent
    public void onEventMainThread(MessageEvent event) {
        MessageEvent.Event type = event.getEvent();
        event.getMessageEntity();
        switch (type) {
            case ACK_SEND_MESSAGE_OK:
                onMsgAck(event.getMessageEntity());
                break;
            // There is no break here: a failure shows a toast and then falls into the timeout
            // case, so both update the item's state.
            case ACK_SEND_MESSAGE_FAILURE:
                showToast(R.string.message_send_failed);
            case ACK_SEND_MESSAGE_TIME_OUT:
                onMsgUnAckTimeoutOrFailure(event.getMessageEntity());
                break;

            case HANDLER_IMAGE_UPLOAD_FAILD: {
                logger.d("pic#onUploadImageFaild");
                ImageMessage imageMessage = (ImageMessage) event.getMessageEntity();
                adapter1.updateItemState(imageMessage);
                showToast(R.string.message_send_failed);
            }
            break;

            case HANDLER_IMAGE_UPLOAD_SUCCESS: {
                ImageMessage imageMessage = (ImageMessage) event.getMessageEntity();
                adapter1.updateItemState(imageMessage);
            }
            break;

            case HISTORY_MSG_OBTAIN:
                // Clears the list and requests history again, but only when historyTimes is 1.
                if (historyTimes == 1) {
                    adapter1.clearItem();
                    reqHistoryMsg(0);
                }
                break;
        }
    }

    // 处理收到的新消息
    protected void initAudioHandler() {
        // Created in onCreate on the main thread, so handleMessage runs on the UI thread. Only
        // what = 5, carrying a MessageEntity, is handled.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5:
                        MessageEntity entity = (MessageEntity) msg.obj;
                        onMsgRecv(entity);
                        break;
                }
            }
        };
    }

    private void onMsgAck(MessageEntity messageEntity) {
        logger.d("message_activity#onMsgAck");

        int msgId = messageEntity.getMsgId();
        logger.d("chat#onMsgAck, msgId:%d", msgId);
        long localId = messageEntity.getId();
        // The adapter locates the message by its entity and refreshes its delivery state.
        adapter1.updateItemState(messageEntity);
    }

    private void handleUnreadMsgs() {
        logger.d("messageacitivity#handleUnreadMsgs sessionId:%s", currentSessionKey);

        // Notifications are cancelled and the list is scrolled only when the session has at least
        // one unread message.
        UnreadEntity unreadEntity = imService.getUnReadMsgManager().findUnread(currentSessionKey);
        if (null != unreadEntity) {
            int unReadCnt = unreadEntity.getUnReadCnt();
            if (unReadCnt > 0) {
                imService.getNotificationManager().cancelSessionNotifications(currentSessionKey);
                adapter1.notifyDataSetChanged();
                scrollToBottomListItem();
            }
        }
    }

    private void onMsgRecv(MessageEntity entity) {
        logger.d("message_activity#onMsgRecv");
        // Acknowledges the message as read because the user is viewing this session, then appends
        // it to the list.
        imService.getUnReadMsgManager().ackReadMsg(entity);
        logger.d("chat#start pushList");
        pushList1(entity);
        pushList2(entity);
        ListView lv1 = lvPTR1.getRefreshableView();
        if (lv1 != null) {
            // If the user is scrolled above the end, the new-message tip is shown instead of
            // jumping. Otherwise the list follows to the bottom.
            if (lv1.getLastVisiblePosition() < adapter1.getCount()) {
                textView_new_msg_tip1.setVisibility(View.VISIBLE);
            } else {
                scrollToBottomListItem();
            }
        }
    }


    private void onMsgUnAckTimeoutOrFailure(MessageEntity messageEntity) {
        logger.d("chat#onMsgUnAckTimeoutOrFailure, msgId:%s", messageEntity.getMsgId());
        adapter1.updateItemState(messageEntity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                actFinish();
                break;
            case R.id.right_btn:
                showGroupManageActivity();
                break;
            case R.id.tv_send:
                String content = editSend.getText().toString();
                // Whitespace-only input is rejected with a toast and nothing is sent.
                if (content.trim().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.message_null), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // When names were picked from the member picker and the text contains the
                    // fixed phrase, the add-friend dialog is shown instead of sending the text.
                    if (nameList != null && nameList.size() > 0 && content.contains("一套带走")) {
                        theSpellAdd();
                    } else {
                        // The message is sent first, then the input is cleared and the message is
                        // appended locally. Its delivery state is updated later through onMsgAck
                        // or the failure and timeout events.
                        TextMessage textMessage = TextMessage.buildForSend(content, loginUser, peerEntity);
                        imService.getMessageManager().sendText(textMessage);
                        editSend.setText("");
                        pushList1(textMessage);
                        scrollToBottomListItem();
                    }
                }
                break;
            case R.id.tt_new_msg_tip1:
                scrollToBottomListItem();
                textView_new_msg_tip1.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private void theSpellAdd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("发送好友添加请求？");
        // The only button is the negative one, labelled with the system OK string, and it carries
        // the action. Dismissing the dialog any other way sends nothing.
        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Sends one add-friend request per picked id, then clears both pick lists and the
                // input. With no ids, nothing is sent or cleared.
                if (idList != null && !idList.isEmpty()) {
                    for (Integer integer : idList) {
                        imService.getMessageManager().sendAddFriendReq(integer);
                    }
                    idList.clear();
                    nameList.clear();
                    editSend.setText("");
                }

            }
        });
        builder.show();
    }

    private void showFriendInfoActivity() {
        Intent intent = new Intent(this, FindFriendInfoActivity.class);
        startActivity(intent);
    }


    /**
     * @Description 查看对方的主页
     */
    private void showGroupManageActivity() {
        // Keys containing "2_" open the family details screen. All other keys open the friend
        // profile, with the peer id as a string.
        if (currentSessionKey.contains("2_")) {
            Intent i = new Intent(this, FamilyDetailsActivity.class);
            i.putExtra("chat_session_key", currentSessionKey);
            i.putExtra("family_start_from", "message");
            startActivity(i);
        } else {
            Intent i = new Intent(this, FriendDataActivity.class);
            i.putExtra("chat_session_key", currentSessionKey);
            i.putExtra("preeid", peerEntity.getPeerId() + "");
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        hideKeyBoard();
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.d("message_activity#onStop:%s", this);

        if (adapter1 != null) {
            // Runs on every stop, not only on destroy, so adapter popups and the shared audio
            // player are reset whenever the screen leaves view.
            adapter1.hidePopup();
        }
        AudioPlayerHandler.getInstance().clear();
        super.onStop();
    }

    @Override
    protected void onStart() {
        logger.d("mess age_activity#onStart:%s", this);
        super.onStart();
    }

    @Override
    public void onAccuracyChanged(Sensor accuracySensor, int accuracy) {
    }

    // 距离传感器变化
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 正在播放语音时，靠近时使用听筒模式
        try {
            // Only reacts while audio is playing. A reading equal to the sensor's maximum range
            // means nothing is near, so normal mode is used; any smaller reading switches to
            // in-call mode.
            if (AudioPlayerHandler.getInstance().isPlaying()) {
                float range = event.values[0];
                if (sensor != null && range == sensor.getMaximumRange()) {
                    AudioPlayerHandler.getInstance().setAudioMode(AudioManager.MODE_NORMAL,
                            this);
                } else {
                    AudioPlayerHandler.getInstance().setAudioMode(AudioManager.MODE_IN_CALL,
                            this);
                }

            }
        } catch (Exception e) {
            logger.error(e);
        }

    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    //滑到底
    private void scrollToBottomListItem() {
        logger.d("message_activity#scrollToBottomListItem");
        ListView lv1 = lvPTR1.getRefreshableView();
        if (lv1 != null) {
            // Targets a position past the last message row, counting the header view at position
            // 0, so the list lands at its end. The new-message tip is then hidden.
            lv1.setSelection(adapter1.getCount() + 1);
        }

        textView_new_msg_tip1.setVisibility(View.GONE);
    }


    /**
     * =========================初始化===================
     **/

    private void actFinish() {

        hideKeyBoard();
        IMStackManager.getStackManager().popTopActivitys(MainActivity.class);
        IMApplication.gifRunning = false;
        finish();
    }

    // 语音距离传感器
    private void initAudioSensor() {
        // Listens to the proximity sensor for the activity's lifetime. onDestroy unregisters it.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void initAlbumHelper() {
        albumHelper = AlbumHelper.getHelper(this);
        // Album buckets are read once at creation. photo() refuses to open the picker when this
        // list is empty.
        albumList = albumHelper.getImagesBucketList(false);
    }

    private void initEmo() {
        Emoparser.getInstance(this);
        IMApplication.gifRunning = true;
    }

    /**
     * 照片点击事件
     */
    public void photo() {
        // With no buckets, a toast is shown. Otherwise the picker opens with request code 5 and
        // the input loses focus.
        if (albumList.size() < 1) {
            Toast
                    .makeText(this, getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG)
                    .show();
        } else {
            Intent intent = new Intent(this, PickPhotoActivity.class);
            intent.putExtra("chat_session_key", currentSessionKey);
            startActivityForResult(intent, 5);
            overridePendingTransition(R.anim.tt_album_enter, R.anim.tt_stay);
            et_input.clearFocus();
            scrollToBottomListItem();
        }
    }

    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The save path is kept in a field because the camera result (request 3023) carries no
        // path, and handleTakePhotoData builds the image message from this field. File names are
        // millisecond timestamps.
        takePhotoSavePath =
                CommonUtil.getImageSavePath(String.valueOf(System.currentTimeMillis()) + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
        startActivityForResult(intent, 3023);
        et_input.clearFocus();
        scrollToBottomListItem();
    }

    /**
     * 返回键：表情栏显示时先隐藏，否则关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns false. Back hides the emoji panel and keyboard when the panel is visible,
        // and otherwise finishes the activity.
        LinearLayout ll =
                (LinearLayout) faceInputView.getView(FaceInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (ll.getVisibility() == View.VISIBLE) {
                    hideKeyBoard();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void hideKeyBoard() {
        // Relies on et_input and faceInputView, which initView assigns, so this must not run
        // before initView.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_input.clearFocus();
        inputManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        faceInputView.getView(FaceInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER).setVisibility(
                View.GONE);
    }

    // 初始化加载layout和控件
    private void initView() {
        leftBtn.setOnClickListener(this);

        // 加载圈子的消息列表
        initLTR();
        // 加载表情栏
        faceInputView = (FaceInputView) findViewById(R.id.myFaceInputView);
        // The input, emoji-send button and text-send view are looked up inside FaceInputView by
        // enum key. All share this activity's onClick.
        et_input = (EditText) faceInputView.getView(FaceInputView.MyViewEnum.EDITTEXT_INPUT);

        bt_biaoqing_send =
                (Button) faceInputView.getView(FaceInputView.MyViewEnum.BUTTON_BIAOQING_SEND);
        bt_biaoqing_send.setOnClickListener(this);

        tv_text_send = (TextView) faceInputView.getView(FaceInputView.MyViewEnum.TEXTVIEW_TEXT_SEND);
        tv_text_send.setOnClickListener(this);

        editSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("beforeTextChanged", "s: " + s.toString() + " start: " + start + " count: " + count +
                        " after: " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("onTextChanged", "s: " + s.toString() + " start: " + start + " before: " + before +
                        " count: " + count);
                // Mention detection runs only for session keys not starting with "1".
                if (!currentSessionKey.startsWith("1")) {
                    et_input_content = s.toString();

                    if (IS_CALLBACK) {
                        IS_CALLBACK = false;
                    } else {
                        // start and count describe the inserted text. Typing '@' after "hi" gives
                        // start 2 and count 1, so newStr is "@", which opens the member picker for
                        // the group from the key's second '_' segment.
                        String newStr = s.toString().substring(start, start + count);
                        Log.v("newStr", newStr);
                        if (newStr.contains("@")) {
                            IS_CALLBACK = true;
                            Intent intent = new Intent(TopicMessageActivity.this, CurseMemberListActivity.class);
                            String groupId = currentSessionKey.split("_")[1];
                            intent.putExtra("groupid", groupId);
                            startActivityForResult(intent, ACTIVITY_RESULT_CODE_CURSE);
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.v("afterTextChanged", s.toString());

            }
        });

        // 设置progressDialog
        View view = LayoutInflater.from(this).inflate(R.layout.tt_progress_ly, null);
        // The progress bar is inflated from its own layout and laid over the content. bottomMargin
        // is in pixels, not dp.
        progressbar = (MGProgressbar) view.findViewById(R.id.tt_progress);

        RelativeLayout.LayoutParams pgParms =
                new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        pgParms.bottomMargin = 50;
        addContentView(view, pgParms);
        tvSend.setOnClickListener(this);
    }

    //加载lvPTR1
    @SuppressWarnings("deprecation")
    private void initLTR() {
        lvPTR1 = (PullToRefreshListView) findViewById(R.id.message_list1);
        textView_new_msg_tip1 = (TextView) findViewById(R.id.tt_new_msg_tip1);
        // Adds a header row at list position 0, which shifts every message row by one.
        lvPTR1
                .getRefreshableView()
                .addHeaderView(
                        LayoutInflater.from(this).inflate(R.layout.tt_messagelist_header,
                                lvPTR1.getRefreshableView(), false));
        Drawable loadingDrawable1 = getResources().getDrawable(R.drawable.pull_to_refresh_indicator_bg);
        // Converts 29 dp to pixels for the loading indicator bounds. For example, at density 2.0
        // this gives 58.
        int indicatorWidth1 =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources()
                        .getDisplayMetrics());
        loadingDrawable1.setBounds(new Rect(0, indicatorWidth1, 0, indicatorWidth1));
        lvPTR1.getLoadingLayoutProxy().setLoadingDrawable(loadingDrawable1);
        lvPTR1.getRefreshableView().setCacheColorHint(Color.WHITE);
        ColorDrawable dr1 = new ColorDrawable(Color.WHITE);
        lvPTR1.getRefreshableView().setSelector(dr1);
        lvPTR1.getRefreshableView().setOnTouchListener(lvPTROnTouchListener1);
        adapter1 = new TopicMessageAdapter(this);
        lvPTR1.setAdapter(adapter1);
        lvPTR1.setOnRefreshListener(this);
        lvPTR1.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops on the last row, the new-message tip is hidden
                        // because the user has reached the newest messages.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            textView_new_msg_tip1.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        textView_new_msg_tip1.setOnClickListener(this);
    }

    private android.view.View.OnTouchListener lvPTROnTouchListener1 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard and emoji panel on touch-down. Returning false lets the list
            // still scroll and handle the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyBoard();
            }
            return false;
        }
    };

    private android.view.View.OnTouchListener lvPTROnTouchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyBoard();
            }
            return false;
        }
    };

    private FaceInputView faceInputView;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Receives history responses from getMessageList, using the request type as the
            // message code. Both cases replace the adapter's list with the parsed messages and
            // then recompute count.
            switch (msg.what) {
                // 获取最新消息
                case 0:
                    String msgStr = (String) msg.obj;
                    try {
                        adapter1.clearObjList();
                        listmsg.clear();
                        listmsg = parseJson(new JSONObject(msgStr));
                        pushList(listmsg);
                        scrollToBottomListItem();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The next request size is half the current row count plus 10. For example, 30
                    // rows give count = 25.
                    count = adapter1.getCount() / 2 + 10;
                    break;
                // 下拉刷新
                case 1:
                    String resultStr = (String) msg.obj;
                    try {
                        adapter1.clearObjList();
                        listmsg.clear();
                        listmsg = parseJson(new JSONObject(resultStr));
                        pushList(listmsg);
                        // Selects the position equal to the growth in rows, so the view stays near
                        // the rows shown before the pull. For example, 20 rows before and 35 after
                        // select position 15.
                        lvPTR1.getRefreshableView().setSelection(adapter1.getCount() - preSum1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    count = adapter1.getCount() / 2 + 10;
                    lvPTR1.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    private boolean isFirst = true;

    private List<TextMessage> parseJson(JSONObject json) {
        List<TextMessage> listmsg = new ArrayList<TextMessage>();
        ArrayList<Integer> listUserId = new ArrayList<Integer>();

        try {

            // A result of 0 with a non-empty describe is shown as a toast and yields an empty
            // list. Any other response is read as a message list.
            int status = Integer.valueOf(json.optString("result", "-1"));
            String describe = json.optString("describe", "");
            if (status == 0 && !TextUtils.isEmpty(describe)) {
                Toast.makeText(getApplicationContext(), describe, Toast.LENGTH_LONG).show();
            } else {
                JSONArray array = json.getJSONArray("msglist");
                for (int i = 0; i < array.length(); i++) {
                    TextMessage msg = new TextMessage();
                    JSONObject jsonres = array.getJSONObject(i);
                    // Missing fields default to "-1" before being parsed as integers.
                    msg.setMsgId(Integer.valueOf(jsonres.optString("msgid", "-1")));
                    msg.setFromId(Integer.valueOf(jsonres.optString("senderid", "-1")));
                    msg.setCreated(Integer.valueOf(jsonres.optString("sendertime", "-1")));
                    String content =
                            new String(Security.getInstance().DecryptMsg(jsonres.optString("content", "")));
                    msg.setContent(content);
                    // The session key is "2" followed directly by the sender id. For example,
                    // sender "15" gives "215".
                    msg.setSessionKey("2" + jsonres.optString("senderid", "-1"));
                    msg.setDisplayType(1);
                    listUserId.add(Integer.valueOf(jsonres.optString("senderid", "-1")));
                    listmsg.add(msg);
                }
                // Sender details are requested only for the first successful parse in this
                // activity instance.
                if (isFirst) {
                    imService.getContactManager().reqGetDetaillUsers(listUserId);
                    isFirst = false;
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error makes the method return null instead of a partial list.
            listmsg = null;
        }
        return listmsg;
    }

    public void pushList1(MessageEntity msg) {
        logger.d("chat#pushList msgInfo:%s", msg);
        adapter1.addItem(msg);
    }

    public void pushList2(MessageEntity msg) {
        logger.d("chat#pushList msgInfo:%s", msg);
    }

    public void pushList(List<TextMessage> entityList) {
        logger.d("chat#pushList list:%d", entityList.size());
        // Hands the whole parsed list to the adapter in one call, instead of adding items one at a
        // time.
        adapter1.loadHistoryList(entityList);
    }


    // 屏幕方向改变,EditText内容不变
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void handleTakePhotoData(Intent data) {
        // Builds the image from the path saved in camera(). The returned intent is not read.
        ImageMessage imageMessage = ImageMessage.buildForSend(takePhotoSavePath, loginUser, peerEntity);
        List<ImageMessage> sendList = new ArrayList<ImageMessage>(1);
        sendList.add(imageMessage);
        imService.getMessageManager().sendImages(sendList);
        pushList2(imageMessage);
        et_input.clearFocus();
    }

    /**
     * 获取圈子内最新消息
     */
    private void getMessageList(final int type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", this.loginId);
        params.addBodyParameter("groupid", peerEntity.getPeerId() + "");
        // History is always requested with frommsgid "0" and the current count. Older messages
        // come from a larger count, not from an offset.
        params.addBodyParameter("frommsgid", "0");
        params.addBodyParameter("count", count + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetGroupHistoryMsg", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The request type becomes the handler's message code: 0 is the initial load and 1
                // is a pull-down. Other types drop the response.
                switch (type) {
                    case 0:
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = responseInfo.result;
                        handler.sendMessage(msg);
                        break;
                    case 1:
                        Message msg2 = Message.obtain();
                        msg2.what = 1;
                        msg2.obj = responseInfo.result;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void getMyGroupInfo() {
        RequestParams params = new RequestParams();
        // Sends the peer id taken from the session key as the group list.
        params.addBodyParameter("uid", IMLoginManager.instance().getLoginId() + "");
        String peerid = EntityChangeEngine.getSessionPeerId(currentSessionKey);
        params.addBodyParameter("grouplist", peerid);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetMyCommentGroupsInfo", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CommentGroupsInfo commentGroupsInfo = new Gson().fromJson(responseInfo.result, CommentGroupsInfo.class);
                // Only a result of "1" with at least one story fills the topic fields from the
                // first story and redraws the header. Failures are ignored.
                if (commentGroupsInfo.getResult().equals("1")) {
                    List<CommentGroupsInfo.StorysEntity> otherStorys = commentGroupsInfo.getStorys();
                    if (otherStorys.size() > 0) {
                        CommentGroupsInfo.StorysEntity entity = otherStorys.get(0);
                        url = entity.getStoryimg();
                        title = entity.getTitle();
                        name = entity.getCreatorname();
                        time = entity.getCreatetime();
                        setExtraView();
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

}
