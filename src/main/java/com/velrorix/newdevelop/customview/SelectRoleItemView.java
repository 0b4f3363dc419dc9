/*
 * Shows one career row with a title and two role portraits, and reports taps on them. setRoleData
 * gives the row its list position and data. A tap on the left or right portrait sends that
 * position, with slot 0 or 1, and the same data to the callback. Highlighting is left to the
 * caller through showItemSelect and hideItemSelect, so the selection changes only when the caller
 * acts on the callback.
 */
package com.velrorix.newdevelop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.newdevelop.JsonBean.WorldRoleJsonBean;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleItemView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	private TextView tv_title;
	private SelectRoleItemImage iv_left;
	private SelectRoleItemImage iv_right;

	private List<WorldRoleJsonBean.RolelistsBean.RoledetailBean> listRoles = new ArrayList<>();
	private WorldRoleJsonBean.RolelistsBean roleData;

	public SelectRoleItemCallBack selectRoleItemCallBack;

	/**
	 * -1 means setRoleData has not run yet, and taps are ignored until it does.
	 */
	private int curPosition = -1;

	public SelectRoleItemView(Context context) {
		super(context);
		initView(context);
	}

	public SelectRoleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SelectRoleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context){
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.customview_scene_select_role_item, this, true);
		iv_left = (SelectRoleItemImage) findViewById(R.id.iv_select_role_1);
		iv_right = (SelectRoleItemImage) findViewById(R.id.iv_select_role_2);
		tv_title = (TextView) findViewById(R.id.tv_select_role);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
	}

	public void setRoleData(int curPosition, WorldRoleJsonBean.RolelistsBean roleData){
		this.curPosition = curPosition;
		this.roleData = roleData;
		// With null data the position is still stored, but the views and listRoles keep their old
		// content, so later taps report a null roleData.
		if (roleData != null){
			// getRoledetail must hold at least one entry. The second portrait is loaded only when
			// a second entry exists; otherwise it is cleared.
			listRoles = roleData.getRoledetail();
			tv_title.setText(roleData.getRolecareer());
			iv_left.loadImage(listRoles.get(0).getPortrait());
			if (listRoles.size() > 1){
				iv_right.loadImage(listRoles.get(1).getPortrait());
			} else {
				iv_right.setImageFromResourse(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both callback methods run in order, showItem first, and only when a callback is set.
		if (curPosition != -1){
			switch (v.getId()){
				case R.id.iv_select_role_1:
					if (selectRoleItemCallBack != null){
						selectRoleItemCallBack.showItem(curPosition, 0);

						selectRoleItemCallBack.showItemData(roleData, 0);
					}
					break;
				case R.id.iv_select_role_2:
					if (selectRoleItemCallBack != null){
						selectRoleItemCallBack.showItem(curPosition, 1);

						selectRoleItemCallBack.showItemData(roleData, 1);
					}
					break;
			}
		}
	}

	public void showItemSelect(int item){
		// Any value other than 0 or 1 leaves both tiles unchanged. Each case clears the other
		// tile, so at most one tile is marked.
		switch (item){
			case 0:
				iv_left.setItemSelect(true);
				iv_right.setItemSelect(false);
				break;
			case 1:
				iv_right.setItemSelect(true);
				iv_left.setItemSelect(false);
				break;
		}
	}

	public void hideItemSelect(){
		iv_right.setItemSelect(false);
		iv_left.setItemSelect(false);
	}

	public int getCurPosition(){
		return curPosition;
	}

	public interface SelectRoleItemCallBack {
		void showItem(int inPosition, int itemPosition);
		void showItemData(WorldRoleJsonBean.RolelistsBean roleData, int position);
	}

	public void setSelectRoleItemCallBack(SelectRoleItemCallBack selectRoleItemCallBack) {
		this.selectRoleItemCallBack = selectRoleItemCallBack;
	}
}
