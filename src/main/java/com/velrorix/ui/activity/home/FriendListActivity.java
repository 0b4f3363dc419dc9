/*
 * Shows two lists in one ListView: all my friends across groups, and the role applications to my
 * stories. A single adapter reads mShowAudits to choose its data, so switching tabs only flips the
 * flag and calls refresh. Friends arrive when FriendGroupManager posts what 0 to mHandler, and
 * applications come from a POST whose reply is parsed in the callback. Agreeing goes through
 * NoticeManager.setRoleApply, which answers on the same handler, while mAgreeing marks the
 * application in progress.
 */
package com.velrorix.ui.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.FriendGroupManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.ApplyRoleEntity;
import com.velrorix.JsonBean.FG_FriendJsonBean;
import com.velrorix.JsonBean.FG_GroupJsonBean;
import com.velrorix.JsonBean.MyRoleAuditsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * My friends (all friend groups, as FriendGroupManager loads them) and, on the second tab, the
 * role applications to my stories, each of which can be agreed to. A friend opens his home page.
 */
public class FriendListActivity extends TTBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mFriendTab;
    private TextView mAuditTab;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * One adapter serves both tabs, and its count and items follow mShowAudits.
     */
    private final FriendAdapter mAdapter = new FriendAdapter();

    /**
     * false shows friends and true shows applications; the flag also decides which list
     * onItemClick indexes.
     */
    private boolean mShowAudits = false;
    private final List<FG_FriendJsonBean> mFriends = new ArrayList<>();
    private final List<ApplyRoleEntity> mAudits = new ArrayList<>();
    /** the application being agreed to */
    private ApplyRoleEntity mAgreeing;

    /**
     * 0: the friend groups are loaded; 1025: the application was agreed to; 1027: it failed
     * (NoticeManager.setRoleApply).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mFriends.clear();
                    // Flattens every group's members into one list, in group order.
                    for (FG_GroupJsonBean group : FriendGroupManager.getInstance().getGroup()) {
                        mFriends.addAll(group.groupmembers);
                    }
                    refresh();
                    break;
                case 1025:
                    if (mAgreeing != null) {
                        // Marking the entry 1 locally lets its row show 已同意 without reloading the
                        // list.
                        mAgreeing.setStatus("1");
                        mAgreeing = null;
                    }
                    T.show(getApplicationContext(), "已同意", Toast.LENGTH_SHORT);
                    refresh();
                    break;
                case 1027:
                    // Clearing it lets the user tap 同意 again after a failure.
                    mAgreeing = null;
                    T.show(getApplicationContext(), msg.obj != null ? msg.obj.toString() : "操作失败，请稍后重试", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_friend_list, topContentView);
        setTitle("我的好友");
        setLeftButton(R.drawable.back_default_btn);
        mFriendTab = (TextView) findViewById(R.id.tv_friend_tab_friend);
        mAuditTab = (TextView) findViewById(R.id.tv_friend_tab_audit);
        mListView = (ListView) findViewById(R.id.lv_friend_list);
        mEmptyView = (TextView) findViewById(R.id.tv_friend_empty);
        mFriendTab.setOnClickListener(this);
        mAuditTab.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Draws the empty state at once; the lists fill in later from the two asynchronous loads.
        refresh();
        FriendGroupManager.getInstance().getFriendListWithGroupOK(mHandler);
        getRoleAudits();
    }

    private void getRoleAudits() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        // Only the login uid is sent. Errors are ignored, so the list stays as it was.
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetMyStoryRoleApplications_v2", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        MyRoleAuditsJsonBean bean = null;
                        try {
                            bean = new Gson().fromJson(response, MyRoleAuditsJsonBean.class);
                        } catch (Exception e) {
                            logger.e(e.toString());
                        }
                        // A failed parse or a missing list leaves the previous applications in
                        // place.
                        if (bean != null && bean.getList() != null) {
                            mAudits.clear();
                            mAudits.addAll(bean.getList());
                            refresh();
                        }
                    }
                });
    }

    private void refresh() {
        int pink = getResources().getColor(R.color.pink);
        int grey = getResources().getColor(R.color.color_font_info);
        mFriendTab.setTextColor(mShowAudits ? grey : pink);
        mAuditTab.setTextColor(mShowAudits ? pink : grey);
        // Emptiness is judged from the adapter, so it follows the tab shown. With no friends but
        // two applications, the empty view appears only on the friend tab.
        boolean empty = mAdapter.getCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend_tab_friend:
                mShowAudits = false;
                refresh();
                break;
            case R.id.tv_friend_tab_audit:
                mShowAudits = true;
                refresh();
                break;
            case R.id.tv_friend_action:
                // Pending applications (status "2") only; one at a time.
                ApplyRoleEntity apply = (ApplyRoleEntity) v.getTag();
                // Only pending rows (status 2) act, and only when no other agree request is
                // waiting.
                if (mAgreeing == null && TextUtils.equals(apply.getStatus(), "2")) {
                    mAgreeing = apply;
                    NoticeManager.getInstance().setRoleApply("" + apply.getId(), "1", mHandler);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mShowAudits) {
            // Both tabs open a user's profile: the applicant on one tab, the friend on the other.
            IMUIHelper.openUserInfo(this, mAudits.get(position).getUserId());
        } else {
            IMUIHelper.openUserInfo(this, mFriends.get(position).getUserid());
        }
    }

    private class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mShowAudits ? mAudits.size() : mFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return mShowAudits ? mAudits.get(position) : mFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the id, since rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so each branch below sets the text and the action visibility
            // again to overwrite what the previous row left.
            if (convertView == null) {
                convertView = LayoutInflater.from(FriendListActivity.this).inflate(R.layout.item_friend_list, parent, false);
            }
            ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_friend_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            TextView info = (TextView) convertView.findViewById(R.id.tv_friend_info);
            TextView action = (TextView) convertView.findViewById(R.id.tv_friend_action);
            String portrait;
            if (mShowAudits) {
                ApplyRoleEntity apply = mAudits.get(position);
                portrait = apply.getUserAvatar();
                name.setText(apply.getUserName());
                info.setText("申请加入 " + apply.getDramaName() + "：" + apply.getRole());
                action.setVisibility(View.VISIBLE);
                action.setTag(apply);
                // The activity itself handles the click, sharing onClick with the tabs.
                action.setOnClickListener(FriendListActivity.this);
                if (TextUtils.equals(apply.getStatus(), "2")) {
                    action.setText("同意");
                    action.setTextColor(getResources().getColor(R.color.white));
                    action.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                } else {
                    // 0 shows 已拒绝; any other non-pending status, null included, shows 已同意.
                    action.setText(TextUtils.equals(apply.getStatus(), "0") ? "已拒绝" : "已同意");
                    action.setTextColor(getResources().getColor(R.color.color_font_info));
                    action.setBackgroundResource(0);
                }
            } else {
                FG_FriendJsonBean friend = mFriends.get(position);
                portrait = friend.getPortrait();
                // The remark name wins when it is set; otherwise the real name shows.
                name.setText(TextUtils.isEmpty(friend.getMarkname()) ? friend.getRealname() : friend.getMarkname());
                info.setText("");
                action.setVisibility(View.GONE);
            }
            // Loads the portrait with options built around the default avatar drawable.
            ImageLoaderUtil.getImageLoaderInstance().displayImage(portrait, avatar,
                    ImageLoaderUtil.getOptions(getResources().getDrawable(R.drawable.default_user_avatar_btn)));
            return convertView;
        }
    }
}
