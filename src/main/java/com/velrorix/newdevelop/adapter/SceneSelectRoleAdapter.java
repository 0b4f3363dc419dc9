/*
 * Feeds a grid or list with one SelectRoleItemView per career group from WorldRoleJsonBean. New
 * cells are built in code rather than inflated and get the shared callback once; every bind resets
 * the cell's selection and then gives it the position and the group. Clicks go through the
 * callback, so the adapter keeps no selection state of its own.
 */
package com.velrorix.newdevelop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrorix.R;
import com.velrorix.newdevelop.JsonBean.WorldRoleJsonBean;
import com.velrorix.newdevelop.customview.SelectRoleItemView;

import java.util.List;

/**
 * @Description 实景剧本 = 选择角色：每格是一个职业及其角色头像，点击交给回调
 */
public class SceneSelectRoleAdapter extends BaseAdapter {
    private Context context;
    private List<WorldRoleJsonBean.RolelistsBean> listRoles;
    private SelectRoleItemView.SelectRoleItemCallBack callBack;

    public SceneSelectRoleAdapter(Context context, List<WorldRoleJsonBean.RolelistsBean> listRoles, SelectRoleItemView.SelectRoleItemCallBack callBack) {
        this.context = context;
        this.listRoles = listRoles;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // Needs a non-null list; a null list throws here.
        return listRoles.size();
    }

    @Override
    public Object getItem(int position) {
        return listRoles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the parent only handing back views this adapter made.
        SelectRoleItemView itemView = (SelectRoleItemView) convertView;
        if (itemView == null) {
            // The callback is set only when the cell is created; recycled cells keep the one they
            // already have, which is always the same shared callback.
            itemView = new SelectRoleItemView(context);
            itemView.setId(R.id.customview_select_role_item);
            itemView.setSelectRoleItemCallBack(callBack);
        }
        // Runs on every bind, new or recycled, before the data is set, so a reused cell does not
        // carry the previous group's selection.
        itemView.hideItemSelect();
        itemView.setRoleData(position, listRoles.get(position));
        return itemView;
    }
}
