package com.velrorix.ui.fragment.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.NoticeManager;
import com.im.chat.ChatListFragment;
import com.im.chat.CommentListFragment;
import com.im.chat.GroupListFragment;
import com.im.chat.NoticeListFragment;
import com.im.layouts.ItemsFragment;
import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.fragment.base.XYBaseFragment;

/**
 * 消息页：私聊、群聊、通知、评论四栏，栏上显示未读数，总数显示在底部“消息”标签上
 */
public class NewsFragment extends XYBaseFragment implements View.OnClickListener {
    private static final String[] TITLES = {"私聊", "群聊", "通知", "评论"};

    private ItemsFragment<?>[] mPages = new ItemsFragment<?>[4];
    private TextView[] mTabs = new TextView[4];
    private ViewPager mPager;
    private int mCurrent = 0;

    private NoticeManager mNoticeManager;
    private CommentsManager mCommentsManager;

    /**
     * 各管理器的数据变化：会话 1001-1008，评论 1011-1014，申请 1021-1027
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (ItemsFragment<?> page : mPages) {
                page.refreshList();
            }
            refreshUnread();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConversationManager conManager = ConversationManager.getInstance();
        mNoticeManager = NoticeManager.getInstance();
        mCommentsManager = CommentsManager.getInstance();
        mPages[0] = ChatListFragment.newInstance(conManager);
        mPages[1] = GroupListFragment.newInstance(conManager);
        mPages[2] = NoticeListFragment.newInstance(mNoticeManager);
        mPages[3] = CommentListFragment.newInstance(mCommentsManager);
        conManager.addOb(mHandler);
        mNoticeManager.addOb(mHandler);
        mCommentsManager.addOb(mHandler);
        mCommentsManager.loadDbList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mTabs[0] = (TextView) view.findViewById(R.id.tv_news_tab0);
        mTabs[1] = (TextView) view.findViewById(R.id.tv_news_tab1);
        mTabs[2] = (TextView) view.findViewById(R.id.tv_news_tab2);
        mTabs[3] = (TextView) view.findViewById(R.id.tv_news_tab3);
        for (int i = 0; i < 4; i++) {
            mTabs[i].setTag(i);
            mTabs[i].setOnClickListener(this);
        }
        mPager = (ViewPager) view.findViewById(R.id.vp_news);
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages[position];
            }

            @Override
            public int getCount() {
                return mPages.length;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        mPager.setCurrentItem(mCurrent);
        select(mCurrent);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mNoticeManager.getWebList();
        mCommentsManager.getSquareNoticeList();
    }

    @Override
    public void onClick(View v) {
        openItem((Integer) v.getTag());
    }

    /**
     * 打开某一栏；MainActivity 按通知的 FLAG_NOTI_TYPE 调用：0 私聊，1 群聊，2 通知，3 评论
     */
    public void openItem(int item) {
        if (item < 0 || item >= mPages.length) {
            return;
        }
        mCurrent = item;
        if (mPager != null) {
            mPager.setCurrentItem(item);
            select(item);
        }
    }

    private void select(int position) {
        mCurrent = position;
        // 看过的通知和评论不再算未读
        if (position == 2) {
            mNoticeManager.setReadTime();
        } else if (position == 3) {
            mCommentsManager.setReadTime();
        }
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
            mTabs[i].setTextColor(getResources().getColor(i == position ? R.color.pink : R.color.text_color_grey));
        }
        refreshUnread();
    }

    private void refreshUnread() {
        int[] counts = {mPages[0].getUnreadCount(), mPages[1].getUnreadCount(),
                mNoticeManager.getMsgCount(), mCommentsManager.getMsgCount()};
        int total = 0;
        for (int i = 0; i < counts.length; i++) {
            total += counts[i];
            if (mTabs[i] != null) {
                mTabs[i].setText(counts[i] > 0 ? TITLES[i] + "(" + (counts[i] > 99 ? "99+" : counts[i]) + ")" : TITLES[i]);
            }
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setUnreadMessageCnt(total);
        }
    }
}
