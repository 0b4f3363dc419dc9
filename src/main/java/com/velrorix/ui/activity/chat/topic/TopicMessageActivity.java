/*
 * Runs a group or topic chat screen. It fetches history from a server, shows live incoming
 * messages and sends text and photos through ChatDataManager. `onCreate` restores the saved draft
 * and sets up the message handler and views, then `initData` opens the conversation and requests
 * history. The HTTP response reaches `handler`, `parseJson` turns it into YxMessage objects, and
 * they are loaded into `adapter1`. Live messages arrive on the poster's thread through EventBus
 * and are handed to the static `uiHandler`, which also receives sent messages and send failures.
 * The draft is written back to the database in `onStop`.
 */
package com.velrorix.ui.activity.chat.topic;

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
import com.im.apiutils.ClientManager;
import com.im.basemng.ChatDataManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.GroupMemberManager;
import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.entity.TTMessage;
import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.utils.RongEvents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.entity.LastChatEntity;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.JsonBean.CommentGroupsInfo;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.event.FamilyNoticeEvent;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.activity.home.UserHomePageActivity;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;
import com.velrorix.ui.activity.other.PickPhotoActivity;
import com.velrorix.ui.adapter.album.AlbumHelper;
import com.velrorix.ui.adapter.album.ImageBucket;
import com.velrorix.ui.adapter.album.ImageItem;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.FaceInputView;
import com.velrorix.ui.widget.MGProgressbar;
import com.velrorix.utils.CommonUtil;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.Logger;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pull-down on the list loads more history. This class is also registered as the
 * proximity-sensor listener in `initAudioSensor` and unregistered in `onDestroy`.
 */
public class TopicMessageActivity extends TTBaseNewActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, SensorEventListener {
    /**
     * Created in `initLTR`. When it is still null in `onDestroy`, the setup in `onCreate` did not
     * run and nothing was registered.
     */
    private TopicMessageAdapter adapter1 = null;
    private TextView textView_new_msg_tip1 = null;
    private AlbumHelper albumHelper = null;
    private List<ImageBucket> albumList = null;
    private MGProgressbar progressbar = null;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    /**
     * Adapter size recorded just before a history request. The pull-down response uses it to keep
     * the user's place: with 20 rows before and 30 after, the list selects row 10.
     */
    private int preSum1;

    private static final int ACTIVITY_RESULT_CODE_BOARD = 444;
    /**
     * Request code whose result carries the picked user ids and names read in `onActivityResult`.
     */
    private static final int ACTIVITY_RESULT_CODE_CURSE = 222;
    private switchInputMethodReceiver receiver;
    private String currentSessionKey;
    private String currentInputMethod;
    private YxConversation peerEntity;
    private ChatDataManager chatManager;
    private PullToRefreshListView lvPTR1 = null;
    /**
     * Static, so other classes can reach it through `getUiHandler`. Each `onCreate` replaces it,
     * so the most recently created activity's handler wins.
     */
    private static Handler uiHandler = null;
    private FaceInputView faceInputView;
    private EditText et_input;
    private Button bt_biaoqing_send;
    private TextView tv_text_send;
    /**
     * Set by `camera()` before the capture intent starts, and read back in `handleTakePhotoData`.
     */
    private String takePhotoSavePath = "";
    private Logger logger = Logger.getLogger(TopicMessageActivity.class);
    private Toast mToast;
    private int historyTimes = 0;
    /**
     * Replaced by each `parseJson` result, so it becomes null when a response fails to parse.
     */
    private List<YxMessage> listmsg = new ArrayList<YxMessage>();
    private DBInterface dbInterface;
    private LastChatEntity lastChatEntity;
    private String loginId;

    private String msgStr;
    /**
     * Number of history messages asked for. It starts at 10 and after each load becomes half the
     * adapter size plus 10, so 25 rows give 22 for the next request.
     */
    private int count = 10;

    int rootBottom = Integer.MIN_VALUE;
    /**
     * Restored from config when the stored input method matches the current one, and reset to 0 by
     * the receiver when the input method changes.
     */
    int keyboardHeight = 0;

