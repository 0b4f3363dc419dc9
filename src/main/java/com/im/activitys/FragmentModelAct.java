/*
 * Shows feed fragments, one after another, in a single container. onCreate reads the feed id and
 * an optional comment id from the intent and starts fetching the role list. It then creates four
 * fragments that report actions to mHandler and shows the main fragment, or the detail fragment
 * when a comment id is given. mHandler turns each message code into a navigation step: open stacks
 * a fragment on the back stack, and replace swaps in the main fragment without one. Roles arrive
 * asynchronously in mRoleList, and getRoleList hands them out as copies.
 */
package com.im.activitys;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultFeedRoles;
import com.im.entity.FeedEntity.FeedRole;
import com.im.feed.FeedBaseFragment;
import com.im.feed.FeedDetailFragment;
import com.im.feed.FeedMainFragment;
import com.im.feed.FeedTotalFragment;
import com.im.feed.FeedUserFragment;
import com.im.widget.PopFeedRoleSelect;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.utils.ScreenMode;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentModelAct extends FragmentActivity implements View.OnClickListener {

    private FeedMainFragment mMainFrag;
    private FeedDetailFragment mDetailFrag;
    private FeedTotalFragment mTotalFrag;
    private FeedUserFragment mUserFrag;
    private FragmentManager mFragmentManager;
    private PopFeedRoleSelect mRoleSelectPop;
    /**
     * Stays null until getRoles succeeds with a non-null result.
     */
    private List<FeedRole> mRoleList;
    private String mFeedId;
    protected ScreenMode mScreenHelper;

    /**
     * Returns a copy, so callers cannot change the cached list. While the roles are not loaded, it
     * starts another request and returns null, so callers must handle null and ask again later.
     */
    public List<FeedRole> getRoleList() {
        List<FeedRole> roles = null;
        if (mRoleList == null) {
            getRoles();
        } else {
            roles = new ArrayList<FeedRole>();
            roles.addAll(mRoleList);
        }
        return roles;
    }

    public String getFeedId() {
        return mFeedId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenHelper = new ScreenMode(this);
        setContentView(R.layout.layout_fragment_act);

        mRoleSelectPop = new PopFeedRoleSelect(this, this);

        // mFeedId is read before getRoles and before the fragment factories, because the request
        // and the fragments both use it.
        mFeedId = getIntent().getStringExtra("FLAG_FEED_ID");
        String commentId = getIntent().getStringExtra("FLAG_FEED_COMMENT_ID");
        getRoles();

        mMainFrag = FeedMainFragment.newInstance(mFeedId);
        mMainFrag.addActionListener(mHandler);
        mDetailFrag = new FeedDetailFragment();
        mDetailFrag.addActionListener(mHandler);
        mTotalFrag = FeedTotalFragment.newInstance(mFeedId);
        mTotalFrag.addActionListener(mHandler);
        mUserFrag = FeedUserFragment.newInstance(mFeedId);
        mUserFrag.addActionListener(mHandler);
        mFragmentManager = getSupportFragmentManager();

        // The first fragment is placed with replace and no back-stack entry, so pressing back from
        // it leaves the activity.
        if (TextUtils.isEmpty(commentId)) {
            mFragmentManager.beginTransaction().replace(R.id.fl_trans_act, mMainFrag).commit();
        } else {
            mDetailFrag.setCurrentId(commentId, false);
            mFragmentManager.beginTransaction().replace(R.id.fl_trans_act, mDetailFrag).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScreenHelper.openScreenMode(this, mScreenHelper.getScreenMode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Every view that sends clicks here must carry an Integer tag, which becomes the popup's
        // selected item. A missing tag fails when it is unboxed.
        mRoleSelectPop.setSelectItem((Integer) v.getTag());
    }

    /**
     * Message codes sent by the fragments: 0 opens the detail view for the id in obj, and 1 opens
     * the total list. 2 opens the user page for the int user id in obj and is ignored when obj is
     * null. 3 returns to the main fragment by replacing the container's content.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String id = msg.obj.toString();
                    mDetailFrag.setCurrentId(id, true);
                    open(mDetailFrag, id);
                    break;
                case 1:
                    open(mTotalFrag, "total");
                    break;
                case 2:
                    if (msg.obj != null) {
                        mUserFrag.setUserId((int) msg.obj);
                        open(mUserFrag, "user");
                    }
                    break;
                case 3:
                    replace(mMainFrag);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 6.0动态权限检测
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int checkSelfPermission(String permission){
        // Below API 23, or when the lookup or the call throws, PERMISSION_GRANTED is returned.
        int permissionInt = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= 23){
            // 通过反射确认平台提供该方法后再调用
            try {
                Class<?> workerClass = Class.forName("android.content.ContextWrapper");
                Method s = workerClass.getDeclaredMethod("checkSelfPermission", new Class[]{String.class});
                if (s != null){
                    permissionInt = super.checkSelfPermission(permission);
                }
            } catch (Exception e) {
            }
        }
        return permissionInt;
    }

    /**
     * Adds the fragment over the current one and pushes it on the back stack under tag, so
     * pressing back removes it with the pop animations. A fragment that is already added is
     * skipped, so repeated messages do not stack it twice.
     */
    private void open(FeedBaseFragment fragment, String tag) {
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            tran.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            tran.add(R.id.fl_trans_act, fragment);
            tran.addToBackStack(tag);
            tran.commit();
        }
    }

    /**
     * Works like open, but replaces the container's content and records nothing on the back stack.
     */
    private void replace(FeedBaseFragment fragment) {
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            tran.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            tran.replace(R.id.fl_trans_act, fragment);
            tran.commit();
        }
    }

    private void getRoles() {
        // Requests the roles for mFeedId. Only a non-null success result is stored; errors and
        // failures leave mRoleList unchanged.
        ClientManager.getInstance().get("http://api.example/api/v5/drama/role/list?dramaId=" + mFeedId, new ClientManager.ClientResponse<EnResultFeedRoles>() {
            @Override
            public Type getType() {
                return EnResultFeedRoles.class;
            }

            @Override
            public void onSucess(EnResultFeedRoles result) {
                if (result != null) {
                    mRoleList = result.roles;
                }
            }

            @Override
            public void onError(int code, String result) {
            }

            @Override
            public void onFailed(Request request, IOException e) {

            }
        });
    }
}
