/*
 * Hosts a pager of fragment pages below a title bar and a selector with two groups. Subclasses
 * fill the page list in initViews, and onCreate then wraps that list in FragmentAdapter. Pages
 * added later appear only after refreshPage notifies the adapter. Swipes and selector clicks both
 * pass through setSelectItem, which marks the chosen group and hides its new-message dot;
 * showNewMsgNoti shows the dot for a page that is not on screen. Separately, onStart loads the
 * device's image buckets into mAlbumList after the storage permission check.
 */
package com.im.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.im.chat.ChatFragment;
import com.im.entity.YxConversation;
import com.im.layouts.BaseFragment;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.thread.AsyncTaskBase;
import com.velrorix.ui.adapter.album.AlbumHelper;
import com.velrorix.ui.adapter.album.ImageBucket;
import com.velrorix.utils.ScreenMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 底部切换页面fragment
 */
public class FragmentBaseAct extends FragmentActivity implements View.OnClickListener {

    @InjectView(R.id.iv_fragment_left)
    ImageView mIvBack;
    @InjectView(R.id.iv_fragment_right)
    ImageView mIvMore;
    @InjectView(R.id.vp_fragment_base)
    protected ViewPager mVpFragment;
    @InjectView(R.id.ll_selector_group)
    protected LinearLayout mSelectLayout;
    @InjectView(R.id.tv_fragment_title)
    protected TextView mTvTitle;
    @InjectView(R.id.tv_fragment_btn)
    protected ImageView mTvBtn;

    @InjectViews({R.id.rl_play_group, R.id.rl_chat_group})
    protected List<RelativeLayout> mRlItems;
    @InjectViews({R.id.iv_noti_play, R.id.iv_noti_chat})
    protected List<ImageView> mIvNotis;

    /**
     * Pages in pager order. The adapter reads this list directly, so it must be notified after the
     * list changes.
     */
    private ArrayList<Fragment> mPageList = new ArrayList<>();
    protected FragmentAdapter mPageAdapter;
    /**
     * A value of -1 means there is no initial page. refreshPage applies the value only when it is
     * a valid index into mPageList.
     */
    private int mInitSelected = -1;
    /**
     * Holds image buckets filled by AsyncTaskLoading. onStart loads again only while this list is
     * null or empty.
     */
    public List<ImageBucket> mAlbumList = new ArrayList<>();
    protected YxConversation mConversation;
    protected ScreenMode mScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.inject must run after setContentView so the views exist. initViews runs
        // before the adapter is created, so pages added there appear when the adapter is built.
        // initViews makes the pages again with their conversation, so the pages the system saved
        // (which have none) are not restored.
        super.onCreate(null);
        mScreenHelper = new ScreenMode(this);
        setContentView(R.layout.layout_fragment_base);
        ButterKnife.inject(this);
        mIvBack.setOnClickListener(this);
        initViews();
        mPageAdapter = new FragmentAdapter(getSupportFragmentManager());
        mVpFragment.setAdapter(mPageAdapter);
        mVpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Hook where subclasses add pages and set up the title bar. It runs after injection but before
     * the adapter is created, so mPageAdapter is still null at this point.
     */
    protected void initViews() {

    }