    /**
     * Reuses one Toast, so a new message replaces the text on screen instead of queuing behind the
     * earlier one.
     */
    public void showToast(int resID) {
        String text = getResources().getString(resID);

        if (mToast == null) {
            mToast = Toast.makeText(this,
                    text,
                    Toast.LENGTH_SHORT);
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

    @InjectView(R.id.message_list1)
    PullToRefreshListView messageList1;

    @InjectView(R.id.tt_new_msg_tip1)
    TextView ttNewMsgTip1;

    @InjectView(R.id.myFaceInputView)
    FaceInputView myFaceInputView;

    @InjectView(R.id.edit_send)
    EditText editSend;

    @InjectView(R.id.tv_send)
    TextView tvSend;

    @InjectView(R.id.tv_right)
    TextView tvRight;

    @InjectView(R.id.imgTheSpell)
    ImageView imgTheSpell;

    @Override
    public void onBackPressed() {
        // The global flag is set true in `initEmo` and `onResume`, and is cleared here as the
        // screen leaves.
        IMApplication.gifRunning = false;
        cancelToast();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            setContentView(R.layout.activity_topic_message);
            loginId = LoginManager.getInstance().getLoginUid(this);
            dbInterface = DBInterface.instance();
            // Must follow `setContentView` so the ids resolve. It must also run before
            // `initEditMessage`, which writes into `editSend`.
            ButterKnife.inject(this);
            Intent intent = getIntent();
            currentSessionKey = intent.getStringExtra("SESSION_KEY");
            url = intent.getStringExtra("portrait");
            title = intent.getStringExtra("TITLE");
            name = intent.getStringExtra("CREATOR_NAME");
            time = intent.getStringExtra("CREATOR_TIME");
            type = intent.getStringExtra("TYPE");
            // When any display extra came in the intent, the server's group info is fetched as
            // well. Its reply overwrites these fields and redraws the header.
            if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(time)) {
                getMyGroupInfo();
            }
            initEditMessage();
            initSoftInputMethod();
            initEmo();
            initAlbumHelper();
            // Must run before `initData`: `initData` registers `uiHandler` with the chat manager,
            // and `parseJson` passes it on for user info.
            initAudioHandler();
            initAudioSensor();
            // Creates `adapter1` through `initLTR`. It must run before `initData`, which clears
            // the adapter.
            initView();


            initData();


            // Registered with priority 100 and unregistered in `onDestroy`.
            EventBus.getDefault().register(this, 100);
            logger.d("message_activity#register im service and eventBus");


            // Session keys have the form `<type>_<id>`, so "2_123" gives the adapter the group id
            // "123".
            if (currentSessionKey.contains("2")) {
                String groupId = currentSessionKey.split("_")[1];
                adapter1.setFamilyGroupId(groupId);
            }
        }
    }

