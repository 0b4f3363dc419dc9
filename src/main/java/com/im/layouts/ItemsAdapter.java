/*
 * Base list adapter that leaves row building to subclasses. When there is no recycled view,
 * getView inflates the row layout given at construction, then asks makeView for an ItemHolder and
 * passes it to renderView to fill for that position. Both hooks do nothing here, so a subclass
 * overrides them. SlipStatusListener tracks which swipeable row is open in mOpenTarget and redraws
 * the list on each change.
 */
package com.im.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.im.widget.SwipeListLayout;

import java.util.List;

public class ItemsAdapter<T> extends BaseAdapter {

    public static class ItemHolder {
        public View itemParent;
        public View itemIcon;
        public TextView itemName;
        public TextView itemContent;
        public TextView itemUnread;
        public TextView itemRelation;
        public TextView itemTime;
    }

    private Context mContext;
    private List<T> mList;
    /**
     * Id of the swiped-open row, or empty when none is open; it holds at most one id.
     */
    private String mOpenTarget = "";
    private String mUserID;
    private int mItemLayout = 0;

    public ItemsAdapter(Context context, int itemLayout, List<T> l) {
        super();
        mContext = context;
        mList = l;
        mItemLayout = itemLayout;
    }
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View cv = convertView;
        // A layout id of 0 means none was given, so nothing is inflated and the recycled view,
        // possibly null, is used as is.
        if (cv == null && mItemLayout > 0) {
            cv = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
            if (mItemLayout > 0) {
            }

        }

        // Positions outside the list are returned without rendering.
        if (position < getCount()) {
            renderView(position, makeView(cv));
        }

        return cv;
    }
    protected void renderView(final int position, ItemHolder holder) {

    }

    protected ItemHolder makeView(View convertView) {
        return null;
    }

    private ItemsAdapter<T>.SlipStatusListener mSwipedListener = new SlipStatusListener();

    class SlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        public SlipStatusListener() {
        }

        @Override
        public void onStatusChanged(String id, SwipeListLayout.Status status) {
            // Any status other than Open clears the record, so opening another row replaces the id
            // and closing any row empties it.
            if (status == SwipeListLayout.Status.Open) {
                //若打开则记录
                mOpenTarget = id;
            } else {
                mOpenTarget = "";
            }
            notifyDataSetChanged();
        }

        @Override
        public void onStartCloseAnimation() {
        }

        @Override
        public void onStartOpenAnimation() {
        }
    }
}
