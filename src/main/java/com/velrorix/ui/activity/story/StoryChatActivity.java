package com.velrorix.ui.activity.story;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.DB.entity.GroupsEntity;
import com.velrorix.DB.entity.MessageEntity;
import com.velrorix.DB.entity.PeerEntity;
import com.velrorix.DB.entity.UserEntity;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.entity.TextMessage;
import com.velrorix.imservice.entity.UnreadEntity;
import com.velrorix.imservice.event.MessageEvent;
import com.velrorix.imservice.event.PriorityEvent;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.imservice.manager.DataManager;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.manager.IMStackManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.activity.MainActivity;
import com.velrorix.ui.activity.MsgMianBanActivity;
import com.velrorix.ui.activity.PickPhotoActivity;
import com.velrorix.ui.activity.base.TTChatBaseActivity;
import com.velrorix.ui.adapter.MessageAdapter;
import com.velrorix.ui.adapter.StoryChatIMGAdapter;
import com.velrorix.ui.adapter.album.AlbumHelper;
import com.velrorix.ui.adapter.album.ImageBucket;
import com.velrorix.ui.adapter.album.ImageItem;
import com.velrorix.ui.helper.AudioPlayerHandler;
import com.velrorix.ui.widget.FaceInputView;
import com.velrorix.utils.CommonUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息界面的两个组件
 * 1)标题
 * 2）消息
 * <p/>
 */
public class StoryChatActivity extends TTChatBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, SensorEventListener {
    private static final int ACTIVITY_RESULT_CODE_BOARD = 444;
    private static final int ACTIVITY_RESULT_CODE_CURSE = 222;

    private PullToRefreshListView lvPTR1 = null;
    private PullToRefreshListView lvPTR2 = null;
    private MessageAdapter adapter1 = null;
    private StoryChatIMGAdapter adapter2 = null;//专供聊天界面显示图片列表的adpter

    private String currentSessionKey;
    private IMService imService;
    private UserEntity loginUser;
    private PeerEntity peerEntity;  //即聊天对象  //两个值 ：UserEntity or GroupEntity

    private final MyHandler mHandler = new MyHandler(this);
    private FaceInputView faceInputView;
    private EditText et_input;
    private String et_input_content = "";

    private boolean IS_CALLBACK = false;
    private boolean IS_ADMIN;

    private ArrayList<Integer> idList;
    private ArrayList<String> nameList;

    private String cur_group_id;// 记录当前记录的群聊ID
    private String story_id;// 当前故事ID
    private String isPlay;// 是否是架空和对戏群

    private PopupWindow popupWindow;
    private ListView lv_popUpWindow;
    private ArrayList<GroupsEntity> groupList;

    private TextView textView_new_msg_tip1 = null;

    private AlbumHelper albumHelper = null;
    private List<ImageBucket> albumList = null;

    private Sensor sensor = null;

    private String takePhotoSavePath = "";