    /**
     * Can be called again from `onNewIntent`, so it first empties the adapter and the shared image
     * list. The session key must contain an underscore, or the split index fails. Without
     * conversation info for the group, it asks for that info and closes the screen with a toast.
     * Otherwise it opens the conversation, requests members and the first history page (type 0),
     * attaches `uiHandler` to a new ChatDataManager and marks the conversation as on screen.
     */
    private void initData() {
        historyTimes = 0;
        adapter1.clearItem();
        ImageMessage.clearImageMessageList();
        String groupId = currentSessionKey.split("_")[1];

        // The group as the conversations know it (its name from the conversation info).
        InfoConEntity info = InfoManager.getInstance().getConInfo(groupId);
        peerEntity = info == null ? null : ConversationManager.getInstance().openConversation(
                YxConversation.obtain(Conversation.ConversationType.GROUP, groupId, info.name));
        if (null != peerEntity) {
            setTitle(peerEntity.getConversationTitle());
            GroupMemberManager.getInstance().requestGroupMember(groupId, "");

            reqHistoryMsg(0);
            chatManager = new ChatDataManager(peerEntity, YxMessageExtra.TypeMsgContent[5]);
            chatManager.addOb(uiHandler);
            ConversationManager.getInstance().onResume(peerEntity);
            if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(time)) {
                setExtraView();
            }
        } else {
            // A null handler is passed, so nothing here waits for the reply. A later open can find
            // the info once it is stored.
            InfoManager.getInstance().addWebInfo(Collections.singletonList(groupId),
                    Conversation.ConversationType.GROUP, null);
            com.velrorix.utils.T.show(getApplicationContext(), "数据错误,请稍候重试！", Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Puts back the unsent draft stored for this session key, and skips the entity when it holds
     * empty text.
     */
    private void initEditMessage() {
        lastChatEntity = dbInterface.getLastChatEntityByCurrentSessionKey(currentSessionKey);
        if (lastChatEntity != null && !TextUtils.isEmpty(lastChatEntity.getContent())) {
            editSend.setText(lastChatEntity.getContent());
        }
    }

    /**
     * Creates the entity with its session key on the first save. It writes on every call, even
     * with an empty box, so clearing the box clears the saved draft.
     */
    private void saveEditMessage() {
        if (lastChatEntity == null) {
            lastChatEntity = new LastChatEntity();
            lastChatEntity.setCurrentSessionKey(currentSessionKey);
            lastChatEntity.setContent(editSend.getText().toString());
        } else {
            lastChatEntity.setContent(editSend.getText().toString());
        }
        dbInterface.insertOrUpdateLastChatEntity(lastChatEntity);
    }

    private String url;
    private String name;
    private String title;
    private String time;
    private String type;

    /**
     * `type` must be non-null, because it is compared with `equals`. STORY and SELF_STORY choose
     * the group wording, and any other value, including TOPIC, uses the topic wording. `time` is
     * parsed as a decimal long, so non-numeric text throws NumberFormatException.
     */
    private void setExtraView() {
        Drawable defaultAvatar = DrawableCache.getInstance(getApplicationContext()).getDrawable(1);
        DisplayImageOptions options = ImageLoaderUtil.getOptions(defaultAvatar);
        ImageLoaderUtil.getImageLoaderInstance().displayImage(url, imgIcon, options);

        if (type.equals("STORY")) {
            tvName.setText(name + "的剧的评论群");
        } else if (type.equals("SELF_STORY")) {
            tvName.setText(name + "的剧的自戏群");
        } else {
            tvName.setText(name + "的话题");
        }
        tvTTitle.setText(getTitle(title));
        if (time != null) {
            tvTime.setText(DateUtil.getSessionTime((int) Long.parseLong(time)));
        }
    }

    /**
     * Puts every character on its own line for a vertical title, so "abc" becomes "a\nb\nc\n".
     * Empty or null input gives "".
     */
    private String getTitle(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append(s.substring(i, i + 1) + "\n");
        }
        return sb.toString();
    }

    /**
     * Registers the receiver that `onDestroy` unregisters. The default input method id is split on
     * dots and its second part kept, so "com.example.ime/.Svc" yields "example". Ids with fewer
     * than three parts change nothing. A match with the stored name restores the saved keyboard
     * height; otherwise the new name is stored and the height stays 0.
     */
    private void initSoftInputMethod() {
        receiver = new switchInputMethodReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
        registerReceiver(receiver, filter);
        SystemConfigSp.instance().init(this);

        String str2 = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        String[] strArrPuls = str2.split("\\.");
        if (strArrPuls.length >= 3) {
            currentInputMethod = strArrPuls[1];
            String strConfigIM = SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.DEFAULTINPUTMETHOD);
            if (strConfigIM.equals(currentInputMethod)) {
                keyboardHeight = SystemConfigSp.instance().getIntConfig(SystemConfigSp.SysCfgDimension.KEYBOARDHEIGHT);
            } else {
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DEFAULTINPUTMETHOD, currentInputMethod);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.d("message_activity#onNewIntent:%s", this);
        super.onNewIntent(intent);
        setIntent(intent);
        historyTimes = 0;
        if (intent != null) {
            String newSessionKey = getIntent().getStringExtra("SESSION_KEY");
            if (newSessionKey != null) {
                logger.d("chat#newSessionInfo:%s", newSessionKey);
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
        if (null != peerEntity) {
            // Marks the conversation as on screen again, so messages received while it is visible
            // are not counted as unread.
            handleUnreadMsgs();
        }
        faceInputView.refresh();
    }


    @Override
    protected void onDestroy() {
        logger.d("message_activity#onDestroy:%s", this);
        super.onDestroy();
        // An early return on this path avoids unregistering EventBus, the sensor and the receiver
        // when `onCreate` skipped registering them.
        if (adapter1 == null) {
            return;
        }
        historyTimes = 0;
        ConversationManager.getInstance().onPause(peerEntity);
        EventBus.getDefault().unregister(this);
        if (adapter1 != null)
            adapter1.clearItem();
        if (albumList != null)
            albumList.clear();
        sensorManager.unregisterListener(this, sensor);
        ImageMessage.clearImageMessageList();
        unregisterReceiver(receiver);
    }

    /**
     * Filled from the result for request code 222. `nameList` is appended to the draft, and
     * `idList` drives the friend requests in `theSpellAdd`.
     */
    private ArrayList<Integer> idList;
    private ArrayList<String> nameList;

    /**
     * Accumulates the picked names. For session keys not starting with "1", the text watcher
     * overwrites it with the box's current text, so names are appended after what was already
     * typed.
     */
    private String et_input_content = "";

    /**
     * Asks for confirmation, then sends one friend request per picked id with empty content. It
     * then clears both lists and the input box, so a second send does not repeat the requests.
     */
    private void theSpellAdd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("发送好友添加请求？");
        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (idList != null && !idList.isEmpty()) {
                    for (int id : idList) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("uid", String.valueOf(id));
                        params.put("content", "");
                        ClientManager.getInstance().put("http://api.app.example/api/v3/user/friend/add", params, null);
                    }
                    idList.clear();
                    nameList.clear();
                    editSend.setText("");
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, including the draft and picker branches.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            // photolib
            case 5:
                logger.d("pic#ALBUM_BACK_DATA");
                setIntent(data);
                break;

            // camera photo 拍照
            case 23:
                // The returned `data` is not used here, because the camera wrote the photo to the
                // path passed as EXTRA_OUTPUT.
                handleTakePhotoData(data);
                break;
            case 44:
                Bundle bundle = data.getExtras();
                String input = bundle.getString("INPUT_CONTENT");
                et_input.setText(input);
                et_input.requestFocus();
                break;
            case ACTIVITY_RESULT_CODE_CURSE:
                Bundle curseBundle = data.getExtras();
                idList = curseBundle.getIntegerArrayList("id");
                nameList = curseBundle.getStringArrayList("name");
                for (String name : nameList) {
                    // Two spaces follow each name, so picking "A" and "B" into an empty box gives
                    // "A  B  ".
                    et_input_content += name + "  ";
                }
                editSend.setText(et_input_content);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleImagePickData(List<ImageItem> list) {
        // Each sent picture comes back through uiHandler (2003).
        chatManager.sendPhotos(list, this);
    }

    /**
     * Only TYPE_CHAT events with at least one image send anything.
     */
    public void onEventMainThread(SelectEvent event) {
        SelectEvent.Event type = event.getEvent();
        switch (type) {
            case TYPE_CHAT:
                List<ImageItem> list = event.getList();
                if (list != null && list.size() > 0) {
                    handleImagePickData(list);
                }
                break;
        }
    }

    // 在发送事件的线程里执行；会话列表也收到它，正打开的会话不计未读
    public void onEvent(RongEvents event) {
        switch (event.type) {
            case RE_MSG_RECEIVED:// 判断是否是当前的消息，如果是设置已读
                final YxMessage entity = (YxMessage) event.object;
                // Group session keys are "2_" plus the target id, so only messages for this open
                // chat are shown. They go through `uiHandler` because this method runs on the
                // posting thread.
                if (currentSessionKey.equals("2_" + entity.getTargetId())) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = entity;
                    uiHandler.sendMessage(message);
                }
                break;
        }
    }

    /**
     * Closes only when the deleted id matches this conversation's target.
     */
    public void onEventMainThread(FamilyNoticeEvent event) {
        // 自己退出或家族解散时关闭页面
        if (event.eventType == FamilyNoticeEvent.Event.TYPE_DELETE && peerEntity != null
                && peerEntity.getTargetId().equals(event.uid)) {
            finish();
        }
    }

    protected void initAudioHandler() {
        // Created on the main thread in `onCreate`, so the adapter is updated there. what 5
        // carries a received message, 2003 a sent one, 2006 a send failure, and 1008 only
        // refreshes the rows.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5:
                        YxMessage entity = (YxMessage) msg.obj;
                        onMsgRecv(entity);
                        break;
                    case 2003:      // 已发出的消息
                        pushList1((YxMessage) msg.obj);
                        scrollToBottomListItem();
                        break;
                    case 2006:
                        showToast(R.string.message_send_failed);
                        break;
                    case 1008:      // 发送人的名字和头像
                        adapter1.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Also called from `initData`. Repeating it in `onResume` keeps the unread count clear after
     * the screen comes back.
     */
    private void handleUnreadMsgs() {
        logger.d("messageacitivity#handleUnreadMsgs sessionId:%s", currentSessionKey);
        // the chat on screen: its unread count is cleared and kept clear
        ConversationManager.getInstance().onResume(peerEntity);
    }

    /**
     * The tip is shown when the last visible row is before the end of the adapter. For example,
     * with 30 items and position 12 last visible, the tip shows instead of the list jumping to the
     * new message.
     */
    private void onMsgRecv(YxMessage entity) {
        logger.d("message_activity#onMsgRecv");
        logger.d("chat#start pushList");
        pushList1(entity);
        pushList2(entity);
        ListView lv1 = lvPTR1.getRefreshableView();
        if (lv1 != null) {
            if (lv1.getLastVisiblePosition() < adapter1.getCount()) {
                textView_new_msg_tip1.setVisibility(View.VISIBLE);
            } else {
                scrollToBottomListItem();
            }
        }
    }

    private void showGroupManageActivity() {
        if (currentSessionKey.contains("2_")) {
            Intent i = new Intent(this, FamilyDetailsActivity.class);
            i.putExtra("SESSION_KEY", currentSessionKey);
            i.putExtra("family_start_from", "message");
            startActivity(i);
        }
    }

    /**
     * `initLTR` runs first because the click listeners and the tip view depend on the list it sets
     * up. The face panel's own edit box and send controls are fetched from FaceInputView.
     */
    private void initView() {
        imgIcon.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        imgTheSpell.setOnClickListener(this);
        initLTR();
        faceInputView = (FaceInputView) findViewById(R.id.myFaceInputView);
        et_input = (EditText) faceInputView.getView(FaceInputView.MyViewEnum.EDITTEXT_INPUT);
        bt_biaoqing_send = (Button) faceInputView.getView(FaceInputView.MyViewEnum.BUTTON_BIAOQING_SEND);
        bt_biaoqing_send.setOnClickListener(this);
        tv_text_send = (TextView) faceInputView.getView(FaceInputView.MyViewEnum.TEXTVIEW_TEXT_SEND);
        tv_text_send.setOnClickListener(this);
        editSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("beforeTextChanged", "s: " + s.toString() + " start: " + start + " count: " + count + " after: " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("onTextChanged", "s: " + s.toString() + " start: " + start + " before: " + before + " count: " + count);
                // In the `else` branch, `start` and `count` mark the inserted text: typing "x" at
                // offset 3 gives substring(3, 4).
                if (!currentSessionKey.startsWith("1")) {
                    et_input_content = s.toString();
                    if (IS_CALLBACK) {
                        IS_CALLBACK = false;
                    } else {
                        String newStr = s.toString().substring(start, start + count);
                        Log.v("newStr", newStr);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("afterTextChanged", s.toString());
            }
        });

        // Adds a full-screen progress overlay on top of the content with a 50-pixel bottom margin.
        View view1 = LayoutInflater.from(this).inflate(R.layout.tt_progress_ly, null);
        progressbar = (MGProgressbar) view1.findViewById(R.id.tt_progress);
        RelativeLayout.LayoutParams pgParms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        pgParms.bottomMargin = 50;
        this.addContentView(view1, pgParms);

        tvSend.setOnClickListener(this);
    }

    /**
     * Adds a header row and a white selector, and hides the keyboard on touch. When scrolling
     * stops on the last row, the new-message tip is hidden.
     */
    private void initLTR() {
        lvPTR1 = (PullToRefreshListView) findViewById(R.id.message_list1);
        textView_new_msg_tip1 = (TextView) findViewById(R.id.tt_new_msg_tip1);
        lvPTR1.getRefreshableView().addHeaderView(
                LayoutInflater.from(this).inflate(R.layout.tt_messagelist_header, lvPTR1.getRefreshableView(), false));
        Drawable loadingDrawable1 = getResources().getDrawable(R.drawable.pull_to_refresh_indicator_bg);
        // Converts 29 dp to pixels for the loading indicator's bounds.
        int indicatorWidth1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 29, getResources().getDisplayMetrics());
        loadingDrawable1.setBounds(new Rect(0, indicatorWidth1, 0, indicatorWidth1));
        lvPTR1.getLoadingLayoutProxy().setLoadingDrawable(loadingDrawable1);
        lvPTR1.getRefreshableView().setCacheColorHint(Color.WHITE);
        lvPTR1.getRefreshableView().setSelector(new ColorDrawable(Color.WHITE));
        lvPTR1.getRefreshableView().setOnTouchListener(lvPTROnTouchListener1);
        adapter1 = new TopicMessageAdapter(this);
        lvPTR1.setAdapter(adapter1);
        lvPTR1.setOnRefreshListener(this);
        lvPTR1.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            textView_new_msg_tip1.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        textView_new_msg_tip1.setOnClickListener(this);
    }


    /**
     * The recorded size lets the pull-down response (type 1) keep the list at the same message.
     */
    private void reqHistoryMsg(int type) {

        preSum1 = adapter1.getCount();
        getMessageList(type);
    }

    /**
     * Stops the refresh spinner and returns when there is no login id or no conversation. Every
     * request starts from message id "0" with the current `count`. A pull-down therefore reloads a
     * larger window, which replaces the adapter's contents rather than adding to them. The
     * response goes to `handler` with what equal to `type`.
     */
    private void getMessageList(final int type) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        if (TextUtils.isEmpty(loginId)) {
            Toast.makeText(getApplicationContext(), "登录状态异常", Toast.LENGTH_SHORT).show();
            lvPTR1.onRefreshComplete();
            return;
        }
        if (peerEntity == null) {
            Toast.makeText(getApplicationContext(), "perrEntity为空", Toast.LENGTH_LONG).show();
            lvPTR1.onRefreshComplete();
            return;
        }
        params.addParams("uid", loginId);
        params.addParams("groupid", peerEntity.getTargetId());
        params.addParams("frommsgid", "0");
        params.addParams("count", count + "");
        OkHttpClientManager.postAsy("http://203.0.113.1:10001/GetGroupHistoryMsg", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                switch (type) {
                    case 0:
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = response;
                        handler.sendMessage(msg);
                        break;
                    case 1:
                        Message refreshMsg = Message.obtain();
                        refreshMsg.what = 1;
                        refreshMsg.obj = response;
                        handler.sendMessage(refreshMsg);
                        break;
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                com.velrorix.utils.T.show(getApplicationContext(), "加载失败", Toast.LENGTH_LONG);
                lvPTR1.onRefreshComplete();
            }
        });
    }

