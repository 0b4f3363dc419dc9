/*
 * Manages the friend groups kept by FriendGroupManager: it lists each group with its member count
 * and adds, renames or deletes groups through the server. Every dialog action goes through
 * request(), which sends the call and posts the outcome to mHandler under a what code. Only then
 * is the local manager changed and the list rebuilt. Deleting a group also reloads all friends, so
 * the moved members are counted in the default group. List positions rely on the manager's name,
 * id and count lists sharing one order.
 */
package com.velrorix.ui.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.FriendGroupManager;
import com.im.entity.EnResultFriends;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.FG_GroupJsonBean;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友分组管理：分组和人数；右上角“添加”新建分组，点分组改名，长按删除分组（其中的好友回到默认分组）。
 */
public class FriendGroupManagerActivity extends TTBaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * The same singleton EditFriendGroupActivity reads; that screen rebuilds its list on resume,
     * so it sees changes made here.
     */
    private FriendGroupManager mManager = FriendGroupManager.getInstance();
    private ListView mListView;

    /**
     * what 0: the groups were reloaded; 1: a failure (obj the message, or null); 2: a group was added (obj the
     * group); 3: a group was renamed (obj {id, name}); 4: a group was deleted (obj its id).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 has no case and only falls through to showGroups below, which is how the
            // reload after a delete shows the new counts.
            switch (msg.what) {
                case 1:
                    showToast(msg.obj != null ? (String) msg.obj : "请稍后重试");
                    break;
                case 2:
                    mManager.addNewGroup((FG_GroupJsonBean) msg.obj);
                    break;
                case 3:
                    // Index 0 is the group id and index 1 the trimmed new name, as built in
                    // showNameDialog.
                    String[] group = (String[]) msg.obj;
                    mManager.changeGroupNameByGroupId(group[0], group[1]);
                    break;
                case 4:
                    mManager.deleteGroupByGroupId((String) msg.obj);
                    // its friends are now in the default group
                    mManager.getFriendListWithGroupOK(mHandler);
                    break;
            }
            // Runs after every message, failures included, so the list always matches the
            // manager's current lists.
            showGroups();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNeedRestart()) {
            return;
        }
        View.inflate(this, R.layout.activity_friend_group, topContentView);
        setTitle("分组管理");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("添加");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog("添加分组", "", null);
            }
        });
        mListView = (ListView) findViewById(R.id.lv_friend_group);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Drawn once at creation; every later update arrives through mHandler.
        showGroups();
    }

    private void showGroups() {
        List<String> items = new ArrayList<>();
        List<String> names = mManager.getGroupNameList();
        List<Integer> nums = mManager.getNum();
        // Names and counts are read at the same index, so nums must be at least as long as names.
        // For example, names [默认, 同学] and nums [3, 5] give 默认（3） and 同学（5）.
        for (int i = 0; i < names.size(); i++) {
            items.add(names.get(i) + "（" + nums.get(i) + "）");
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passing the group id puts showNameDialog into rename mode.
        showNameDialog("修改分组名", mManager.getGroupNameList().get(position), mManager.getGroupIdList().get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final String groupId = mManager.getGroupIdList().get(position);
        new AlertDialog.Builder(this)
                .setTitle(mManager.getGroupNameList().get(position))
                .setMessage("删除分组后，组内好友将移至默认分组")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete is a GET with the id in the query. Null params make request()
                        // choose get, and the id rides along as obj for case 4.
                        request(String.format("http://api.app.example/api/v3/user/friend/group/delete?groupid=%s",
                                groupId), null, 4, groupId);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /** Asks for a group name: a new group when groupId is null, else the group's new name. */
    private void showNameDialog(String title, String name, final String groupId) {
        final EditText input = new EditText(this);
        input.setText(name);
        input.setHint("请输入分组名");
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace is trimmed, but an empty name is still sent and the server's
                        // answer decides.
                        String name = input.getText().toString().trim();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("groupname", name);
                        // A null id means a new group; for case 2 the server reply, not obj,
                        // supplies the group.
                        if (groupId == null) {
                            request("http://api.app.example/api/v3/user/friend/group/add", params, 2, null);
                        } else {
                            params.put("groupid", groupId);
                            request("http://api.app.example/api/v3/user/friend/group/rename", params, 3,
                                    new String[]{groupId, name});
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Sends a group request (JSON params, or a GET when params is null); success goes to the handler as what,
     * with obj, or for an added group the group of the reply.
     */
    private void request(String url, HashMap<String, String> params, final int what, final Object obj) {
        ClientManager.ClientResponse<String> callback = new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onSucess(String result) {
                // Parsing is guarded so that a malformed body becomes a failure message instead of
                // an exception in the callback.
                EnResultFriends reply = null;
                try {
                    reply = new Gson().fromJson(result, EnResultFriends.class);
                } catch (Exception e) {
                }
                if (reply != null && reply.isResultOk()) {
                    // For an add, the same body is parsed again as FG_GroupJsonBean, so the
                    // manager receives the group as the server returned it.
                    mHandler.obtainMessage(what, what == 2 ? new Gson().fromJson(result, FG_GroupJsonBean.class) : obj)
                            .sendToTarget();
                } else {
                    mHandler.obtainMessage(1, reply != null ? reply.getErrMsg() : null).sendToTarget();
                }
            }

            @Override
            public void onError(int code, String result) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        };
        // Null params choose get (delete); otherwise the params go out with put (add and rename).
        if (params == null) {
            ClientManager.getInstance().get(url, callback);
        } else {
            ClientManager.getInstance().put(url, params, callback);
        }
    }
}
