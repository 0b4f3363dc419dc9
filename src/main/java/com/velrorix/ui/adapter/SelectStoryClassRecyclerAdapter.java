/*
 * Feeds story categories into an UltimateRecyclerView through BaseRecyclerViewAdapter, each row
 * being the platform's one-line item showing a category name. The header hooks return 0 or null,
 * or do nothing. No Context is held, so views take their inflater from the parent.
 */
package com.velrorix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.velrorix.JsonBean.StoryClass;

import java.util.List;

/**
 * The story categories (SelectStoryClassActivity), one name a row.
 */
public class SelectStoryClassRecyclerAdapter extends BaseRecyclerViewAdapter {
    private List<StoryClass.ListEntity> list;

    public SelectStoryClassRecyclerAdapter(List<StoryClass.ListEntity> list) {
        // A null context goes to the base class, which is why onCreateViewHolder takes its
        // inflater from parent.getContext() instead.
        super(null);
        this.list = list;
    }

    /**
     * The cast to TextView is valid because simple_list_item_1, inflated below, has a TextView as
     * its root.
     */
    @Override
    public void onBinddViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(list.get(position).getName());
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        // parent.getContext() is always present during view creation, which makes up for the null
        // context passed to the base class.
        return new UltimateRecyclerviewViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        // The list must not be null, since its size is read directly.
        return list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