    /**
     * Sender profiles are requested only for the first page that has messages.
     */
    private boolean isFirst = true;

    /**
     * A result of 0 with a non-empty describe shows that text and returns an empty list. Otherwise
     * every msglist entry is decrypted and built into a group message. Nick and avatar start as
     * the uid and empty until profile info arrives. A missing or malformed field makes this return
     * null.
     */
    private List<YxMessage> parseJson(JSONObject json) {
        List<YxMessage> listmsg = new ArrayList<>();
        ArrayList<String> listUserId = new ArrayList<>();
        try {
            int status = Integer.valueOf(json.optString("result", "-1"));
            String describe = json.optString("describe", "");
            if (status == 0 && !TextUtils.isEmpty(describe)) {
                Toast.makeText(getApplicationContext(), describe, Toast.LENGTH_LONG).show();
            } else {
                JSONArray array = json.getJSONArray("msglist");
                for (int i = 0; i < array.length(); i++) {
                    TTMessage msg = new TTMessage();
                    JSONObject jsonres = array.getJSONObject(i);
                    msg.msgId = jsonres.optString("msgid", "-1");
                    msg.uid = jsonres.optString("senderid", "-1");
                    msg.time = Integer.valueOf(jsonres.optString("sendertime", "-1"));
                    String content = new String(Security.getInstance().DecryptMsg(jsonres.optString("content", "")));
                    msg.content = content;
                    msg.nick = msg.uid;
                    msg.avatar = "";
                    YxMessage message = msg.messageBuilder(peerEntity.getTargetId(), Conversation.ConversationType.GROUP, null);
                    message.setSenderUserId(msg.uid);
                    message.setMessageId(Integer.valueOf(msg.msgId));
                    listUserId.add(msg.uid);
                    listmsg.add(message);
                }
                if (isFirst && !listUserId.isEmpty()) {
                    InfoManager.getInstance().addWebInfo(listUserId, Conversation.ConversationType.PRIVATE, uiHandler);
                    isFirst = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listmsg = null;
        }
        return listmsg;
    }

    /**
     * Case 0 is the first page and scrolls to the bottom. Case 1 is a pull-down and restores the
     * position from `preSum1`. Both clear the adapter before loading, and the spinner is always
     * stopped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    msgStr = (String) msg.obj;
                    try {
                        adapter1.clearObjList();
                        listmsg.clear();
                        listmsg = parseJson(new JSONObject(msgStr));
                        pushList(listmsg);
                        scrollToBottomListItem();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        lvPTR1.onRefreshComplete();
                    }
                    // Grows the next request. For example, 25 adapter rows give 25/2 + 10 = 22.
                    count = adapter1.getCount() / 2 + 10;
                    break;
                case 1:
                    String responseStr = (String) msg.obj;
                    try {
                        adapter1.clearObjList();
                        listmsg.clear();
                        listmsg = parseJson(new JSONObject(responseStr));
                        pushList(listmsg);
                        if (listmsg != null && listmsg.size() > 0) {
                            ((ListView) lvPTR1.getRefreshableView()).setSelection(adapter1.getCount() - preSum1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        lvPTR1.onRefreshComplete();
                    }
                    count = adapter1.getCount() / 2 + 10;
                    break;
            }
            lvPTR1.onRefreshComplete();
        }
    };

    /**
     * Appends a single live or sent message. `pushList` instead loads a whole history list.
     */
    public void pushList1(YxMessage msg) {
        logger.d("chat#pushList msgInfo:%s", msg);
        adapter1.addItem(msg);
    }

    public void pushList2(YxMessage msg) {
        logger.d("chat#pushList msgInfo:%s", msg);
    }

    public void pushList(List<YxMessage> lm) {
        logger.d("chat#pushList list:%d", lm.size());
        adapter1.loadHistoryList(lm);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void handleTakePhotoData(Intent data) {
        List<ImageItem> sendList = new ArrayList<>(1);
        sendList.add(new ImageItem(takePhotoSavePath, null));
        chatManager.sendPhotos(sendList, this);
        et_input.clearFocus();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Loads history only when the adapter already has a top message. Otherwise the spinner is
     * stopped at once.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView == lvPTR1) {
            YxMessage messageEntity1 = adapter1.getTopMsgEntity();
            if (messageEntity1 != null) {
                reqHistoryMsg(1);
            } else {
                lvPTR1.onRefreshComplete();
            }
        } else {
            lvPTR1.onRefreshComplete();
        }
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
            case R.id.img_icon:
                UserHomePageActivity.openSelf(this, GroupMemberManager.getInstance().getCreatId());
                break;
            case R.id.tv_right:
                // After confirmation, the conversation is removed locally, `IS_REFRESH` is set and
                // the screen closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("退出此话题评论后，您将不会再收到关于此话题评论的任何消息");
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IMApplication.IS_REFRESH = true;
                        // 去除本地的会话
                        ConversationManager.getInstance().removeConversation(peerEntity);
                        finish();
                    }
                });

