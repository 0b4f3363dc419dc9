/*
 * Backs a ListView of selected stories. getView inflates or reuses a row and binds it to the
 * StorysEntity at that position, with the section header handled by solveShowData and the like and
 * comment icons by solvePraise. Header entries come from list_recommand, set through setTypeData,
 * and each one names the row position that gets a header. Tapping the like area posts a toggle
 * request through requestPraise, whose async callback updates both the entity in list and the row
 * through solvePraiseNum. Card and avatar taps read the entity stored as the view's tag and open a
 * screen chosen by the story's type string.
 */
package com.velrorix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.RecommandJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.ui.customview.CardHeadImage;
import com.velrorix.ui.fragment.story.SelectionFragment;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.FileUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选界面的 listview adapter
 */
public class SelectionAdapter extends BaseAdapter {
    /**
     * Inflates rows, reads resources and starts every screen opened from a click. The default
     * branch of mCardClick casts it to Activity, so it must be an Activity when such a story is
     * tapped.
     */
    private Context context;
    /**
     * getFilterContent returns a Matcher over the text, or null. getView replaces every match with
     * "**" and shows the text unchanged when the result is null.
     */
    private FileUtil mFilterHelper;
    private ImageLoader imageLoader;
    private DisplayImageOptions loaderOptions;
    /**
     * The rows shown. The constructor stores the caller's list itself, so getCount, getItem and
     * getView index it directly, and the praise callbacks write back into its entities.
     */
    private List<RecommandJsonBean.SelectedcontentsEntity.StorysEntity> list = new ArrayList<RecommandJsonBean.SelectedcontentsEntity.StorysEntity>();
    /**
     * Each entry gives a row position and a header title. The list starts empty, so no row shows a
     * header until setTypeData supplies entries.
     */
    private List<SelectionFragment.RecommandEntity> list_recommand = new ArrayList<SelectionFragment.RecommandEntity>();

    /**
     * Kept as the row's tag so that a reused row skips the id lookups. Its fields are filled by
     * the generated injector through ButterKnife.inject.
     */
    class ViewHolder {
        @InjectView(R.id.tv_recommand_world_item)
        TextView recommandTitle;
        @InjectView(R.id.tv_more_viewhead_recommand)
        TextView recommandMore; //  查看更多
        @InjectView(R.id.rel_top_world_item)
        View rlRecommandTop;  // 开放剧、推荐标题等
        @InjectView(R.id.rl_world_item)
        RelativeLayout rlWorldItem;

        @InjectView(R.id.img_bg_hot)
        RoundImage imgBgHot;
        @InjectView(R.id.tv_title_hot)
        TextView tvTitleHot;
        @InjectView(R.id.tv_info_hot)
        TextView tvInfoHot;
        @InjectView(R.id.tv_time_hot)
        TextView tvTimeHot;
        @InjectView(R.id.tv_num_of_words_hot)
        TextView tvNumOfWordsHot;
        @InjectView(R.id.iv_writewords_recommand_adapter)
        View ivNumOfWordsHot;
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
        @InjectView(R.id.tv_label_recommand_adapter)
        TextView tvLable;
        @InjectView(R.id.tv_label_recommand_1)
        TextView tvLable1;
        @InjectView(R.id.tv_label_recommand_2)
        TextView tvLable2;

        @InjectView(R.id.iv_topic_fave)
        ImageView iv_topic_fave; // 点赞
        @InjectView(R.id.ll_topic_fave)
        View llFavor; // 点赞的点开区域
        @InjectView(R.id.ll_topic_comment)
        View llComment; // 评论的点开区域

        ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }

    /**
     * list must not be null, because getCount calls size on it directly.
     */
    public SelectionAdapter(Context context, List<RecommandJsonBean.SelectedcontentsEntity.StorysEntity> list) {
        mFilterHelper = new FileUtil();
        this.list = list;
        this.context = context;
        initImageLoader();
    }

