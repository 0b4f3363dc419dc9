/*
 * Shows a drama group screen with a member grid, group info rows and a title bar whose right
 * button opens a small popup menu. onCreate calls initView once, which builds the views, the popup
 * and the grid adapter. The grid always shows ten cells. The last cell is an add-member cell that
 * opens the invite screen, and the popup's only entry opens the report screen.
 */
package com.velrorix.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.widget.GroupManagerGridView;
import com.velrorix.utils.IMUIHelper;

public class DramaGroupActivity extends TTBaseActivity implements View.OnClickListener {

    /*剧团成员列表*/
    private GroupManagerGridView dramaGroupView;
    private DramaGroupAdapter dramaGroupAdapter;
    /*个人设置*/
    private RelativeLayout personSet;
    /*群信息*/
    private TextView groupName;
    private TextView groupId;
    private TextView groupCreateName;
    /*剧团介绍*/
    private TextView dramaIntroduce;
    /*权限管理*/
    private RelativeLayout permissionManager;
    /*底部工具栏*/
    private RelativeLayout bottomBar;
    /*PopupWindow*/
    private PopupWindow mPopupWindow;
    /*判断popupWindow是否显示*/
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The layout is inflated into topContentView first, because the ids looked up below live
        // in that layout and findViewById would return null for them otherwise.
        LayoutInflater.from(this).inflate(R.layout.tt_activity_drama_group, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setRightButton(R.drawable.icon_more);
        topLeftBtn.setOnClickListener(this);
        topRightBtn.setOnClickListener(this);
        setTitle("《我就是你说的那个侠客》");

        dramaGroupView = (GroupManagerGridView) findViewById(R.id.gv_drama_group);
        personSet = (RelativeLayout) findViewById(R.id.rl_person_set);
        groupName = (TextView) findViewById(R.id.tv_group_name);
        groupId = (TextView) findViewById(R.id.tv_goup_id);
        groupCreateName = (TextView) findViewById(R.id.tv_goup_create);
        dramaIntroduce = (TextView) findViewById(R.id.tv_drama_introduce);
        permissionManager = (RelativeLayout) findViewById(R.id.rl_permission_manage);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);

        // The popup content is inflated with no parent, so its size comes only from the
        // WRAP_CONTENT arguments given to the PopupWindow below.
        View contentView = View.inflate(this, R.layout.pop_drama, null);
        TextView report = (TextView) contentView.findViewById(R.id.popSet);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMUIHelper.openReportActivity(DramaGroupActivity.this,"1111","STORY_ID");
            }
        });
        // The last argument makes the popup focusable, and outside touches are enabled below, so a
        // tap outside the shown popup closes it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        /*设置背景*/
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        /*初始化剧团群聊成员列表*/
        dramaGroupAdapter = new DramaGroupAdapter();
        dramaGroupView.setAdapter(dramaGroupAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // A tap on the right button anchors the popup just below topRightBtn while isShow
                // is false, and dismisses it when isShow is true.
                if (!isShow) {
                    mPopupWindow.showAsDropDown(topRightBtn);
                } else {
                    mPopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /*剧团成员网格适配器*/
    private class DramaGroupAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The count is fixed at ten, so positions run from 0 to 9. Position 9 is the
            // add-member cell and every other position is a member cell.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null for every position, so nothing can read member data through it.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view carries its ViewHolder in its tag, so the findViewById calls run
            // only when a cell is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.item_drama_member, null);
                holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user_avatar);
                holder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_drama_avatar);
                holder.memName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.memPos = (TextView) convertView.findViewById(R.id.tv_position);
                holder.addGroup = (ImageView) convertView.findViewById(R.id.iv_add_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            /*点击最后一项进入添加群成员页面*/
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( position == getCount() - 1) {
                        IMUIHelper.openGroupMemberInviteActivity(DramaGroupActivity.this,"1111",null);
                    }
                }
            });
            /*加群事件*/
            if (position == getCount() - 1) {
                holder.avatarLayout.setVisibility(View.GONE);
                holder.addGroup.setVisibility(View.VISIBLE);
                holder.addGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.avatarLayout.setVisibility(View.VISIBLE);
                holder.addGroup.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /*定义ViewHolder类*/
    private class ViewHolder{
        RelativeLayout avatarLayout;
        ImageView avatarImg;
        TextView memName;
        TextView memPos;
        ImageView addGroup;
    }
}