                builder.show();

                break;
            case R.id.tt_new_msg_tip1: {
                scrollToBottomListItem();
                textView_new_msg_tip1.setVisibility(View.GONE);
            }
            break;

            case R.id.tv_send:
                String content = editSend.getText().toString();
                // Blank or whitespace-only text is rejected with a toast.
                if (content.trim().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.message_null), Toast.LENGTH_LONG).show();
                    return;
                }
                // With picked names present and the fixed phrase in the text, the friend-request
                // dialog opens instead of sending a message.
                if (nameList != null && nameList.size() > 0 && content.contains("一套带走")) {
                    theSpellAdd();
                    return;
                }
                // The sent message comes back through uiHandler (2003), which shows it.
                chatManager.sendTextMessage(content, null, null);
                editSend.setText("");
                break;

            default:
                break;
        }
    }

    private boolean IS_CALLBACK = false;

    @Override
    protected void onPause() {
        // Hides the keyboard and face panel before the screen loses focus.
        hideKeyBoard();
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.d("message_activity#onStop:%s", this);
        // Saving here stores the draft every time the screen is hidden, not only when it closes.
        saveEditMessage();
        if (null != adapter1) {
            adapter1.hidePopup();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        logger.d("mess age_activity#onStart:%s", this);
        super.onStart();
    }

    /**
     * Selects past the end to reach the last row, and hides the new-message tip.
     */
    private void scrollToBottomListItem() {
        logger.d("message_activity#scrollToBottomListItem");
        ListView lv1 = lvPTR1.getRefreshableView();
        if (lv1 != null) {
            lv1.setSelection(adapter1.getCount() + 1);
        }
        textView_new_msg_tip1.setVisibility(View.GONE);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent arg0) {
    }

    /**
     * Null until the first `onCreate`; afterwards it returns the latest activity's handler.
     */
    public static Handler getUiHandler() {
        return uiHandler;
    }

    private void actFinish() {
        hideKeyBoard();
        IMApplication.gifRunning = false;
        finish();
    }

    /**
     * Registers for proximity readings at normal rate.
     */
    private void initAudioSensor() {
        //注册距离传感器 距离感应
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 初始化相册组件
     */
    private void initAlbumHelper() {
        // Album buckets are read once at creation, and `photo()` checks that list.
        albumHelper = AlbumHelper.getHelper(getApplicationContext());
        albumList = albumHelper.getImagesBucketList(false);
    }

    /**
     * emo 组件初始化
     */
    private void initEmo() {
        IMApplication.gifRunning = true;
    }

    /**
     * 进入相册
     */
    public void photo() {
        if (albumList.size() < 1) {
            Toast.makeText(this, getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(this, PickPhotoActivity.class);
        i.putExtra("SESSION_KEY", currentSessionKey);
        startActivityForResult(i, 5);
        overridePendingTransition(R.anim.tt_album_enter, R.anim.tt_stay);
        et_input.clearFocus();
        scrollToBottomListItem();
    }

    /**
     * 拍照
     */
    public void camera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds plus ".jpg". The same path is later
        // read by `handleTakePhotoData`.
        takePhotoSavePath = CommonUtil.getImageSavePath(System.currentTimeMillis() + ".jpg");
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
        startActivityForResult(i, 23);
        et_input.clearFocus();
        scrollToBottomListItem();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the face panel when it is showing and otherwise finishes. Every key returns
        // false.
        LinearLayout ll = (LinearLayout) faceInputView.getView(FaceInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (ll.getVisibility() == View.VISIBLE) {
                    hideKeyBoard();
                } else {
                    finish();
                }
                break;
        }
        return false;
    }

    /**
     * Clears focus, hides the soft keyboard and collapses the face panel in one step.
     */
    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_input.clearFocus();
        inputManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        faceInputView.getView(FaceInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER).setVisibility(View.GONE);
    }

    /**
     * Needs `loginId` and an underscore in the session key. A result of "1" with at least one
     * story fills the header from the first story, mapping type "0" to SELF_STORY and "1" to
     * TOPIC; other values are kept. Errors are ignored.
     */
    public void getMyGroupInfo() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", loginId);
        String peerid = currentSessionKey.split("_")[1];
        params.addParams("grouplist", peerid);
        OkHttpClientManager.postAsy("http://203.0.113.1:10001/GetMyCommentGroupsInfo", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                CommentGroupsInfo commentGroupsInfo = new Gson().fromJson(response, CommentGroupsInfo.class);
                if (commentGroupsInfo.getResult().equals("1")) {
                    List<CommentGroupsInfo.StorysEntity> otherStorys = commentGroupsInfo.getStorys();
                    if (otherStorys.size() > 0) {
                        CommentGroupsInfo.StorysEntity entity = otherStorys.get(0);
                        url = entity.getStoryimg();
                        title = entity.getTitle();
                        name = entity.getCreatorname();
                        time = entity.getCreatetime();
                        type = entity.getType();
                        if (type.equals("0")) {
                            type = "SELF_STORY";
                        } else if (type.equals("1")) {
                            type = "TOPIC";
                        }
                        setExtraView();
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private class switchInputMethodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.INPUT_METHOD_CHANGED")) {
                String str2 = Settings.Secure.getString(TopicMessageActivity.this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                String[] strArrPuls = str2.split("\\.");
                if (strArrPuls.length >= 3) {
                    String strCompany = strArrPuls[1];
                    // Only a real change of input method resets the stored height to 0, switches
                    // to resize mode and refocuses the input.
                    if (!strCompany.equals(currentInputMethod)) {
                        currentInputMethod = strCompany;
                        SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.DEFAULTINPUTMETHOD, currentInputMethod);
                        keyboardHeight = 0;
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        et_input.requestFocus();
                    }
                }
            }
        }
    }


    private View.OnTouchListener lvPTROnTouchListener1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyBoard();
            }
            // Returns false so the list still scrolls and handles clicks after the keyboard is
            // hidden.
            return false;
        }
    };

    private View.OnTouchListener lvPTROnTouchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyBoard();
            }
            return false;
        }
    };

    private void handleServerDisconnected(boolean kickout) {
        if (kickout) {
            Toast.makeText(this, "小主，账号在别处使用，需要重新登录！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "小主，网络不佳，休息一会！", Toast.LENGTH_LONG).show();
        }
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        // Being kicked by another login and a lost channel each show their own message. Other
        // login events do nothing here.
        switch (loginEvent) {
            case Login_Other_Kick:
                handleServerDisconnected(true);
                break;
            case Channel_Lost: {
                handleServerDisconnected(false);
            }
            break;
        }
    }
}
