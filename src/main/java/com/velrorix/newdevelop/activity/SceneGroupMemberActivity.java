/*
 * Shows every member of a scene group in a list titled with the member count, and opens a member's
 * role page when a row is tapped. The member list comes from the shared YXAuthPlayManager
 * instance, so it holds whatever that manager last loaded. The intent supplies only the story and
 * group ids, which go to the adapter and the role page. onCreate runs initView before initData
 * because initData binds the adapter to the ListView that initView looks up.
 */
package com.velrorix.newdevelop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.R;
import com.velrorix.newdevelop.JsonBean.SceneInfoJsonBean;
import com.velrorix.newdevelop.adapter.SceneGroupMemberListAdapter;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.util.ArrayList;
import java.util.List;

//群成员
public class SceneGroupMemberActivity extends TTBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Starts empty in the constructor, then initData replaces it with the manager's list, which
     * may be null; the adapter is given that same reference.
     */
    private List<SceneInfoJsonBean.MemberslistBean> memberList;
    private SceneGroupMemberListAdapter adapter;
    private String storyId;
    private String groupId;
    /**
     * Stays "0" when the manager returns null, giving the title "成员列表(0)"; otherwise, for example,
     * 6 members give "成员列表(6)".
     */
    private String memberSize = "0";//成员数量
    /**
     * Stores the ids under "STORY_ID" and "GROUP_ID", the same keys initData reads back.
     */
    public static void opSelf(Activity activity , String storyId , String groupId){

        Intent intent = new Intent(activity,SceneGroupMemberActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID",groupId);
        activity.startActivity(intent);
    }

    public SceneGroupMemberActivity() {

        memberList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView(){

        LayoutInflater.from(this).inflate(R.layout.activity_scene_group_member_list,topContentView);
        listView  = (ListView)findViewById(R.id.lv_scene_group_member_list);

        topLeftBtn.setVisibility(View.VISIBLE);
        // The left button of the base layout is shown and routed to onClick, whose only case
        // closes the screen.
        topLeftBtn.setOnClickListener(this);

    }

    private void initData(){

        storyId = getIntent().getStringExtra("STORY_ID");
        groupId = getIntent().getStringExtra("GROUP_ID");
        memberList = YXAuthPlayManager.instance().getMemberList();

        if(memberList != null){
            memberSize = ""+memberList.size();
        }
        setTitle("成员列表("+memberSize+")");
        adapter = new  SceneGroupMemberListAdapter(this,this.memberList,storyId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Uses the row position as an index into memberList, so it relies on the adapter showing
        // this same list in the same order.
        SceneMyRoleInfoActivity.openSelf(this,memberList.get(position).getUid(),storyId,groupId);
    }
}