    private Toast mToast;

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
        if (mToast != null)
            mToast.cancel();
    }

    static class MyHandler extends Handler {
        WeakReference<StoryChatActivity> mActivity;

        MyHandler(StoryChatActivity activity) {
            mActivity = new WeakReference<StoryChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryChatActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.imServiceConnector.connect(activity);
                        EventBus.getDefault().register(activity, 100);
                        break;
                }
            }
        }
    }

    private Logger logger = Logger.getLogger(StoryChatActivity.class);
    private int historyTimes = 0;
    private int totalUnreadCount = 0;
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
            if (currentSessionKey == null)
                currentSessionKey = 2 + "_" + cur_group_id;
            initData();

            initPopupWindowData();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        story_id = getIntent().getStringExtra("STORY_ID");
        cur_group_id = getIntent().getStringExtra("GROUP_ID");
        isPlay = getIntent().getStringExtra("isplay");

        if (story_id != null && story_id.length() > 0) {
            //我进入的群
            getEntersStoryGroups();
        } else {
            //我加入的群
            IMGroupManager.instance().getMyStory();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initAlbumHelper();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMApplication.gifRunning = true;

        historyTimes = 0;
        if (imService != null) {
            handleUnreadMsgs();
        }

        faceInputView.refresh();
        setRightCenterTitleTxt("" + totalUnreadCount);
    }

    @Override
    protected void onPause() {
        hideKeyBoard();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (adapter1 != null) {
            adapter1.hidePopup();
        }
        if (adapter2 != null) {
            adapter2.hidePopup();
        }
        AudioPlayerHandler.getInstance().clear();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        historyTimes = 0;
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        if (adapter1 != null) {
            adapter1.clearItem();
        }
        if (adapter2 != null) {
            adapter2.clearItem();
        }
        albumList.clear();
        ImageMessage.clearImageMessageList();
        super.onDestroy();
    }

    private void initView() {
        LayoutInflater.from(this).inflate(R.layout.tt_activity_message, topContentView);
        initPopupWindowView();
        setLeftButton(R.drawable.back_default_btn);
        setRightButton(R.drawable.top_right_mask);
        topLeftBtn.setOnClickListener(this);
        topRightBtn.setOnClickListener(this);
        rightCenterTitleTxt.setOnClickListener(this);
        topRightCenterBtn.setOnClickListener(this);
        initLTR();
        faceInputView = (FaceInputView) findViewById(R.id.myFaceInputView);


        et_input = (EditText) faceInputView.getView(FaceInputView.MyViewEnum.EDITTEXT_INPUT);
        Button bt_biaoqing_send = (Button) faceInputView.getView(FaceInputView.MyViewEnum.BUTTON_BIAOQING_SEND);
        bt_biaoqing_send.setOnClickListener(this);
        TextView tv_text_send = (TextView) faceInputView.getView(FaceInputView.MyViewEnum.TEXTVIEW_TEXT_SEND);
        tv_text_send.setOnClickListener(this);

    }

    private void initLTR() {
        lvPTR1 = (PullToRefreshListView) findViewById(R.id.message_list1);
        textView_new_msg_tip1 = (TextView) findViewById(R.id.tt_new_msg_tip1);

        lvPTR1.getRefreshableView().addHeaderView(LayoutInflater.from(this).
                        inflate(R.layout.tt_messagelist_header, lvPTR1.getRefreshableView(), false)
        );
        Drawable loadingDrawable1 = getResources().getDrawable(R.drawable.pull_to_refresh_indicator_bg);
        int indicatorWidth1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        loadingDrawable1.setBounds(new Rect(0, indicatorWidth1, 0, indicatorWidth1));
        lvPTR1.getLoadingLayoutProxy().setLoadingDrawable(loadingDrawable1);
        lvPTR1.getRefreshableView().setCacheColorHint(-1);
        lvPTR1.getRefreshableView().setSelector(new ColorDrawable(-1));
        lvPTR1.getRefreshableView().setOnTouchListener(lvPTROnTouchListener1);
        lvPTR1.setOnRefreshListener(this);

        // 滑到底部时隐藏新消息提示
        lvPTR1.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            textView_new_msg_tip1.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        });

        textView_new_msg_tip1.setOnClickListener(this);

        lvPTR2 = (PullToRefreshListView) findViewById(R.id.message_list2);


        lvPTR2.getRefreshableView().addHeaderView(LayoutInflater.from(this).
                        inflate(R.layout.tt_messagelist_header, lvPTR2.getRefreshableView(), false)
        );
        Drawable loadingDrawable2 = getResources().getDrawable(R.drawable.pull_to_refresh_indicator_bg);
        int indicatorWidth2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        loadingDrawable2.setBounds(new Rect(0, indicatorWidth2, 0, indicatorWidth2));
        lvPTR2.getLoadingLayoutProxy().setLoadingDrawable(loadingDrawable2);
        // 不显示文字
        lvPTR2.getLoadingLayoutProxy().setPullLabel("");
        lvPTR2.getLoadingLayoutProxy().setRefreshingLabel("");
        lvPTR2.getLoadingLayoutProxy().setReleaseLabel("");

        lvPTR2.getRefreshableView().setCacheColorHint(-1);
        lvPTR2.getRefreshableView().setSelector(new ColorDrawable(-1));
        lvPTR2.getRefreshableView().setOnTouchListener(lvPTROnTouchListener2);

        lvPTR2.setOnRefreshListener(this);

        lvPTR2.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        }
                    }
                    break;
                }
            }
        });

        lvPTR2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (view.getTag().equals("ADD")) {
                    hideKeyBoard();
                    showHeadImgDialog();
                }
            }
        });
    }

    /**
     * 按下列表时收起键盘
     */
    private View.OnTouchListener lvPTROnTouchListener1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyBoard();
            }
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

    private void initPopupWindowView() {

        View view_popUpWindow = LayoutInflater.from(this).inflate(R.layout.activity_story_chat_popup_window, null);
        lv_popUpWindow = (ListView) view_popUpWindow.findViewById(R.id.lv_popUpWindow);

        // 创建PopupWindow  
        // 设置内容视图  
        // 设置宽高  
        popupWindow = new PopupWindow(view_popUpWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹框获取焦点，如果不设，弹框中的控件无法获取焦点(比如button)  
        popupWindow.setFocusable(true);
        // 点击外部隐藏弹框  
        popupWindow.setOutsideTouchable(true);
        // 设置背景图片，不能在布局中设置，要通过代码来设置  
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transprent));

        popupWindow.update();

        // 消失监听  
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //pop消失的时候更新数据
            @Override
            public void onDismiss() {
                if (currentSessionKey == null)
                    currentSessionKey = 2 + "_" + cur_group_id;

                initData();
            }
        });
    }

    private void initPopupWindowData() {
        lv_popUpWindow.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return groupList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(StoryChatActivity.this).inflate(R.layout.activity_story_chat_popup_window_listview_item, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_unread_message_num = (TextView) view.findViewById(R.id.tv_unread_message_num);
                tv_name.setText(groupList.get(position).getTitle());

                // 显示该群的未读消息个数
                String sessionKey = 2 + "_" + groupList.get(position).getGroupId();
                UnreadEntity unreadEntity = imService.getUnReadMsgManager().findUnread(sessionKey);
                if (unreadEntity == null) {
                    tv_unread_message_num.setText("0");
                } else {
                    tv_unread_message_num.setText("" + unreadEntity.getUnReadCnt());
                    totalUnreadCount += unreadEntity.getUnReadCnt();
                }

                // 点击切换到该群
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cur_group_id = groupList.get(position).getGroupId();
                        currentSessionKey = 2 + "_" + cur_group_id;

                        initData();

                        showPopupWindow();
                    }
                });

                return view;
            }
        });
    }


    private void initData() {
        historyTimes = 0;
        adapter1 = new MessageAdapter(this);
        if (DataManager.getInstance().getStoryGroupMemberMap(cur_group_id) != null &&
                DataManager.getInstance().getStoryGroupMemberMap(cur_group_id).size() != 0) {
            adapter1.setMemberEntityMap(DataManager.getInstance().getStoryGroupMemberMap(cur_group_id));
        } else {
            Log.e("datamanager", "" + DataManager.getInstance().getStoryGroupMemberMap(cur_group_id));
        }

        adapter2 = new StoryChatIMGAdapter(this);

        adapter1.clearItem();
        adapter2.clearItem();
        ImageMessage.clearImageMessageList();

        loginUser = imService.getLoginManager().getLoginInfo();//即“我”
        peerEntity = imService.getSessionManager().findPeerEntity(currentSessionKey);

        //设置标题
        setTitleByUser();

        //请求历史消息记录
        reqHistoryMsg();

        // 更新显示
        adapter1.setImService(imService, loginUser);
        adapter2.setImService(imService, loginUser);
        imService.getUnReadMsgManager().readUnreadSession(currentSessionKey);
        imService.getNotificationManager().cancelSessionNotifications(currentSessionKey);

        lvPTR1.setAdapter(adapter1);
        lvPTR2.setAdapter(adapter2);

        IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN", false);
        boolean IS_Preview_Group = peerEntity.getMainName().contains("审核群");
        if (IS_Preview_Group) {
            et_input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.v("onTextChanged", "s: " + s.toString() + " start: " + start + " before: " + before + " count: " + count);
                    et_input_content = s.toString();
                    if (IS_CALLBACK) {
                        IS_CALLBACK = false;
                    } else {
                        String newStr = s.toString().substring(start, start + count);
                        Log.v("newStr", newStr);
                        if (newStr.contains("@")) {
                            IS_CALLBACK = true;
                            Intent intent = new Intent(StoryChatActivity.this, CurseMemberListActivity.class);
                            startActivityForResult(intent, ACTIVITY_RESULT_CODE_CURSE);
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.v("beforeTextChanged", "s: " + s.toString() + " start: " + start + " count: " + count + " after: " + after);

                }


                @Override
                public void afterTextChanged(Editable s) {
                    Log.v("afterTextChanged", s.toString());
                }
            });

        }

    }

    private void setTitleByUser() {
        // 设置标题
        setLeftText(peerEntity.getMainName());
        int peerType = peerEntity.getType();

        switch (peerType) {
            case 1:
                topTitleTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IMUIHelper.openUserProfileActivity(StoryChatActivity.this, peerEntity.getPeerId());
                    }
                });
                break;
            case 2:
                /*
               校验自己是否在群组中
                 */
                GroupEntity group = (GroupEntity) peerEntity;
                Set<Integer> memberLists = group.getlistGroupMemberIds();
                if (!memberLists.contains(loginUser.getPeerId())) {
                    Toast.makeText(this, R.string.no_group_member, Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }


    private void reqHistoryMsg() {
        historyTimes++;
        List<MessageEntity> msgList = imService.getMessageManager().loadHistoryMsg(historyTimes, currentSessionKey, peerEntity);
        pushList(msgList);
        scrollToBottomListItem();

    }


    // 返回按钮
    @Override
    public void onBackPressed() {
        IMApplication.gifRunning = false;
        cancelToast();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.d("message_activity#onNewIntent:%s", this);
        super.onNewIntent(intent);
        setIntent(intent);
        historyTimes = 0;
        if (intent != null) {
            String newSessionKey = getIntent().getStringExtra("chat_session_key");
            if (newSessionKey != null) {
                logger.d("chat#newSessionInfo:%s", newSessionKey);
                if (!newSessionKey.equals(currentSessionKey)) {
                    currentSessionKey = newSessionKey;
                    initData();
                }
            }
        }
    }

    // on activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 5:
                    logger.d("pic#ALBUM_BACK_DATA");
                    setIntent(data);
                    break;
                case ACTIVITY_RESULT_CODE_CURSE:
                    Bundle bundle = data.getExtras();
                    idList = bundle.getIntegerArrayList("id");
                    nameList = bundle.getStringArrayList("name");

                    for (String str : nameList) {
                        et_input_content += str + "  ";
                    }
                    et_input.setText(et_input_content);
                    break;
                case 3023:
                    handleTakePhotoData(data);
                    break;
                case ACTIVITY_RESULT_CODE_BOARD:
                    String content = data.getExtras().getString("INPUT_CONTENT");
                    et_input.setText(content);
                    et_input.requestFocus();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleImagePickData(List<ImageItem> list) {
        ArrayList<ImageMessage> listMsg = new ArrayList<>();
        ArrayList<ImageItem> itemList = (ArrayList<ImageItem>) list;
        for (ImageItem item : itemList) {
            ImageMessage imageMessage = ImageMessage.buildForSend(item, loginUser, peerEntity);
            //为了list更新
            listMsg.add(imageMessage);

            pushList2(imageMessage);

        }
        imService.getMessageManager().sendImages(listMsg);
    }


    public void onEventMainThread(SelectEvent selectEvent) {
        List<ImageItem> itemList = selectEvent.getList();
        if (itemList != null && itemList.size() > 0) {
            handleImagePickData(itemList);
        }
    }

    /**
     * 收到当前会话的消息时拦截该事件，不再继续分发
     */
    public void onEvent(PriorityEvent event) {
        switch (event.event) {
            case MSG_RECEIVED_MESSAGE:
                MessageEntity entity = (MessageEntity) event.object;
                if (currentSessionKey.equals(entity.getSessionKey())) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = entity;

                    EventBus.getDefault().cancelEventDelivery(event);

                }
                break;
        }
    }


    /**
     *  1.需要注意界面切换的时候，中间会由反复
     *  当请求到历史消息之后，只需要判断一次就好
     * @param event
     */
    public void onEventMainThread(MessageEvent event) {
        MessageEvent.Event type = event.getEvent();
        event.getMessageEntity();
        switch (type) {
            case ACK_SEND_MESSAGE_OK:
                onMsgAck(event.getMessageEntity());
                break;
            case ACK_SEND_MESSAGE_FAILURE:
                showToast(R.string.message_send_failed);
            case ACK_SEND_MESSAGE_TIME_OUT:
                onMsgUnAckTimeoutOrFailure(event.getMessageEntity());
                break;
            case HANDLER_IMAGE_UPLOAD_FAILD: {
                logger.d("pic#onUploadImageFaild");
                ImageMessage imageMessage = (ImageMessage) event.getMessageEntity();
                adapter1.updateItemState(imageMessage);
                adapter2.updateItemState(imageMessage);


                showToast(R.string.message_send_failed);
            }
            break;
            case HANDLER_IMAGE_UPLOAD_SUCCESS:
                ImageMessage imageMessage = (ImageMessage) event.getMessageEntity();
                adapter1.updateItemState(imageMessage);
                adapter2.updateItemState(imageMessage);
                break;
            case HISTORY_MSG_OBTAIN:
                if (historyTimes == 1) {
                    adapter1.clearItem();
                    adapter2.clearItem();
                    reqHistoryMsg();
                }
                break;
        }
    }

    private void onMsgAck(MessageEntity messageEntity) {
        logger.d("message_activity#onMsgAck");
        int msgId = messageEntity.getMsgId();
        logger.d("chat#onMsgAck, msgId:%d", msgId);

        long localId = messageEntity.getId();
        adapter1.updateItemState(messageEntity);
        adapter2.updateItemState(messageEntity);

    }

    /**
     * 处理未读消息的已读状态
     */
    private void handleUnreadMsgs() {
        logger.d("messageacitivity#handleUnreadMsgs sessionId:%s", currentSessionKey);
        UnreadEntity unreadEntity = imService.getUnReadMsgManager().findUnread(currentSessionKey);
        if (unreadEntity != null) {
            int unReadCnt = unreadEntity.getUnReadCnt();
            if (unReadCnt > 0) {
                imService.getNotificationManager().cancelSessionNotifications(currentSessionKey);

                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
                scrollToBottomListItem();

            }
        }
    }


    /**
     * 1.先发送已读未读的确认package
     * 2.走正常的onMsgRecv的流程
     */
    private void onMsgRecv(MessageEntity entity) {
        logger.d("message_activity#onMsgRecv");
        imService.getUnReadMsgManager().ackReadMsg(entity);
        //只需要处理自己的逻辑,push Item之后的session的处理在消息中心已经处理
        logger.d("chat#start pushList");
        pushList1(entity);
        pushList2(entity);

        ListView lv1 = lvPTR1.getRefreshableView();
        ListView lv2 = lvPTR2.getRefreshableView();
        if (lv1 != null) {
            if (lv1.getLastVisiblePosition() < adapter1.getCount()) {
                textView_new_msg_tip1.setVisibility(View.VISIBLE);
            } else {
                scrollToBottomListItem();
            }
        }

        if (lv2 != null) {
            if (lv2.getLastVisiblePosition() < adapter2.getCount()) {
            } else {
                scrollToBottomListItem();
            }
        }

    }


    /**
     * 网络状态不稳定，导致发送消息失败
     * 这里需要处理界面state发送状态
     */
    private void onMsgUnAckTimeoutOrFailure(MessageEntity messageEntity) {
        logger.d("chat#onMsgUnAckTimeoutOrFailure, msgId:%s", messageEntity.getMsgId());
        adapter1.updateItemState(messageEntity);
        adapter2.updateItemState(messageEntity);
    }


    /**
     * 显示群管理界面
     */
    private void showGroupManageActivity() {
        if (currentSessionKey.contains(2 + "_")) {
            Intent i = new Intent(this, StoryFamilyDetailsActivity.class);
            i.putExtra("family_start_from", "message");
            i.putExtra("isplay", isPlay);
            i.putExtra("storyid", story_id);
            i.putExtra("familyid", cur_group_id);
            i.putExtra("CREATOR_ID", peerEntity.getCreatorId());
            startActivity(i);
        }


    }

    public void pushList1(MessageEntity msg) {
        logger.d("chat#pushList msgInfo:%s", msg);
        adapter1.addItem(msg);
    }

    public void pushList2(MessageEntity msg) {
        logger.d("chat#pushList msgInfo:%s", msg);
        adapter2.addItem(msg);
    }

    public void pushList(List<MessageEntity> entityList) {
        logger.d("chat#pushList list:%d", entityList.size());
        adapter1.loadHistoryList(entityList);
        adapter2.loadHistoryList(entityList);
    }

    /**
     * 横竖屏的监听
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void handleTakePhotoData(Intent data) {
        ImageMessage imageMessage = ImageMessage.buildForSend(takePhotoSavePath, loginUser, peerEntity);
        List<ImageMessage> sendList = new ArrayList<>(1);
        sendList.add(imageMessage);
        imService.getMessageManager().sendImages(sendList);
        pushList2(imageMessage);
        et_input.clearFocus();
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshView == lvPTR1) {
                    ListView mlist1 = lvPTR1.getRefreshableView();
                    int preSum1 = mlist1.getCount();
                    MessageEntity messageEntity1 = adapter1.getTopMsgEntity();
                    if (messageEntity1 != null) {
                        List<MessageEntity> historyMsgInfo = imService.getMessageManager().loadHistoryMsg(messageEntity1, historyTimes);
                        if (historyMsgInfo.size() > 0) {
                            historyTimes++;
                            adapter1.loadHistoryList(historyMsgInfo);
                        }
                    }
                    int afterSum1 = mlist1.getCount();
                    mlist1.setSelection(afterSum1 - preSum1);
                    refreshView.onRefreshComplete();
                } else if (refreshView == lvPTR2) {
                    ListView mList2 = lvPTR2.getRefreshableView();
                    int preSum2 = mList2.getCount();
                    MessageEntity messageEntity2 = adapter2.getTopMsgEntity();
                    if (messageEntity2 != null) {
                        List<MessageEntity> historyMsgInfo = imService.getMessageManager().loadHistoryMsg(messageEntity2, historyTimes);
                        if (historyMsgInfo.size() > 0) {
                            historyTimes++;
                            adapter2.loadHistoryList(historyMsgInfo);
                        }
                    }
                    int afterSum2 = mList2.getCount();
                    mList2.setSelection(afterSum2 - preSum2);
                    refreshView.onRefreshComplete();
                }
            }
        }, 200);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {  //暂时没使用
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                actFinish();
                break;
            case R.id.tt_new_msg_tip1:
                scrollToBottomListItem();
                textView_new_msg_tip1.setVisibility(View.GONE);
                break;
            case R.id.tv_text_send:
            case R.id.bt_biaoqing_send:
                String content = et_input.getText().toString();
                if (content.trim().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.message_null), Toast.LENGTH_LONG).show();
                    return;
                }
                TextMessage textMessage;
                if (IS_ADMIN && et_input_content.contains("程序员中的战斗机") && nameList != null && nameList.size() > 0) {
                    String name = "";
                    Set<Integer> memberSet = new HashSet<>();
                    for (int i = 0; i < nameList.size(); i++) {
                        name += nameList.get(i);
                        memberSet.add(idList.get(i));
                    }

                    GroupsEntity waterChatGroup = new GroupsEntity();
                    GroupsEntity playGroup = new GroupsEntity();
                    for (GroupsEntity entity : groupList) {
                        if (entity.getIsPlay().equals("1")) {
                            playGroup = entity;
                        } else if (entity.getIsPlay().equals("2")) {
                            waterChatGroup = entity;
                        }
                    }

                    if (waterChatGroup.getGroupId() != null) {
                        imService.getMessageManager().sendMsgGroupAddMemberReq(0, Integer.valueOf(waterChatGroup.getGroupId()), memberSet);
                    }
                    if (playGroup.getGroupId() != null) {
                        imService.getMessageManager().sendMsgGroupAddMemberReq(0, Integer.valueOf(playGroup.getGroupId()), memberSet);
                    }
                    nameList.clear();
                    idList.clear();
                    textMessage = TextMessage.buildForSend(name + "被管理员用咒语发送到了对戏水聊群", loginUser, peerEntity);
                } else {
                    textMessage = TextMessage.buildForSend(content, loginUser, peerEntity);
                }
                imService.getMessageManager().sendText(textMessage);
                et_input.setText("");
                //界面的更新还是需要做的
                pushList1(textMessage);
                scrollToBottomListItem();
                faceInputView.getView(FaceInputView.MyViewEnum.TEXTVIEW_TEXT_SEND).setVisibility(View.GONE);
                faceInputView.getView(FaceInputView.MyViewEnum.BUTTON_GO_MIANBAN).setVisibility(View.VISIBLE);
                break;
            case R.id.bt_mianban:
                Intent i = new Intent(this, MsgMianBanActivity.class);
                i.putExtra("INPUT_CONTENT", et_input.getText().toString().trim());
                startActivityForResult(i, ACTIVITY_RESULT_CODE_BOARD);
                break;
            case R.id.right_btn:
                showGroupManageActivity();
                break;
            case R.id.right_center_btn:
            case R.id.right_center_txt:
                showPopupWindow();
                break;
        }

    }


    private void scrollToBottomListItem() {
        logger.d("message_activity#scrollToBottomListItem");
        ListView lv1 = lvPTR1.getRefreshableView();
        if (lv1 != null) {
            lv1.setSelection(adapter1.getCount() + 1);
        }

        // 已滚到底部，隐藏新消息提示
        textView_new_msg_tip1.setVisibility(View.GONE);

        ListView lv2 = lvPTR2.getRefreshableView();
        if (lv2 != null) {
            lv2.setSelection(adapter2.getCount() + 1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (AudioPlayerHandler.getInstance().isPlaying()) {
                float range = event.values[0];

                if (sensor != null && range == sensor.getMaximumRange()) {
                    AudioPlayerHandler.getInstance().setAudioMode(AudioManager.MODE_NORMAL, this);
                } else {
                    AudioPlayerHandler.getInstance().setAudioMode(AudioManager.MODE_IN_CALL, this);
                }

            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    private void actFinish() {
        hideKeyBoard();
        IMStackManager.getStackManager().popTopActivitys(MainActivity.class);
        IMApplication.gifRunning = false;
        finish();
    }

    private void initAlbumHelper() {
        albumHelper = AlbumHelper.getHelper(this);
        albumList = albumHelper.getImagesBucketList(false);
    }

    public void photo() {
        if (albumList.size() < 1) {
            Toast.makeText(this, getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, PickPhotoActivity.class);
        intent.putExtra("chat_session_key", currentSessionKey);
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.tt_album_enter, R.anim.tt_stay);
        et_input.clearFocus();
        scrollToBottomListItem();
    }

    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String str = String.valueOf(System.currentTimeMillis()) + ".jpg";
        takePhotoSavePath = CommonUtil.getImageSavePath(str);
        Uri uri = Uri.fromFile(new File(takePhotoSavePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        this.startActivityForResult(intent, 3023);
        et_input.clearFocus();
        scrollToBottomListItem();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LinearLayout ll = (LinearLayout) faceInputView.getView(FaceInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER);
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
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_input.clearFocus();
        inputManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
        faceInputView.getView(FaceInputView.MyViewEnum.LL_FACE_INPUT_VIEW_HOLDER).setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏群列表弹窗
     */
    private void showPopupWindow() {

        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(topRightCenterBtn, -20, 20);
        } else {
            popupWindow.dismiss();
        }


    }

    public void showHeadImgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传图片");
        builder.setIcon(R.drawable.bt_like);

        builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                photo();
            }
        });

        builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                camera();
            }
        });
        builder.create().show();
    }

    //服务器请求，获取ID对应的所有聊天群
    public void getEntersStoryGroups() {
        int uid = IMLoginManager.instance().getLoginId();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid + "");
        params.addBodyParameter("storyid", story_id);
        params.addBodyParameter("token", "1");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:10001/GetEnteredStoryGroups", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                groupList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getString("result").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("groups");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            GroupsEntity groupsEntity = new GroupsEntity();
                            groupsEntity.setGroupId(object.getString("groupid"));
                            groupsEntity.setTitle(object.getString("title"));
                            groupsEntity.setIsPlay(object.getString("isplay"));
                            groupList.add(groupsEntity);
                        }

                        StoryChatActivity.this.mHandler.sendEmptyMessage(100);

                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("describe"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

}
