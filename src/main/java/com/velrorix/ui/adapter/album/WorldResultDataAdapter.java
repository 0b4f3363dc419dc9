/*
 * Shows a list of story entries in a RecyclerView, one card per HotBean.StorysEntity, and lets the
 * user like a story from the card. onCreateViewHolder inflates the card, and ViewHolder injects
 * its views. onBinddViewHolder fills text, labels, counts and images from the entry at that
 * position, then calls solvePraise to set up the like and comment icons. A click on the like area
 * posts to the server through requestPraise. Only when the server reports success does it flip the
 * icon, the entry's ispraised value and its praise count via solvePraiseNum, so the list and the
 * visible card stay in step.
 */
package com.velrorix.ui.adapter.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HotBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.ui.adapter.BaseRecyclerViewAdapter;
import com.velrorix.ui.customview.CardHeadImage;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.FileUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's list itself, not a copy: addAll and the like callbacks change it in place.
 */
public class WorldResultDataAdapter extends BaseRecyclerViewAdapter {
    private ImageLoader imageLoader;
    private List<HotBean.StorysEntity> storyslist;
    private DisplayImageOptions loaderOptions;
    /**
     * Passed to UMUtils.solveStoryTypeMarked on card clicks; it stays null when one of the
     * constructors without a type is used.
     */
    private String type;
    private boolean isSearchPass = false;
    /**
     * Supplies the Matcher used to mask parts of titles and intros before display.
     */
    private FileUtil mFilterHelper = new FileUtil();

    public WorldResultDataAdapter(Context context, List<HotBean.StorysEntity> datas) {
        super(context);
        this.storyslist = datas;

        initImageLoader();
    }

    public WorldResultDataAdapter(Context context, List<HotBean.StorysEntity> datas, String type) {
        super(context);
        this.storyslist = datas;
        this.type = type;

        initImageLoader();
    }

    public WorldResultDataAdapter(Context context, List<HotBean.StorysEntity> datas, boolean isSearchPass) {
        super(context);
        this.storyslist = datas;
        this.isSearchPass = isSearchPass;

        initImageLoader();
    }

    /**
     * Every constructor calls this, so imageLoader and loaderOptions are set before any bind.
     * Drawable 3 from DrawableCache becomes the options' drawable.
     */
    private void initImageLoader() {
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        Drawable drawable = DrawableCache.getInstance(context.getApplicationContext()).getDrawable(3);
        loaderOptions = ImageLoaderUtil.getOptions(drawable);
    }

    /**
     * Appends to the shared list and ignores null input. It does not notify the view, so the
     * caller must refresh the list after adding.
     */
    public void addAll(List <HotBean.StorysEntity> datas ){
        if(datas != null && storyslist != null){
            storyslist.addAll(datas);
        }
    }

    public List<HotBean.StorysEntity> getData() {
        return storyslist;
    }

