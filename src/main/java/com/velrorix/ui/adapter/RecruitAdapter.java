/*
 * Feeds recruiting posters into an UltimateRecyclerView through BaseRecyclerViewAdapter, each cell
 * being the platform's one-line item showing a poster title. The header hooks are stubs that
 * return 0 or null. showCoustomLoadMoreView hides the load-more footer or puts it back, and it
 * keeps the detached footer in loadMoreView so that it can be restored later.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.velrorix.JsonBean.RecommendStorysResult;

import java.util.List;

/**
 * The recruiting posters (RecruitFragment), one story title a cell.
 */
public class RecruitAdapter extends BaseRecyclerViewAdapter {
    private List<RecommendStorysResult.PosterlistEntity> list;
    /**
     * Holds the footer while it is detached, because after setCustomLoadMoreView(null) the base
     * adapter no longer refers to it.
     */
    private View loadMoreView;

    public RecruitAdapter(Context context, List<RecommendStorysResult.PosterlistEntity> list) {
        super(context);
        this.list = list;
    }

    /**
     * false takes the load-more foot away (no more posters), true puts it back.
     */
    public void showCoustomLoadMoreView(boolean show) {
        // The footer is saved only while one is attached, so a second call with false does not
        // overwrite the saved view with null. For example, the sequence false, false, true still
        // restores the footer saved by the first call.
        if (getCustomLoadMoreView() != null) {
            loadMoreView = getCustomLoadMoreView();
        }
        // If true comes before any footer was ever saved, loadMoreView is null and the footer
        // stays off.
        setCustomLoadMoreView(show ? loadMoreView : null);
    }

    /**
     * The cast to TextView is valid because onCreateViewHolder inflates simple_list_item_1, whose
     * root view is a TextView.
     */
    @Override
    public void onBinddViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(list.get(position).getTitle());
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        // context is the one handed to the base class in the constructor. attachToRoot is false so
        // that the parent's layout params apply without adding the view, as RecyclerView requires.
        return new UltimateRecyclerviewViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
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
