/*
 * Shows the heads of the users in a grid, each cell a square ImageView built in code with no
 * layout file. The cells are 40dp wide and center-cropped. IMUIHelper loads each portrait and is
 * also passed default_head_img. The list is kept by reference and must not be null.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrorix.JsonBean.TopicDetailResult;
import com.velrorix.R;
import com.velrorix.utils.IMUIHelper;

import java.util.List;

/**
 * The heads of the users who commented on a topic (TopicContent), one a grid cell.
 */
public class TopicUserAdapter extends BaseAdapter {
    private Context context;
    private List<TopicDetailResult.TopicdetailEntity.UserlistEntity> list;

    public TopicUserAdapter(Context context, List<TopicDetailResult.TopicdetailEntity.UserlistEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView head = (ImageView) convertView;
        if (head == null) {
            // Converts 40dp to pixels with the display density, truncating the result. At density
            // 2.0 a cell is 80 pixels, and at 2.625 it is 105.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            head = new ImageView(context);
            // Cells use AbsListView.LayoutParams, the type the parent grid expects for its
            // children.
            head.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Center crop fills the square cell whatever the portrait's aspect ratio.
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The load runs for recycled cells as well, so a reused head is pointed at the new user's
        // portrait.
        IMUIHelper.displayImage(head, list.get(position).getPortrait(), R.drawable.default_head_img, 0);
        return head;
    }
}