    /**
     * Uses the position as the id, so ids shift whenever entries are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBinddViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        if (itemHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) itemHolder;
            // The top section of the card is always hidden for this list.
            holder.rlRecommandTop.setVisibility(View.GONE);

            HotBean.StorysEntity itemData = storyslist.get(position);
            if (!TextUtils.isEmpty(itemData.getStoryimg())) {
                holder.imgBgHot.setVisibility(View.VISIBLE);
                // The suffix is appended to the image URL before loading. With no image, the view
                // is set to GONE so the card collapses instead of leaving an empty frame.
                imageLoader.displayImage(itemData.getStoryimg() + "!/both/300x180", holder.imgBgHot, loaderOptions);
            } else {
                holder.imgBgHot.setVisibility(View.GONE);
            }
            // Runs before the rest of the bind so the icons are reset on a recycled holder before
            // the new entry's state is applied.
            solvePraise(holder, position);

            holder.imgIconHot.loadImage(itemData.getCreatorportrait());
            // Type "1" captions the card with the creator name plus one suffix, and any other type
            // uses a second suffix.
            if (itemData.getType().equals("1")) {
                holder.tvNameHot.setText(itemData.getCreatorname() + "的自戏");
                holder.tvLable.setVisibility(View.INVISIBLE);
            } else {
                holder.tvNameHot.setText(itemData.getCreatorname() + "的剧");
                holder.tvLable.setVisibility(View.VISIBLE);
            }

            String categrory = itemData.getCategory();
            // All three labels are hidden first, because a recycled holder may still show labels
            // from an earlier entry. Only the labels needed below are shown again.
            holder.tvLable.setVisibility(View.GONE);
            holder.tvLable1.setVisibility(View.GONE);
            holder.tvLable2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(categrory)) {
                holder.tvLable.setVisibility(View.VISIBLE);
                if (categrory.contains(",")) {
                    holder.tvLable1.setVisibility(View.VISIBLE);
                    String[] labels = categrory.split(",");
                    if (labels != null) {
                        // The split fills the labels from the right. "a,b,c" puts a in tvLable2, b
                        // in tvLable1 and c in tvLable. "a,b" puts a in tvLable1 and b in tvLable.
                        // Any other count shows the raw category string in tvLable.
                        if (labels.length == 3) {
                            holder.tvLable2.setVisibility(View.VISIBLE);
                            holder.tvLable2.setText(labels[0]);
                            holder.tvLable1.setText(labels[1]);
                            holder.tvLable.setText(labels[2]);
                        } else if (labels.length == 2) {
                            holder.tvLable1.setText(labels[0]);
                            holder.tvLable.setText(labels[1]);
                        } else {
                            holder.tvLable.setText(categrory);
                        }
                    }
                } else {
                    holder.tvLable.setText(categrory);
                }
            }

            String filterString = itemData.getTitle();
            // getFilterContent gives a Matcher when the text has content to filter, or null.
            // replaceAll then swaps each match for "**".
            Matcher matcher = mFilterHelper.getFilterContent(filterString);
            if (matcher != null) {
                holder.tvTitleHot.setText(matcher.replaceAll("**"));
            } else {
                holder.tvTitleHot.setText(filterString);
            }

            filterString = itemData.getIntro();
            matcher = mFilterHelper.getFilterContent(filterString);
            if (matcher != null) {
                holder.tvInfoHot.setText(matcher.replaceAll("**"));
            } else {
                holder.tvInfoHot.setText(filterString);
            }

            //time
            if (!TextUtils.isEmpty(itemData.getUpdatetime())) {
                holder.tvTimeHot.setText(DateUtil.getDateWithOutYear(Integer.parseInt(itemData.getUpdatetime())));
            } else {
                holder.tvTimeHot.setText(DateUtil.getDateWithOutYear(Integer.parseInt(itemData.getCreatetime())));
            }
            //wordcount
            float numWord = Float.parseFloat(itemData.getWordcounts());
            // Counts of 10000 or more are shown in units of ten thousand with one decimal: 25300
            // gives 2.53 and shows "2.5" plus the unit. 9999 is shown as the whole number 9999.
            if (numWord >= 10000) {
                float n = numWord / 10000;
                holder.tvNumOfWordsHot.setText("字数：" + String.format("%.1f", n) + "万");
            } else {
                holder.tvNumOfWordsHot.setText("字数：" + (int) numWord);
            }
            //praisenum
            holder.tvTopicFaveNum.setText(itemData.getPraisenum());
            //comment_nums
            String commentCounts = getCommentConunts(itemData.getCommentnum());
            holder.tvTopicCommentNum.setText(commentCounts);

            // The entry is stored as the tag, so the shared click listeners can read the current
            // item without keeping a per-position listener.
            holder.rlWorldItem.setTag(itemData);
            holder.rlWorldItem.setOnClickListener(mCardClick);
            holder.imgIconHot.setTag(itemData);
            holder.imgIconHot.setOnClickListener(mIconClick);
        }

    }



    /**
     * One listener serves every card and picks the screen by type. Type "2" goes to
     * YXAuthPlayManager with the story id and title. Type "1" records a click event and opens
     * ZiXiDetailsActivity. Any other type records a different event and opens the story detail.
     */
    private View.OnClickListener mCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                HotBean.StorysEntity storysEntity = (HotBean.StorysEntity) v.getTag();
                if (storysEntity.getType().equals("2")) {
                    YXAuthPlayManager.instance().enterAuthPlay(context,storysEntity.getStoryid()+"",storysEntity.getTitle());
                }else if (storysEntity.getType().equals("1")){
                    // Casts the context to Activity, so the adapter must be built with an Activity
                    // context.
                    UMUtils.markClickEvent((Activity)context, "3_readme_film");
                    UMUtils.solveStoryTypeMarked(context, false, type);
                    ZiXiDetailsActivity.openSelf(context, storysEntity.getStoryid(), storysEntity.getCreatorid());
                }else {
                    UMUtils.markClickEvent((Activity)context, "3_film");
                    UMUtils.solveStoryTypeMarked(context, true, type);
                    IMUIHelper.openStoryDetail(context, storysEntity.getStoryid());
                }
            }
        }
    };

    /**
     * Opens the creator's profile for the entry tagged on the head image.
     */
    private View.OnClickListener mIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                HotBean.StorysEntity storysEntity = (HotBean.StorysEntity) v.getTag();
                IMUIHelper.openUserInfo(context, storysEntity.getCreatorid());
            }
        }
    };

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with no parent leaves the root's layout params unset.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_new_adapter, null);
        v.setBackgroundColor(context.getResources().getColor(R.color.color_backgroud_bar));
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public int getAdapterItemCount() {
        // Returns zero for a null or empty list, so the adapter can be used before data arrives.
        return storyslist != null && !storyslist.isEmpty() ? storyslist.size() : 0;
    }

    /**
     * Headers are unused here: each header id is 0 and no header holder is created.
     */
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parentViewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

    }

    /**
     * Fields are filled by ButterKnife.inject from the annotated ids when the holder is created.
     */
    static class ViewHolder extends UltimateRecyclerviewViewHolder {

        @InjectView(R.id.tv_recommand_world_item)
        TextView recommandTitle;
        @InjectView(R.id.tv_more_viewhead_recommand)
        TextView recommandMore;
        @InjectView(R.id.rel_top_world_item)
        View rlRecommandTop;
        @InjectView(R.id.rl_world_item)
        RelativeLayout rlWorldItem;
        @InjectView(R.id.img_bg_hot)
        ImageView imgBgHot;
        @InjectView(R.id.tv_title_hot)
        TextView tvTitleHot;
        @InjectView(R.id.tv_info_hot)
        TextView tvInfoHot;
        @InjectView(R.id.tv_time_hot)
        TextView tvTimeHot;
        @InjectView(R.id.tv_num_of_words_hot)
        TextView tvNumOfWordsHot;
        @InjectView(R.id.tv_topic_fave_num)
        TextView tvTopicFaveNum;
        @InjectView(R.id.img_comment_hot)
        ImageView imgCommentHot;
        @InjectView(R.id.tv_topic_comment_num)
        TextView tvTopicCommentNum;
        @InjectView(R.id.hot_user_head_img)
        CardHeadImage imgIconHot;
        @InjectView(R.id.tv_name_hot)
        TextView tvNameHot;
        @InjectView(R.id.ll_topic_fave)
        View llFavor;
        @InjectView(R.id.ll_topic_comment)
        View llComment;
        @InjectView(R.id.iv_topic_fave)
        ImageView iv_topic_fave;
        @InjectView(R.id.tv_label_recommand_adapter)
        TextView tvLable;
        @InjectView(R.id.tv_label_recommand_1)
        TextView tvLable1;
        @InjectView(R.id.tv_label_recommand_2)
        TextView tvLable2;
        ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }


    /**
     * Clears both icon states first so recycled holders start clean. It then applies the entry's
     * state and stores the position in the like and comment tags.
     */
    private void solvePraise(final ViewHolder holder, final int position) {

        final HotBean.StorysEntity itemData = storyslist.get(position);
        holder.iv_topic_fave.setSelected(false);
        holder.imgCommentHot.setSelected(false);
        holder.llFavor.setTag(position);
        holder.llComment.setTag(position);

        if (itemData != null) {
            // Type "2" entries hide the like area with INVISIBLE, which keeps its space in the
            // row. The like icon is only shown as selected when ispraised is "1".
            if (TextUtils.equals(itemData.getType(),"2")) {
                holder.llFavor.setVisibility(View.INVISIBLE);
            }else {
                holder.llFavor.setVisibility(View.VISIBLE);
                if (itemData.getIspraised().equals("1")) {
                    holder.iv_topic_fave.setSelected(true);
                } else {
                    holder.iv_topic_fave.setSelected(false);
                }
            }

            if (TextUtils.equals(itemData.getIscomment(), "1")) {
                holder.imgCommentHot.setSelected(true);
            } else {
                holder.imgCommentHot.setSelected(false);
            }
        }

        // A new listener is attached on every bind and replaces the one from the holder's previous
        // entry.
        holder.llFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position from the tag, so the click acts on whichever entry was bound
                // last.
                int _position = (Integer) v.getTag();
                HotBean.StorysEntity itemData = storyslist.get(_position);
                // Toggles the current state: ispraised "1" sends behavior "0" (unlike), and
                // anything else sends "1" (like).
                String behavior = "1".equals(itemData.getIspraised()) ? "0" : "1";
                requestPraise(itemData.getStoryid(), behavior, holder, _position);
            }
        });
    }

    /**
     * Posts uid, storyid and behavior asynchronously. The UI changes only inside the callback,
     * after the server replies.
     */
    private void requestPraise(String storyid, final String behavior, final ViewHolder holder, final int position) {

        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        requestParams.addParams("uid", LoginManager.getInstance().getLoginUid(context));
        requestParams.addParams("storyid", storyid);
        requestParams.addParams("behavior", behavior + "");
        OkHttpClientManager.postAsy("http://api.service.example:10001/PraiseStory", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String content) {
                try {
                    JSONObject ret = new JSONObject(content);
                    String result = ret.getString("result");
                    // Only a result of "1" updates the icon, the entry's ispraised value and the
                    // count. An error response, another result or unparsable JSON leaves the card
                    // unchanged.
                    if ("1".equals(result)) {
                        if (behavior.equals("0")) {
                            if (holder != null) {
                                holder.iv_topic_fave.setSelected(false);
                                // Writes back to the list so the state survives rebinding and the
                                // next click toggles the right way.
                                WorldResultDataAdapter.this.storyslist.get(position).setIspraised("0");
                                solvePraiseNum(holder, position, false);
                            }
                        } else {
                            if (holder != null) {
                                holder.iv_topic_fave.setSelected(true);
                                WorldResultDataAdapter.this.storyslist.get(position).setIspraised("1");
                                solvePraiseNum(holder, position, true);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Updates the stored praise count and the visible number together. For example, "5" becomes 6
     * on a like, and "0" stays 0 on an unlike. A parse failure is swallowed, so neither value
     * changes.
     */
    private void solvePraiseNum(ViewHolder holder, int position, boolean behavior) {
        try {
            String prasises = WorldResultDataAdapter.this.storyslist.get(position).getPraisenum();


            int praisesInt = Integer.valueOf(prasises);
            if (!TextUtils.isEmpty(prasises)) {
                if (behavior) {
                    praisesInt += 1;
                } else {
                    if (praisesInt > 0) {
                        praisesInt -= 1;
                    }
                }

                WorldResultDataAdapter.this.storyslist.get(position).setPraisenum(praisesInt + "");

                holder.tvTopicFaveNum.setText(praisesInt + "");
            }
        } catch (Exception e) {

        }
    }

    /**
     * "12345" gives 1.2345, which returns "1.2" plus the unit. "500" is returned unchanged, and a
     * non-numeric value like "abc" is also returned as is.
     */
    private String getCommentConunts(String nums) {

        try {
            float numWord = Float.parseFloat(nums);
            if (numWord >= 10000) {
                float n = numWord / 10000;
                return String.format("%.1f", n) + "万";
            } else {
                return nums;
            }
        } catch (Exception e) {
            return nums;
        }
    }
}
