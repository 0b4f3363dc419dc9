/*
 * Shows a novel's entries one at a time in a vertical list and reveals the next entry each time
 * the tap area is pressed. setData copies the entries and resets the reveal counter, and the
 * adapter reports only `count` items, so rows appear progressively. The tap handler, the adapter
 * and setData share `count` and mListData. The close button hands control to the base class's
 * finish.
 */
package com.im.wdread;

import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrorix.R;

import java.util.ArrayList;
import java.util.List;

public class NovelReadFragment extends BaseFragment {

    private ArrayList<WdEntity> mListData = new ArrayList<WdEntity>();

    /**
     * A null argument is ignored and the previous entries stay; otherwise the list is replaced and
     * `count` goes back to 1, so only the first entry is visible. The adapter is not notified
     * here.
     */
    public void setData(List<WdEntity> data) {
        if (data!=null) {
            count = 1;
            mListData.clear();
            mListData.addAll(data);
        }
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so it gets no layout params from a container.
        mMain = inflater.inflate(R.layout.layout_wd_read,null);
        mMain.findViewById(R.id.iv_wd_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (RecyclerView) mMain.findViewById(R.id.rv_read_list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.addItemDecoration(new  RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first row gets 15dp of top spacing and every other row 10dp, converted from
                // dp to pixels with the current display metrics.
                outRect.left = 0;
                outRect.bottom = 0;
                outRect.right = 0;
                if (parent.getChildAdapterPosition(view)==0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                }else {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                }
            }
        });
        mListView.setAdapter(new ReadAdapter());

        // Each tap reveals the next entry of the text
        mMain.findViewById(R.id.tv_read_tap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `count` stops at the number of entries. With 3 entries it goes 1 to 2 to 3, and
                // further taps do nothing.
                if (count<mListData.size()) {
                    count++;
                    // The revealed row's index is `count - 1`, so after `count` becomes 2 the row
                    // at index 1 is inserted.
                    mListView.getAdapter().notifyItemInserted(count - 1);
                    mListView.smoothScrollToPosition(count);
                }
            }
        });
    }

    class ReadHolder extends RecyclerView.ViewHolder {
        public TextView hRole;
        public TextView hContent;

        public ReadHolder(View itemView) {
            super(itemView);
            hRole = (TextView) itemView.findViewById(R.id.tv_read_role);
            hContent = (TextView) itemView.findViewById(R.id.tv_read_content);
        }
    }

    /**
     * Number of entries currently revealed. It starts at 1 so the first entry shows as soon as
     * data is present.
     */
    private int count = 1;

    private class ReadAdapter extends RecyclerView.Adapter<ReadHolder> {


        @Override
        public ReadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ReadHolder holder = new ReadHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_read, parent, false));
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(ReadHolder holder, int position) {
            // Guards against binding a position that has no entry in mListData.
            if (position<mListData.size()) {
                WdEntity data = mListData.get(position);
                holder.hRole.setText(data.role_id);
                holder.hContent.setText(data.content);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ReadHolder holder) {
            super.onViewDetachedFromWindow(holder);

        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing even though `count` is at least 1. Otherwise the visible
            // row count is `count`, not the full list size.
            return mListData!=null&&!mListData.isEmpty()?count:0;
        }

    }

    private RecyclerView mListView;
}
