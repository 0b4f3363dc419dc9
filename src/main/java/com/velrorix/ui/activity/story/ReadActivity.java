/*
 * Shows a story's content as a scrolling list that is fetched from the server in pages, with a
 * seek bar that both follows and sets the reading position, and a bookmark kept in the local
 * database. onCreate loads the bookmark, builds the views, then starts the first request.
 * requestHttpData posts its result to the handler: message 0 passes the body to onReceiveHttpData,
 * which appends items, updates canLoad and the footer, then schedules message 2. Message 2 ends a
 * load by hiding progress and jumping to the saved or seek-selected item. onDestroy stores the
 * current position, the loaded count and the highest msgid.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.StoryBookMarkEntity;
import com.velrorix.JsonBean.StoryContent;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.adapter.ReadStoryAdapter;
import com.velrorix.ui.customview.AuthPlayGuideView;
import com.velrorix.ui.widget.xlistview.XListView;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadActivity extends TTBaseActivity {
    private DBInterface dbInterface;
    /**
     * First visible list position. onScroll keeps it current and the bookmark saves it on destroy.
     */
    private int currentItem;
    /**
     * Item count loaded last time, read from the bookmark. The first request asks for this many so
     * the saved position exists in the list.
     */
    private int countTemp;
    private int currentItemTemp;
    private TextView tv_read_orgincount, tv_read_totalcount;
    private StoryBookMarkEntity storyMark;
    /**
     * Server-reported total number of items. While it is 0, onScroll does not move the seek bar,
     * and seek targets are 0.
     */
    private int sumCount;
    /**
     * Set only in onDestroy, to the number of loaded items, just before the bookmark is saved.
     */
    private int totalCount;
    private SeekBar seekBar;
    private XListView listView;
    private List<StoryContent.ContentlistEntity> contentList = new ArrayList<>();
    private ReadStoryAdapter adapter;
    /**
     * 0 on the first request. load() replaces it with the highest loaded msgid so the next page
     * follows the loaded items.
     */
    private int frommsgid = 0;
    private int direction = 0;
    /**
     * Page size for requests after the first. A seek beyond the loaded items enlarges it, and it
     * is never reset.
     */
    private int count = 10;
    private ProgressBar progressBar;
    /**
     * Last seek bar value, 0 to 100.
     */
    private int progress;
    /**
     * True while the seek bar is moved by the user. It stops onScroll from overwriting the bar
     * until message 2 or a direct jump clears it.
     */
    private boolean isFromUser;
    /**
     * Item index the user seeked to, applied by message 2 when a load finishes.
     */
    private int pullPosition;
    private View footView;
    /**
     * Guards load() against overlapping requests. It is false while a request is in flight and
     * after a page that signals no more data.
     */
    private boolean canLoad = true;
    private View emptyView;
    private boolean isFirstLoad;
    private String storyid;
    private View curView;
    private boolean mGuideShow = false;
    private String loginId;

    /**
     * Restores the last position from the database. Non-numeric stored values throw inside the try
     * and leave the defaults of 0.
     */
    private void initBookMark() {
        try {
            dbInterface = DBInterface.instance();
            if (dbInterface != null) {
                storyMark = dbInterface.getStoryBookMarkEntityById(storyid + ""
                );
                if (storyMark != null) {
                    if (!TextUtils.isEmpty(storyMark.getMarkItem())) {
                        currentItem = Integer.valueOf(storyMark.getMarkItem());
                        currentItemTemp = currentItem;
                        countTemp = Integer.valueOf(storyMark.getTotalCount());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void saveBookMark() {
        try {

            if (dbInterface != null) {
                if (storyMark == null) {
                    storyMark = new StoryBookMarkEntity();
                    storyMark.setStoryId(storyid);
                    storyMark.setMarkItem(currentItem + "");
                    storyMark.setTotalCount(totalCount + "");
                    // Stores the highest msgid when it is above 1, otherwise 0: a maximum of 5 is
                    // saved as "5", a maximum of 1 as "0".
                    storyMark.setFromMsgId((maxMsgId() - 1 > 0 ? maxMsgId() : 0) + "");
                    dbInterface.batchInsertOrUpdateStoryBookMarkEntity(storyMark);
                } else {
                    storyMark.setMarkItem(currentItem + "");
                    storyMark.setTotalCount(totalCount + "");
                    storyMark.setFromMsgId((maxMsgId() - 1 > 0 ? maxMsgId() : 0) + "");
                    dbInterface.batchInsertOrUpdateStoryBookMarkEntity(storyMark);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        curView = View.inflate(this, R.layout.activity_read_play, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        loginId = LoginManager.getInstance().getLoginUid(this);
        storyid = getIntent().getStringExtra("STORY_ID");
        String title = getIntent().getStringExtra("STORY_TITLE");
        if (TextUtils.isEmpty(title)) {
            setTitle("阅读");
        } else {
            setTitle(title);
        }
        mGuideShow = SharedPreferenceUtils.getBooleanDate(this,"GUIDE_SHOW",true);
        // The bookmark must be read before firstLoad so the first request can use countTemp.
        initBookMark();
        initView();
        firstLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // The guide shows until it is cancelled once, which stores false under "GUIDE_SHOW".
        if (mGuideShow) {
            final AuthPlayGuideView guide = (AuthPlayGuideView) curView.findViewById(R.id.guide_view_read);
            guide.setVisibility(View.VISIBLE);
            guide.setOriginData(2);
            guide.start();
            guide.setAuthPlayGuideCallBack(new AuthPlayGuideView.AuthPlayGuideCallBack() {
                @Override
                public void cancel() {
                    guide.setVisibility(View.GONE);
                    SharedPreferenceUtils.saveBooleanDate(getApplicationContext(),"GUIDE_SHOW",false);
                }
            });
        }
        emptyView = curView.findViewById(R.id.empty_read);
        progressBar = (ProgressBar) curView.findViewById(R.id.progressbar_read);
        listView = (XListView) curView.findViewById(R.id.listview_read);
        // Built-in pull loading is off; paging is driven by onScroll and the seek bar instead.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        footView = View.inflate(this, R.layout.footer_view, null);
        footView.setVisibility(View.GONE);
        // The footer is hidden until a full page arrives, then shown as a loading hint.
        listView.addFooterView(footView);
        adapter = new ReadStoryAdapter(this, contentList);
        listView.setAdapter(adapter);
        tv_read_orgincount = (TextView) curView.findViewById(R.id.tv_orgincount_read_play);
        tv_read_totalcount = (TextView) curView.findViewById(R.id.tv_totalcount_read_play);
        seekBar = (SeekBar) curView.findViewById(R.id.seekbar_read_play);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Recorded before the early return, so the bookmark position is kept even while
                // the user drags the bar.
                currentItem = firstVisibleItem;
                if (isFromUser || sumCount == 0) {
                    return;
                }
                if (firstVisibleItem == 0) {
                    seekBar.setProgress(0);
                    tv_read_orgincount.setText("0");
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (canLoad) {
                        load();
                    } else {
                        footView.setVisibility(View.GONE);
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                    if (contentList.size() == sumCount || sumCount == 0) {
                        seekBar.setProgress(100);
                    }
                } else {
                    // Integer percentage of the first visible item over the total: item 30 of 120
                    // gives 25.
                    seekBar.setProgress((firstVisibleItem * 100) / (sumCount));
                    tv_read_orgincount.setText(firstVisibleItem + "");
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        isFromUser = fromUser;
                        if (progress == 100) {
                            tv_read_orgincount.setText(sumCount + "");
                        } else {
                            // Shows the item number for the bar value: 25 percent of 120 shows 30,
                            // and 100 shows the exact total.
                            tv_read_orgincount.setText((sumCount * progress) / 100 + "");
                        }

                        ReadActivity.this.progress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (isFromUser) {
                            pullPosition = sumCount * progress / 100;
                            // Target inside the loaded items: jump at once. Otherwise grow count
                            // to cover the gap plus one page and load. With 50 loaded, target 90
                            // and count 10, count becomes 10 + 40 + 10 = 60.
                            if (contentList.size() >= (sumCount * progress) / 100) {
                                listView.setSelection((sumCount * progress) / 100);
                                isFromUser = false;
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                count = count + ((sumCount * progress) / 100 - contentList.size()) + 10;
                                load();
                            }
                        }
                    }
                }
        );
    }

    private void requestHttpData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("dramaId", storyid);
        params.put("frommsgid", "" + frommsgid);
        params.put("direction", "" + direction);
        // Only the first request uses the bookmarked count, and only when it exceeds one page of
        // 10.
        if (isFirstLoad && countTemp != 0 && countTemp > 10) {
            params.put("count", "" + countTemp);
        } else {
            params.put("count", "" + count);
        }
        ClientManager.getInstance().put("http://star.app.example/api/v3/drama/read", params, new ClientManager.ClientResponse() {
            @Override
            public Type getType() {
                return null;
            }

            @Override
            public void onSucess(Object responseInfo) {
                // The response goes through the handler so parsing and view updates run where the
                // handler was created, the main thread that creates the activity.
                handler.obtainMessage(0, responseInfo).sendToTarget();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failures allow loading again and still send message 2 to hide progress and
                // finish any pending jump.
                canLoad = true;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                canLoad = true;
                handler.sendEmptyMessage(2);
            }
        });
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Object str = msg.obj;
                    onReceiveHttpData(str.toString());
                    break;
                // Message 2 ends every load, whether it succeeded or failed.
                case 2:
                    progressBar.setVisibility(View.GONE);
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        // After the first load, jump to the bookmarked item and show the empty
                        // view if nothing arrived.
                        listView.setSelection(currentItemTemp);
                        if (contentList == null || contentList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    // After a seek-triggered load, jump to the target item now that more items may
                    // be present.
                    if (isFromUser) {
                        listView.setSelection(pullPosition);
                        progressBar.setVisibility(View.GONE);
                        isFromUser = false;
                    }
                    break;
            }
        }
    };

    private void onReceiveHttpData(String result) {
        StoryContent storyContent;
        try {
            storyContent = new Gson().fromJson(result, StoryContent.class);
            if (storyContent == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable data still sends message 2, delayed, so progress is hidden and pending
            // jumps run.
            handler.sendEmptyMessageDelayed(2, 500);
            T.show(getApplicationContext(), "网络数据异常，请稍候重试", Toast.LENGTH_LONG);
            return;
        }

        if (storyContent.isResultOk()) {
            List<StoryContent.ContentlistEntity> contents = storyContent.getContentlist();
            //总数
            sumCount = Integer.valueOf(TextUtils.isEmpty(storyContent.getTotalcontens()) ? "0" : storyContent.getTotalcontens());
            tv_read_totalcount.setText(sumCount + "");
            //具体数据
            //如果contents 为null 或size  = 0说明没更多数据
            if (contents == null) {
                canLoad = false;
                footView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(2, 600);
                return;
            } else if (contents.size() == 0) {
                canLoad = false;
                footView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(2, 600);
                return;
            } else {
                contentList.addAll(contents);
                adapter.notifyDataSetChanged();
                // A page shorter than 10 items, compared against 10 whatever count was requested,
                // is treated as the last one.
                if (contents.size() < 10) {
                    canLoad = false;
                    footView.setVisibility(View.GONE);
                } else {
                    canLoad = true;
                    footView.setVisibility(View.VISIBLE);
                }
                handler.sendEmptyMessageDelayed(2, 600);
                // Rescales the position label to the new loaded size: 60 items at 25 percent shows
                // 15.
                tv_read_orgincount.setText(contentList.size() * progress / 100 + "");
            }
        } else {
            // A response that is not OK stops further paging and shows the server message, or a
            // generic one when it is empty.
            canLoad = false;
            if (TextUtils.isEmpty(storyContent.getErrMsg())) {
                T.show(getApplicationContext(), "请求网络数据失败", Toast.LENGTH_SHORT);
            } else {
                T.show(getApplicationContext(), storyContent.getErrMsg(), Toast.LENGTH_SHORT);
            }
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    private void firstLoad() {
        // canLoad stays false until the first response decides it, so scrolling cannot start a
        // second request meanwhile.
        canLoad = false;
        isFirstLoad = true;
        direction = 0;
        requestHttpData();
    }

    private void load() {
        // Ignored while a request is in flight or after the end is reached, so rapid scroll
        // callbacks send at most one request.
        if (canLoad == false) return;
        canLoad = false;
        frommsgid = maxMsgId();
        direction = 0;

        requestHttpData();
    }

    /**
     * Highest msgid among loaded items, or 0 when none are loaded. Each msgid must parse as an int
     * or this throws.
     */
    private int maxMsgId() {
        int max = 0;
        if (contentList == null || contentList.isEmpty()) return max;
        max = Integer.parseInt(contentList.get(0).getMsgid());
        for (int i = 1; i < contentList.size(); i++) {
            int m = Integer.parseInt(contentList.get(i).getMsgid());
            if (m > max) max = m;
        }
        return max;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaded count becomes the bookmark total, so the next visit requests that many items
        // at once.
        totalCount = contentList.size();
        saveBookMark();
    }
}
