/*
 * Shows a list of troupes in an UltimateRecyclerView: the cover image, loaded through the shared
 * ImageLoader, then the title, the creator with a prefix, the intro and the member count. The list
 * is kept by reference, so the caller changes it and then notifies the adapter. Position mapping
 * and clicks come from BaseRecyclerViewAdapter.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.entity.EnResultFamily;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 剧团列表：封面、团名、团长、简介、人数。列表由调用方持有并刷新
 */
public class FBOAdapter extends BaseRecyclerViewAdapter {
    private List<EnResultFamily.FamilyInfo> familyList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public FBOAdapter(List<EnResultFamily.FamilyInfo> familyList, Context context) {
        super(context);
        this.familyList = familyList;
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        // The options, built with a placeholder drawable from DrawableCache, are created once and
        // reused for every row.
        options = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(2));
    }

    @Override
    public void onBinddViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        // Only holders created by onCreateViewHolder are bound; any other holder is left
        // untouched.
        if (itemHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) itemHolder;
            // position is already a data index, with the header removed by the base class, so it
            // indexes familyList directly.
            EnResultFamily.FamilyInfo family = familyList.get(position);
            imageLoader.displayImage(family.getPortrait(), holder.cover, options);
            holder.title.setText(family.getTitle());
            holder.creator.setText("团长：" + family.getCreatorname());
            holder.intro.setText(family.getIntro());
            holder.number.setText(family.getNumber() + "人");
        }
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_family_list_fbo, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty.
        return familyList == null ? 0 : familyList.size();
    }

    /**
     * Sticky headers are not used: every row shares header id 0 and no header holder is created.
     */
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

    /**
     * Looks up the five child views once per row view, so binding does no view lookups.
     */
    static class ViewHolder extends UltimateRecyclerviewViewHolder {
        RoundImage cover;
        TextView title;
        TextView creator;
        TextView intro;
        TextView number;

        ViewHolder(View view) {
            super(view);
            cover = (RoundImage) view.findViewById(R.id.iv_cover_fbo_adapter);
            title = (TextView) view.findViewById(R.id.tv_title_fbo_adapter);
            creator = (TextView) view.findViewById(R.id.tv_creator_fbo_adapter);
            intro = (TextView) view.findViewById(R.id.tv_intro_fbo_adapter);
            number = (TextView) view.findViewById(R.id.tv_number_fbo_adapter);
        }
    }
}
