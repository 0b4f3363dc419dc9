/*
 * Lets the user move one friend (the UID extra) to another friend group. The list shows
 * FriendGroupManager's group names with the current GROUP_ID checked, and tapping a different
 * group sends a move request whose reply reaches mHandler on the main thread. Only after the
 * server agrees is the local FriendGroupManager updated and the new group returned to the caller.
 * Any failure shows a toast and restores the old selection.
 */
package com.velrorix.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.im.apiutils.ClientManager;
import com.im.basemng.FriendGroupManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 编辑好友分类：把好友（UID）移到另一个分组，当前分组（GROUP_ID）选中；右上角“管理”进入分组管理。
 * 移动后以 RESULT_OK 返回，GROUP_ID 为新的分组。
 */
public class EditFriendGroupActivity extends TTBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared singleton whose name list and id list are index-aligned, so a list position maps to
     * the group id at the same index.
     */
    private FriendGroupManager mManager = FriendGroupManager.getInstance();
    private ListView mListView;
    private String uid;
    private String groupId;
    /**
     * Target group of the pending move, set just before the request so that case 0 can apply it.
     */
    private String newGroupId;

    /**
     * what 0: the friend was moved; 1: a failure (obj the message, or null).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The local friend-group data is changed only after the server has confirmed
                    // the move.
                    mManager.changeGroup(uid, groupId, newGroupId);
                    Intent data = new Intent();
                    data.putExtra("GROUP_ID", newGroupId);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 1:
                    showToast(msg.obj != null ? (String) msg.obj : "请稍后重试");
                    // Rebuilding the list re-checks the old groupId, which undoes the row the tap
                    // had already checked.
                    showGroups();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity asks for a restart, setup stops here and no views or extras are
        // read.
        if (isNeedRestart()) {
            return;
        }
        View.inflate(this, R.layout.activity_friend_group, topContentView);
        setTitle("移动分组");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("管理");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditFriendGroupActivity.this, FriendGroupManagerActivity.class));
            }
        });
        uid = getIntent().getStringExtra("UID");
        groupId = getIntent().getStringExtra("GROUP_ID");
        mListView = (ListView) findViewById(R.id.lv_friend_group);
        // Single choice makes the tapped row checked at once, before the server answers.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the groups may have been changed in the group manager
        showGroups();
    }

    /**
     * A fresh adapter is set each time, so groups added, renamed or deleted elsewhere show up. The
     * current group's index in the id list is then checked: ids [a, b, c] with groupId b check row
     * 1.
     */
    private void showGroups() {
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                mManager.getGroupNameList()));
        mListView.setItemChecked(mManager.getGroupIdList().indexOf(groupId), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<String> ids = mManager.getGroupIdList();
        // Tapping the current group is not a move, so the screen closes without setting a result.
        if (ids.get(position).equals(groupId)) {
            finish();
            return;
        }
        newGroupId = ids.get(position);
        // The uid and group id go unencoded into the query string of a GET.
        ClientManager.getInstance().get(String.format("http://api.app.example/api/v3/user/friend/group/move?uid=%s&groupid=%s",
                uid, newGroupId), new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                // A null result, or one that is not OK, counts as a failure and carries the
                // server's error message when there is one.
                if (result != null && result.isResultOk()) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    mHandler.obtainMessage(1, result != null ? result.getErrMsg() : null).sendToTarget();
                }
            }

            @Override
            public void onError(int code, String result) {
                // HTTP errors and transport failures both send what 1 with no message, which gives
                // the default toast.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        });
    }
}
