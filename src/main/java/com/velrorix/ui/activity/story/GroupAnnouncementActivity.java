/*
 * Fills mList first with the single announcement stored on the device for GROUP_ID, so something
 * shows at once. It then asks GetStoryGroupBoard for all announcements and replaces the list with
 * them. The first board from the server is copied into the stored entity (the loaded one if any,
 * else a new one) and saved through insertOrUpdate, so the next opening starts from it. refresh()
 * keeps the empty hint in step with mList after each change. AnnouncementAdapter shows title,
 * content, and a time formatted from epoch seconds.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.GroupAnnouncementEntity;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A story group's announcements (剧情公告 for the play group, 聊天公告 for the chat group, GROUP_CHAT), newest
 * first: the one kept on the phone at once, then all of them from the server, the newest of which is kept.
 */
public class GroupAnnouncementActivity extends TTBaseActivity {
    private String groupId;
    private final List<GroupAnnouncementEntity> mList = new ArrayList<>();
    private final AnnouncementAdapter mAdapter = new AnnouncementAdapter();
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_group_announcement, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        groupId = getIntent().getStringExtra("GROUP_ID");
        setTitle(getIntent().getBooleanExtra("GROUP_CHAT", false) ? "聊天公告" : "剧情公告");
        ((ListView) findViewById(R.id.lv_group_announcement)).setAdapter(mAdapter);
        mEmpty = (TextView) findViewById(R.id.tv_group_announcement_empty);
        // Null when nothing is stored for this group, in which case the list starts empty.
        GroupAnnouncementEntity local = DBInterface.instance().getGroupAnnouncementEntityByGroupId(groupId);
        if (local != null) {
            mList.add(local);
        }
        // Runs before the request, so the empty hint is right while waiting.
        refresh();
        getBoards();
    }

    private void refresh() {
        mEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void getBoards() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("groupid", groupId);
        params.addParams("latesttime", "0");
        params.addParams("token", "0");
        OkHttpClientManager.postAsy("http://api.storychat.example:10001/GetStoryGroupBoard", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Any result other than "1" keeps the stored announcement on screen,
                    // unchanged.
                    if (!"1".equals(data.getString("result"))) {
                        return;
                    }
                    JSONArray boards = data.getJSONArray("boardinfo");
                    // Taken before clear(). Reusing the stored entity makes the save below update
                    // that record rather than add another.
                    GroupAnnouncementEntity kept = mList.isEmpty() ? new GroupAnnouncementEntity() : mList.get(0);
                    mList.clear();
                    for (int i = 0; i < boards.length(); i++) {
                        JSONObject board = boards.getJSONObject(i);
                        mList.add(new GroupAnnouncementEntity(null, groupId, board.getString("title"),
                                board.getString("content"), board.getString("datetime")));
                    }
                    // When the server lists none, nothing is saved. The list is now empty, though,
                    // so the hint shows while the stored row stays in the database.
                    if (!mList.isEmpty()) {
                        kept.setGroupId(groupId);
                        kept.setTitle(mList.get(0).getTitle());
                        kept.setContent(mList.get(0).getContent());
                        kept.setDateTime(mList.get(0).getDateTime());
                        DBInterface.instance().insertOrUpdateGroupAnnouncementEntity(kept);
                    }
                    refresh();
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                showToast("网络异常，请稍后重试");
            }
        });
    }

    private class AnnouncementAdapter extends BaseAdapter {
        /**
         * A single formatter, one per adapter, using the device's default time zone and locale.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(GroupAnnouncementActivity.this).inflate(R.layout.item_group_announcement, parent, false);
            }
            GroupAnnouncementEntity item = mList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_announcement_title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_announcement_content)).setText(item.getContent());
            String time = "";
            // A datetime that isn't a whole number, or is null, makes parseLong throw
            // NumberFormatException and leaves the time blank. For example, "90" becomes 90000 ms.
            try {
                // The server's times are seconds.
                time = format.format(Long.parseLong(item.getDateTime()) * 1000);
            } catch (NumberFormatException e) {
                logger.e(e.toString());
            }
            ((TextView) convertView.findViewById(R.id.tv_announcement_time)).setText(time);
            return convertView;
        }
    }
}