    /**
     * Call this before refreshPage. A value outside the range 0 to page count minus one is ignored
     * there.
     */
    protected void setInitSelected(int page) {
        mInitSelected = page;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScreenHelper.openScreenMode(this, mScreenHelper.getScreenMode());

        // From API 23 the storage permission must be granted at runtime. Request code 1000 is
        // matched in onRequestPermissionsResult, which starts the load once the permission is
        // granted. Otherwise the album loads only if it is still empty, so a later onStart does
        // not reload it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
            } else {
                if (mAlbumList == null || mAlbumList.size() == 0) {
                    new AsyncTaskLoading().execute();
                }
            }
        } else {
            if (mAlbumList == null || mAlbumList.size() == 0) {
                new AsyncTaskLoading().execute();
            }
        }

    }

    /**
     * 权限请求结果回调，加载相册数据
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This loads the album for request code 1000 only when the permission was granted.
        switch (requestCode) {
            case 1000:
                // An empty result array counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AsyncTaskLoading().execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name is used as the page name, so each subclass is reported as its own
        // page. onPause ends the page before pausing the session, which is the reverse of the
        // order here.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Only the first page's draft is saved. That page is cast to ChatFragment, so a subclass that
     * adds pages must add a ChatFragment first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 保存草稿
        if (mPageList.size() > 0) {
            ((ChatFragment) mPageList.get(0)).saveDraft();
        }
    }

    protected final void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * An icon value of 0 or less keeps the current image, and a null listener keeps the current
     * listener. The view is made visible in either case.
     */
    protected final void setMore(int icon, View.OnClickListener listener) {
        mIvMore.setVisibility(View.VISIBLE);
        if (icon > 0) {
            mIvMore.setImageResource(icon);
        }

        if (listener != null) {
            mIvMore.setOnClickListener(listener);
        }
    }

    protected final void setBtn(String title, View.OnClickListener listener) {
        mTvBtn.setVisibility(View.VISIBLE);
        if (listener != null) {
            mTvBtn.setOnClickListener(listener);
        }
    }

    /**
     * Click listeners are attached only when the selector is still hidden, so later calls only
     * change the selection.
     */
    protected final void showGroupSelect(int selectItem) {
        if (mSelectLayout.getVisibility() != View.VISIBLE) {
            mSelectLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mRlItems.size(); i++) {
                mRlItems.get(i).setOnClickListener(mBaseClicker);
            }
        }
        setSelectItem(selectItem);
    }

    protected final void addFragmentPage(BaseFragment fragment) {
        if (fragment != null) {
            mPageList.add(fragment);
        }
    }

    /**
     * Example: with two pages and setInitSelected(1), the selector is shown with the chat group
     * marked, and the pager jumps to page 1 without the scroll animation.
     */
    protected final void refreshPage() {
        if (mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
        }

        if (mInitSelected < mPageList.size() && mInitSelected >= 0) {
            showGroupSelect(mInitSelected);
            mVpFragment.setCurrentItem(mInitSelected, false);
        }
    }

    protected final int getPageCount() {
        return mPageList.size();
    }

    /**
     * Maps selector clicks to pages: the play group is page 0 and the chat group is page 1. The
     * chat group switches pages only when the pager already has child views attached.
     */
    private View.OnClickListener mBaseClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_play_group:
                    mVpFragment.setCurrentItem(0);
                    break;
                case R.id.rl_chat_group:
                    if (mVpFragment.getChildCount() > 0) {
                        mVpFragment.setCurrentItem(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fragment_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Marks every child of the chosen group as selected and clears the children of the other
     * group. Example: with index 1, the chat group's children are selected, the play group's are
     * cleared, and the chat dot is hidden. Only index 0 or 1 changes a dot, because mIvNotis holds
     * two.
     */
    private void setSelectItem(int index) {
        for (int i = 0; i < mRlItems.size(); i++) {
            for (int j = 0; j < mRlItems.get(i).getChildCount(); j++) {
                mRlItems.get(i).getChildAt(j).setSelected(i == index);
            }
        }
        if (index < 2) {
            mIvNotis.get(index).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The dot is shown only when that page is not the current one, because viewing a page hides
     * its dot.
     */
    public void showNewMsgNoti(int index) {
        if (index < 2 && mVpFragment.getCurrentItem() != index) {
            mIvNotis.get(index).setVisibility(View.VISIBLE);
        }
    }

    public int getSelectItem() {
        return mVpFragment != null ? mVpFragment.getCurrentItem() : 0;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for positions it has not created yet.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPageList == null ? null : mPageList.get(position);
        }

        @Override
        public int getCount() {
            return mPageList == null ? 0 : mPageList.size();
        }

    }

    /**
     * 6.0动态权限检测
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int checkSelfPermission(String permission) {
        // Below API 23, or when the lookup or the call throws, the result stays
        // PERMISSION_GRANTED, so onStart goes straight to the load.
        int permissionInt = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= 23) {
            // 通过反射确认平台提供该方法后再调用
            try {
                Class<?> workerClass = Class.forName("android.content.ContextWrapper");
                Method s = workerClass.getDeclaredMethod("checkSelfPermission", String.class);
                if (s != null) {
                    permissionInt = super.checkSelfPermission(permission);
                }
            } catch (Exception e) {
            }
        }
        return permissionInt;
    }

    private class AsyncTaskLoading extends AsyncTaskBase {

        public AsyncTaskLoading() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            initAlbumHelper();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Replaces mAlbumList with the helper's result. If that result is empty, the next onStart
     * loads again.
     */
    private void initAlbumHelper() {
        AlbumHelper helper = AlbumHelper.getHelper(FragmentBaseAct.this);
        mAlbumList = helper.getImagesBucketList(false);
    }
}
