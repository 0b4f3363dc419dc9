/*
 * List row showing a role's display name and a bottom marker that is visible only when the row is
 * selected. Clicks are delegated to a listener the caller supplies.
 */
package com.im.wdread;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;

import java.util.Map;

public class RoleHolder extends RecyclerView.ViewHolder {

    private TextView hRole;
    private View mBottom;
    protected Handler mHandler = null;

    public RoleHolder(View itemView,Handler handler) {
        super(itemView);
        hRole = (TextView) itemView.findViewById(R.id.tv_item_role);
        mBottom = itemView.findViewById(R.id.iv_item_bg);
        mHandler = handler;
    }

    public void setOnItemClick(View.OnClickListener click) {
        itemView.setOnClickListener(click);
    }

    /**
     * The label is the name mapped to `key` in nameMap. The marker uses INVISIBLE rather than
     * GONE, so row height stays the same.
     */
    public void setData(String key,Map<String,String> nameMap, boolean isSelect) {
        hRole.setText(nameMap.get(key));
        hRole.setSelected(isSelect);
        if (isSelect) {
            mBottom.setVisibility(View.VISIBLE);
        }else {
            mBottom.setVisibility(View.INVISIBLE);
        }
    }

}