    /**
     * Uses the shared loader from ImageLoaderUtil, with options built around a drawable taken from
     * DrawableCache through the application context.
     */
    private void initImageLoader() {
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        loaderOptions = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context.getApplicationContext()).getDrawable(3));
    }

    /**
     * 接收 类型数据
     *
     * @param list_recommand
     */
    public void setTypeData(List<SelectionFragment.RecommandEntity> list_recommand) {
        // Only replaces the reference and refreshes nothing, so the new headers appear when
        // getView next binds rows.
        this.list_recommand = list_recommand;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated without a parent and gets its holder as tag. Its background colour
        // is set only here, so reused rows keep that colour and just read the holder back.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_new_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_font_info));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommandJsonBean.SelectedcontentsEntity.StorysEntity storysEntity = list.get(position);
        // solveShowData and solvePraise first reset the header and like views, which a reused row
        // may carry over from another story, then set them for this position.
        solveShowData(holder,position);
        solvePraise(holder, position);
        // An empty image hides imgBgHot so that a reused row does not keep the previous picture.
        // URLs on one image host get a size suffix before loading, e.g. "x.jpg" becomes
        // "x.jpg!/both/300x180".
        if (!TextUtils.isEmpty(storysEntity.getStoryimg())) {
            holder.imgBgHot.setVisibility(View.VISIBLE);
            String url = storysEntity.getStoryimg();
            if (url.contains("cosimage.b0.upaiyun.com")) {
                url = url + "!/both/300x180";
            }
            imageLoader.displayImage(url, holder.imgBgHot, loaderOptions);
        }else {
            holder.imgBgHot.setVisibility(View.GONE);
        }
        holder.imgIconHot.loadImage(storysEntity.getCreatorportrait());

        // Type "1" shows the creator's name followed by 的自戏, type "2" shows a fixed name, and any
        // other type shows the creator's name followed by 的剧. getType must not return null, since
        // equals is called on its result.
        if (storysEntity.getType().equals("1")) {
            holder.tvNameHot.setText(storysEntity.getCreatorname() + "的自戏");
            holder.tvLable.setVisibility(View.INVISIBLE);
        } else {
            if (storysEntity.getType().equals("2")) {
                holder.tvNameHot.setText("戏君的剧");
            } else {
                holder.tvNameHot.setText(storysEntity.getCreatorname() + "的剧");
            }
            holder.tvLable.setVisibility(View.VISIBLE);
        }

        // 处理标签
        String categrory = storysEntity.getCategory();
        // All three labels are hidden first, then filled from right to left by the category's
        // parts. "a,b,c" puts a in tvLable2, b in tvLable1 and c in tvLable, while "a,b" fills
        // only tvLable1 and tvLable. Any other part count puts the whole string in tvLable. split
        // drops trailing empty parts, so "a," gives one part and shows "a,".
        holder.tvLable.setVisibility(View.GONE);
        holder.tvLable1.setVisibility(View.GONE);
        holder.tvLable2.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(categrory)) {
            holder.tvLable.setVisibility(View.VISIBLE);
            if (categrory.contains(",")) {
                holder.tvLable1.setVisibility(View.VISIBLE);
                String[] labels = categrory.split(",");
                if (labels != null) {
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


        // The title and then the intro pass through the filter, and each matched run becomes "**"
        // whatever its length.
        String filterString = storysEntity.getTitle();
        Matcher matcher = mFilterHelper.getFilterContent(filterString);
        if (matcher != null) {
            holder.tvTitleHot.setText(matcher.replaceAll("**"));
        } else {
            holder.tvTitleHot.setText(filterString);
        }

        filterString = storysEntity.getIntro();
        matcher = mFilterHelper.getFilterContent(filterString);
        if (matcher != null) {
            holder.tvInfoHot.setText(matcher.replaceAll("**"));
        } else {
            holder.tvInfoHot.setText(filterString);
        }

        // updatetime is preferred over createtime. The chosen value must parse as an int, or
        // parseInt throws and the row is not bound.
        if (!TextUtils.isEmpty(storysEntity.getUpdatetime())) {
            holder.tvTimeHot.setText(DateUtil.getDateWithOutYear(Integer.parseInt(storysEntity.getUpdatetime())));
        } else if (!TextUtils.isEmpty(storysEntity.getCreatetime())) {
            holder.tvTimeHot.setText(DateUtil.getDateWithOutYear(Integer.parseInt(storysEntity.getCreatetime())));
        }

        // Counts of 10000 and up are shown in units of 万 to one decimal: "12345" gives 1.2345,
        // which shows as 字数：1.2万. Smaller counts are truncated to an integer, so "850.7" shows
        // 字数：850. A non-numeric count throws from parseFloat.
        if (TextUtils.isEmpty(storysEntity.getWordcounts())) {
            holder.tvNumOfWordsHot.setVisibility(View.INVISIBLE);
            holder.ivNumOfWordsHot.setVisibility(View.INVISIBLE);
        } else {
            holder.tvNumOfWordsHot.setVisibility(View.VISIBLE);
            holder.ivNumOfWordsHot.setVisibility(View.VISIBLE);
            float numWord = Float.parseFloat(storysEntity.getWordcounts());
            if (numWord >= 10000) {
                float n = numWord / 10000;
                holder.tvNumOfWordsHot.setText("字数：" + String.format("%.1f", n) + "万");
            } else {
                holder.tvNumOfWordsHot.setText("字数：" + (int) numWord);
            }
        }


        if (!TextUtils.isEmpty(storysEntity.getPraisenum())) {
            holder.tvTopicFaveNum.setText(storysEntity.getPraisenum());
        }

        // getCommentConunts returns the input unchanged for small or unparsable counts, and an
        // abbreviated form from 10000 upward.
        String commentCounts = getCommentConunts(storysEntity.getCommentnum());
        holder.tvTopicCommentNum.setText(commentCounts);

        // The entity is stored as the tag because mCardClick and mIconClick are single listeners
        // shared by all rows, and they read the story from the clicked view.
        holder.rlWorldItem.setTag(storysEntity);
        holder.rlWorldItem.setOnClickListener(mCardClick);

        holder.imgIconHot.setTag(storysEntity);
        holder.imgIconHot.setOnClickListener(mIconClick);

        return convertView;
    }

    /**
     * 处理显示出现
     * 1、开放剧
     * 2、类型提示标识
     * 3、是否显示点赞
     *
     * @param holder
     * @param position
     */
    private void solveShowData(final ViewHolder holder, final int position) {
        // Every bind starts from the no-header state, with the like views shown and unselected,
        // because the row may earlier have been used at a header position.
        holder.rlRecommandTop.setVisibility(View.GONE);
        holder.recommandMore.setVisibility(View.GONE);
        holder.iv_topic_fave.setVisibility(View.VISIBLE);
        holder.tvTopicFaveNum.setVisibility(View.VISIBLE);
        holder.iv_topic_fave.setSelected(false);
        // 根据不同情况隐藏点赞

        for (int i = 0; i < list_recommand.size(); i++) {
            if (position == list_recommand.get(i).getPosition()) {
                holder.rlRecommandTop.setVisibility(View.VISIBLE);
                holder.recommandTitle.setText(list_recommand.get(i).getTitle());
                if (list.get(position).getType().equals("3")) {  //推荐
                    holder.recommandTitle.setBackgroundResource(R.drawable.bg_suggest_story);
                    holder.iv_topic_fave.setVisibility(View.GONE);
                    holder.tvTopicFaveNum.setVisibility(View.GONE);
                    holder.tvNumOfWordsHot.setVisibility(View.INVISIBLE);
                    holder.ivNumOfWordsHot.setVisibility(View.INVISIBLE);
                } else if (list.get(position).getType().equals("2")) {    //公开剧
                    holder.rlRecommandTop.setVisibility(View.VISIBLE);
                    holder.recommandMore.setVisibility(View.GONE);
                    holder.recommandTitle.setText(list_recommand.get(i).getTitle().replace("官方剧", "公开剧"));
                    holder.recommandTitle.setBackgroundResource(R.drawable.bg_suggest_open);
                    holder.iv_topic_fave.setVisibility(View.GONE);
                    holder.tvTopicFaveNum.setVisibility(View.GONE);
                } else if (list.get(position).getType().equals("0")) {     //派发
                    holder.recommandTitle.setBackgroundResource(R.drawable.bg_suggest_drama);
                } else if (list.get(position).getType().equals("1")) {   //自戏库
                    holder.recommandTitle.setBackgroundResource(R.drawable.bg_suggest_story);
                }
                break;
            }
        }
    }

    // 显示点赞的相关
    private void solvePraise(final ViewHolder holder, int position) {
        // The position is put on both tap areas so that the listener reads, at click time, the row
        // the view currently belongs to. A "1" in ispraised or iscomment marks the like or comment
        // icon as selected.
        RecommandJsonBean.SelectedcontentsEntity.StorysEntity storysEntity = list.get(position);
        holder.llFavor.setTag(position);
        holder.llComment.setTag(position);
        holder.imgCommentHot.setSelected(false);
        if (storysEntity != null) {
            if (storysEntity.getIspraised().equals("1")) {
                holder.iv_topic_fave.setSelected(true);
            } else {
                holder.iv_topic_fave.setSelected(false);
            }

            if (storysEntity.getIscomment().equals("1")) {
                holder.imgCommentHot.setSelected(true);
            } else {
                holder.imgCommentHot.setSelected(false);
            }
        }

        // 点赞区域
        holder.llFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int _position = (Integer) v.getTag();
                RecommandJsonBean.SelectedcontentsEntity.StorysEntity storysEntity = list.get(_position);
                // The request asks for the opposite of the current flag: a praised story ("1")
                // sends behavior "0", and anything else sends "1".
                String behavior = "1".equals(storysEntity.getIspraised()) ? "0" : "1";

                requestPraise(storysEntity.getStoryid(), behavior, holder, _position);
            }
        });
    }

    // 点赞的行为请求
    private void requestPraise(String storyid, final String behavior, final ViewHolder holder, final int position) {
        // Posts uid, storyid and behavior asynchronously. The view and entity change only after
        // the server answers.
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(context));
        params.addParams("storyid", storyid);
        params.addParams("behavior", "" + behavior);

        OkHttpClientManager.postAsy("http://api.service.example:10001/PraiseStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Only a JSON result of "1" counts as success. Any other result, malformed
                    // JSON and onError all leave the flag, icon and count as they were.
                    if ("1".equals(result)) {
                        // 请求成功
                        if (behavior.equals("0")) {
                            if (holder != null) {
                                holder.iv_topic_fave.setSelected(false);
                                // Updates the entity's flag along with the icon, so later binds
                                // and the next tap see the new state.
                                list.get(position).setIspraised("0");
                                solvePraiseNum(holder, position, false); // 移除
                            }
                        } else {
                            if (holder != null) {
                                holder.iv_topic_fave.setSelected(true);
                                list.get(position).setIspraised("1");
                                solvePraiseNum(holder, position, true);
                            }
                        }
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    // 处理点赞数的展示
    private void solvePraiseNum(ViewHolder holder, int position, boolean isAdd) {
        // Adds or removes one like and writes the count back to both the entity and
        // tvTopicFaveNum. "5" with isAdd becomes "6", and removing from "0" keeps "0". A count
        // that does not parse as an int throws inside the try, so nothing changes.
        try {
            String num = list.get(position).getPraisenum();
            int praiseNum = Integer.valueOf(num);
            if (!TextUtils.isEmpty(num)) {
                if (isAdd) {
                    praiseNum += 1;
                } else if (praiseNum > 0) {
                    praiseNum -= 1;
                }
                list.get(position).setPraisenum(praiseNum + "");
                holder.tvTopicFaveNum.setText(praiseNum + "");
            }
        } catch (Exception e) {

        }
    }

    private void addToGroup(String otheruid) {
    }

    /**
     * Counts from 10000 upward become one decimal of 万, e.g. "25000" gives 2.5万. Smaller values
     * are returned unchanged. Unparsable text, including null, is caught and returned as given.
     */
    private String getCommentConunts(String commentnum) {
        String commentConunts = commentnum;
        try {
            float numWord = Float.parseFloat(commentnum);
            if (numWord >= 10000) {
                float n = numWord / 10000;
                commentConunts = String.format("%.1f", n) + "万";
            }
        } catch (Exception e) {

        }
        return commentConunts;
    }

    /**
     * Opens a screen by story type: "1" opens ZiXiDetailsActivity with the story and creator ids,
     * "2" enters the play flow with the id and title, and "3" opens the feed. Any other type
     * records a "3_choice" click event before opening the story detail.
     */
    private View.OnClickListener mCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                RecommandJsonBean.SelectedcontentsEntity.StorysEntity storysEntity = (RecommandJsonBean.SelectedcontentsEntity.StorysEntity) v.getTag();
                if (storysEntity.getType().equals("1")) {
                    ZiXiDetailsActivity.openSelf(context, storysEntity.getStoryid(), storysEntity.getCreatorid());

                } else if (storysEntity.getType().equals("2")) {
                    YXAuthPlayManager.instance().enterAuthPlay(context, storysEntity.getStoryid(), storysEntity.getTitle());
                } else if (storysEntity.getType().equals("3")) {
                    IMUIHelper.openFeedActivity(context, storysEntity.getStoryid(), "");
                } else {
                    UMUtils.markClickEvent((Activity) context, "3_choice", UMUtils.constructMap(UMUtils.RECOMMAND_STORYID, storysEntity.getStoryid()));
                    IMUIHelper.openStoryDetail(context, storysEntity.getStoryid());
                }
            }
        }
    };

    /**
     * Opens the profile of the story's creator, taken from the entity stored on the avatar's tag.
     */
    private View.OnClickListener mIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                RecommandJsonBean.SelectedcontentsEntity.StorysEntity storysEntity = (RecommandJsonBean.SelectedcontentsEntity.StorysEntity) v.getTag();
                IMUIHelper.openUserInfo(context, storysEntity.getCreatorid());
            }
        }
    };
}
