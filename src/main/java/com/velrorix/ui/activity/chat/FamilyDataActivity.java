/*
 * Shows a family's detail page and lets a non-member apply to join. On every onStart it posts the
 * login uid and family id to a family-info endpoint, parses the JSON reply into a
 * FamilyInfoDetailedEntity, and sends message 0 to mHandler, which runs initView to fill the
 * views. The familyDataActivityType extra decides which edit arrows appear and whether the bottom
 * bar acts as an apply button. A connectivity receiver keeps isNetOk current, and a successful
 * apply comes back as message 2, which locks the bottom bar. The menu popup offers a report entry
 * that opens ReportActivity.
 */
package com.velrorix.ui.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.entity.FamilyInfoDetailedEntity;
import com.velrorix.entity.MemberEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.activity.other.ReportActivity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.NetWorkUtils;
import com.velrorix.utils.UMUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyDataActivity extends TTBaseNewActivity implements View.OnClickListener {
    /**
     * Root layout inflated in onCreate and given to setContentView. initView finds img_vip through
     * it and the other views through the activity, and both resolve in the same tree.
     */
    private View view;
    private Logger logger = Logger.getLogger(FamilyDataActivity.class);
    private PopupWindow mPopupWindow;
    /**
     * Comes from the "family_id" extra. When it is null or empty, getFamilyInfoDetailed returns
     * without a request, so initView never runs and the layout keeps its defaults.
     */
    private String familyid;
    private ImageView iv_menu;
    /**
     * Only set by a response whose result is "1". initView dereferences it, so initView must run
     * only after message 0.
     */
    private FamilyInfoDetailedEntity familyInfoDetailedEntity;
    private ImageView imgVip;
    private MyReceiver receiver;
    /**
     * Passed to UMUtils.solveFamilyTypeMarked when a non-member taps the bottom bar.
     */
    private String typeId;

    /**
     * Must be present: both the menu click and initView switch on it, and switching on a null enum
     * throws NullPointerException.
     */
    private IntentConstant.FamilyDataActivityType familyDataActivityType;
    /**
     * Created on the main thread, so it binds to the main looper and the UI work queued by network
     * callbacks runs there. what 0 means data ready, 1 means failure toast, 2 means apply
     * accepted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initView();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(FamilyDataActivity.this, "请求已发出！", Toast.LENGTH_SHORT).show();
                    ((TextView) findViewById(R.id.tv_bottom)).setText("已申请");
                    // Making ll_bottom unclickable stops a second apply from this screen instance.
                    findViewById(R.id.ll_bottom).setClickable(false);
            }
        }
    };
    /**
     * Starts true, so an apply is allowed before the first connectivity broadcast arrives.
     */
    private boolean isNetOk = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips receiver registration and setContentView, which is why onDestroy
        // checks receiver for null.
        if (super.isNeedRestart()) {
            return;
        }
        // The window feature has to be requested before setContentView; the framework rejects it
        // afterwards.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initBroadReceiver();
        familyid = getIntent().getStringExtra("family_id");
        typeId = getIntent().getStringExtra("FAMILY_TYPEID");
        familyDataActivityType = (IntentConstant.FamilyDataActivityType) getIntent().getSerializableExtra("FamilyDataActivity_Type");
        view = getLayoutInflater().inflate(R.layout.activity_family_data_administrator, null);
        initPopupWindow();
        view.findViewById(R.id.storyBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With only a default branch, every type shows the popup below iv_menu.
                switch (familyDataActivityType) {
                    default:
                        mPopupWindow.showAsDropDown(iv_menu);
                        break;
                }
            }
        });
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible. Coming back from ReportActivity therefore
        // refetches the data and rebuilds the views through initView.
        getFamilyInfoDetailed();
    }

    private void initView() {
        findViewById(R.id.ll_bottom).setOnClickListener(this);

        // Admins get both the name and nickname arrows, members only the nickname arrow, and
        // non-members get the bottom bar relabelled for applying.
        switch (familyDataActivityType) {
            case TYPE_ADMIN:
                findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_name_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_name_btn).setOnClickListener(this);
                findViewById(R.id.iv_nickname_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_nickname_btn).setOnClickListener(this);
                break;
            case TYPE_MEMBER:
                findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_nickname_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_nickname_btn).setOnClickListener(this);
                break;
            case TYPE_NOT_MEMBER:
                ((TextView) findViewById(R.id.tv_bottom)).setText("申 请");
                break;
        }

        imgVip = (ImageView) view.findViewById(R.id.img_vip);
        // Only the string "1" shows the VIP badge; any other value hides it.
        if (familyInfoDetailedEntity.getIsvip().equals("1")) {
            imgVip.setVisibility(View.VISIBLE);
        } else {
            imgVip.setVisibility(View.GONE);
        }

        TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(familyInfoDetailedEntity.getNickname());
        // Overrides the text set just above, so non-members see a fixed label instead of the
        // server nickname.
        switch (familyDataActivityType) {
            case TYPE_ADMIN:
            case TYPE_MEMBER:
                tv_nickname.setText(familyInfoDetailedEntity.getNickname());
                break;
            case TYPE_NOT_MEMBER:
                tv_nickname.setText("非成员");
                break;
        }
        TextView tv_member_num = (TextView) findViewById(R.id.tv_member_num);
        // The count comes from the parsed members list, not a server field. Appending "" makes it
        // a CharSequence, so setText(int) does not treat the number as a resource id.
        tv_member_num.setText(familyInfoDetailedEntity.getMember_num() + "");
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(familyInfoDetailedEntity.getName());
        TextView tv_id = (TextView) findViewById(R.id.tv_id);
        tv_id.setText(familyInfoDetailedEntity.getId());
        TextView tv_ownernickname = (TextView) findViewById(R.id.tv_ownernickname);
        String owner = familyInfoDetailedEntity.getOwnername();
        // Falls back to the owner nickname when ownername is null or empty.
        if (TextUtils.isEmpty(owner)) {
            owner = familyInfoDetailedEntity.getOwnernickname();
        }
        tv_ownernickname.setText(owner);
        TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_intro.setText(familyInfoDetailedEntity.getIntro() + "");

        ImageView family_member_icon = (ImageView) findViewById(R.id.family_member_icon);
        // The cached drawable is turned into display options for the asynchronous portrait load
        // into family_member_icon.
        final Drawable drawable = DrawableCache.getInstance(getApplicationContext()).getDrawable(1);
        DisplayImageOptions displayImageOptions = ImageLoaderUtil.getOptions(drawable);
        ImageLoaderUtil.getImageLoaderInstance().displayImage(familyInfoDetailedEntity.getPortrait(), family_member_icon, displayImageOptions);


    }

    /**
     * Built once in onCreate. The report entry sends REPORT_TYPE "family_id" along with the
     * current familyid to ReportActivity.
     */
    private void initPopupWindow() {
        View contentView = View.inflate(this, R.layout.pop_drama, null);
        TextView et_report = (TextView) contentView.findViewById(R.id.popSet);
        et_report.setText("举报");
        et_report.setVisibility(View.VISIBLE);
        et_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyDataActivity.this, ReportActivity.class);
                intent.putExtra("REPORT_TYPE", "family_id");
                intent.putExtra("family_id", familyid);
                startActivity(intent);
            }
        });
        // Being focusable, touchable outside and having a non-null background lets a touch outside
        // the popup dismiss it.
        mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow可触摸
        mPopupWindow.setTouchable(true);
        //设置外部是否可点击
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Needs a non-empty familyid; otherwise nothing is sent and no message ever reaches mHandler.
     */
    private void getFamilyInfoDetailed() {
        if (TextUtils.isEmpty(familyid))
            return;
        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        requestParams.addParams("uid", String.valueOf(LoginManager.getInstance().getLoginUid(this)));
        requestParams.addParams("familyid", familyid);
        requestParams.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.family-app.example:10001/GetFamilyInfo", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A transport failure shows the retry toast through message 1.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                // Any missing key makes org.json throw. The catch only logs, so a malformed reply
                // gives no toast and no initView.
                try {
                    Message msg = new Message();
                    JSONObject object = new JSONObject(response);
                    // Only a result of "1" counts as success; any other value shows the retry
                    // toast.
                    if (object.getString("result").equals("1")) {
                        JSONObject obj = object.getJSONObject("familyinfo");
                        // Each response builds a new entity that replaces the previous one, so a
                        // refetch in onStart never mixes old and new data.
                        familyInfoDetailedEntity = new FamilyInfoDetailedEntity();

                        familyInfoDetailedEntity.setId(obj.getString("id"));
                        familyInfoDetailedEntity.setIntro(obj.getString("intro"));
                        familyInfoDetailedEntity.setIsvip(obj.getString("isvip"));
                        familyInfoDetailedEntity.setName(obj.getString("name"));
                        familyInfoDetailedEntity.setNickname(obj.getString("nickname"));
                        familyInfoDetailedEntity.setOwnerid(obj.getString("ownerid"));
                        familyInfoDetailedEntity.setOwnername(obj.getString("ownername"));
                        familyInfoDetailedEntity.setOwnernickname(obj.getString("ownernickname"));
                        familyInfoDetailedEntity.setPortrait(obj.getString("portrait"));
                        familyInfoDetailedEntity.setRank(obj.getString("rank"));
                        familyInfoDetailedEntity.setCreattime(obj.getString("creattime"));
                        // Every member object must carry id, title, nickname and portrait, or
                        // parsing stops in the catch below.
                        JSONArray array = obj.getJSONArray("members");

                        ArrayList<MemberEntity> member_list = new ArrayList<MemberEntity>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj_member = array.getJSONObject(i);
                            MemberEntity entity = new MemberEntity();
                            entity.setId(obj_member.getString("id"));
                            entity.setTitle(obj_member.getString("title"));
                            entity.setNickname(obj_member.getString("nickname"));
                            entity.setPortrait(obj_member.getString("portrait"));
                            member_list.add(entity);
                        }

                        familyInfoDetailedEntity.setMemberList(member_list);
                        // The count is the size of the parsed list, so a members array with three
                        // objects gives 3.
                        familyInfoDetailedEntity.setMember_num(member_list.size());
                        // Sent only after the entity is fully filled, so initView never sees a
                        // half-built object.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }
        });


    }

    /**
     * Registered in onCreate and paired with the unregister in onDestroy.
     */
    private void initBroadReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A network type of 0 is treated as offline; any other value counts as connected.
                int state = NetWorkUtils.getNetWorkType(FamilyDataActivity.this);
                if (state == 0) {
                    isNetOk = false;
                } else {
                    isNetOk = true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, so the exception is caught here.
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a non-member tap on the bottom bar does anything; other types and other views
            // fall through.
            case R.id.ll_bottom:
                switch (familyDataActivityType) {
                    case TYPE_NOT_MEMBER:
                        // Called with typeId whether or not the network check below passes.
                        UMUtils.solveFamilyTypeMarked(this, typeId);
                        if (isNetOk) {
                            applyGroup();
                        } else {
                            Toast.makeText(getApplicationContext(), "网络异常,请检查网络连接", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
        }
    }

    private void applyGroup() {
        // Sends the family id as a query parameter; getType tells ClientManager to turn the reply
        // into an EnResultBase.
        ClientManager.getInstance().get("http://star.family-app.example/api/v3/family/apply" + "?id=" + familyid, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                // Only a non-null result that isResultOk sends message 2. A null or not-ok result
                // sends nothing, so the user gets no feedback.
                if (result != null && result.isResultOk()) {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Server-reported errors share the retry toast with transport failures.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException exception) {
                // Transport failures also show the retry toast through message 1.
                mHandler.sendEmptyMessage(1);
            }
        });
    }
}
