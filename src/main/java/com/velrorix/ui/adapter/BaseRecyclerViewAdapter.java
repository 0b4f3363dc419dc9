/*
 * Base for UltimateRecyclerView adapters. onBindViewHolder handles only normal rows: it turns the
 * adapter position into a data index by removing the optional header, passes that index to the
 * subclass's onBinddViewHolder, and wires the row click to report the same index. Whether a header
 * exists depends only on getCustomHeaderView.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

/**
 * 列表（UltimateRecyclerView）adapter 的基类：子类只绑定数据行，行的点击交给 OnItemClickListener
 */
public abstract class BaseRecyclerViewAdapter extends UltimateViewAdapter<UltimateRecyclerviewViewHolder> {
    protected Context context;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, RecyclerView.ViewHolder holder);
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * position 是数据的下标（不含头部和加载更多）
     */
    public abstract void onBinddViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public void onBindViewHolder(final UltimateRecyclerviewViewHolder holder, int position) {
        // Header, footer and other special rows return here, so only NORMAL rows reach the
        // subclass.
        if (getItemViewType(position) != VIEW_TYPES.NORMAL) {
            return;
        }
        onBinddViewHolder(holder, dataPosition(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time, because rows may have moved since
                // binding. NO_POSITION means the row has been removed or is waiting for layout,
                // and the click is then dropped.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(dataPosition(position), holder);
                }
            }
        });
    }

    /**
     * 设了头部 view 才有头部（setCustomHeaderView(null) 即不要头部）
     */
    @Override
    public boolean hasHeaderView() {
        return getCustomHeaderView() != null;
    }

    private int dataPosition(int adapterPosition) {
        // With a header at adapter position 0, adapter position 3 is data index 2; without a
        // header the two are equal.
        return hasHeaderView() ? adapterPosition - 1 : adapterPosition;
    }

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }
}
