/*
 * Binds a list of FeedText posts to list rows, each showing the author, time, text, like state and
 * a preview of its comments. setData replaces the list, addNewData puts one post at the top,
 * addMoreData appends, clearData empties it and setPraise toggles a post's like; each redraws the
 * list, setPraise only when a list is held. getView reuses rows through a Holder, shows at most
 * two comments as LayoutFeedComment children of a LinearLayout, and adds a "more" label when
 * textNum exceeds 2. Taps on the avatar, the like icon or count, and the menu icon are forwarded
 * to a FeedItemClickListener supplied at construction.
 */
package com.im.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.entity.FeedEntity.FeedComment;
import com.im.entity.FeedEntity.FeedText;
import com.im.widget.LayoutFeedComment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

public class AdapterFeedList extends BaseAdapter {
    /**
     * Held by reference; the caller's list from setData is the one that addNewData, addMoreData
     * and clearData modify.
     */
    private List<FeedText> mList;
    private Context mContext;
    private ImageLoader mImageLoader;

    private FeedItemClickListener mFeedItemClickListener;

    /**
     * A null listener turns every tap into a no-op.
     */
    public AdapterFeedList(Context context, FeedItemClickListener feedItemClickListener) {
        mContext = context;
        mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
        mFeedItemClickListener = feedItemClickListener;
    }

    public void clearData() {
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    public void setData(List<FeedText> data) {
        mList = data;
        notifyDataSetChanged();
    }

    /**
     * 在列表顶部插入一条新发言
     */
    public void addNewData(FeedText recentShare) {
        mList.add(0, recentShare);
        notifyDataSetChanged();
    }

    /**
     * With no list held, the given list itself becomes the backing list rather than a copy of it.
     */
    public void addMoreData(List<FeedText> moreList) {
        if (mList != null) {
            mList.addAll(moreList);
        } else {
            mList = moreList;
        }

        notifyDataSetChanged();
    }

    /**
     * Matches the argument against each post's id, not its position, toggles only the first match,
     * and redraws whenever a list is held.
     */
    public void setPraise(final int feedIndex) {
        if (mList != null) {
            for (FeedText feedText : mList) {
                if (feedText.id == feedIndex) {
                    feedText.changePraise();
                    break;
                }
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public FeedText getItem(int position) {
        // An out-of-range position falls back to the first post instead of the requested one,
        // which still needs a non-null, non-empty list.
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return mList.get(0);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // New rows are inflated without a parent; the Holder stored in the tag is reused when the
        // row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_feed_text, null);
            holder = new Holder();
            holder.userAvatar = (RoundImage) convertView.findViewById(R.id.hi_text_creator);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_text_creator);
            holder.textTime = (TextView) convertView.findViewById(R.id.tv_text_time);
            holder.praiseNum = (TextView) convertView.findViewById(R.id.tv_topic_fave_num);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text_content);
            holder.praiseIcon = convertView.findViewById(R.id.iv_topic_fave);
            holder.morePop = convertView.findViewById(R.id.iv_feed_pop);
            holder.comments = (LinearLayout) convertView.findViewById(R.id.ll_text_comment);
            holder.commentNum = (TextView) convertView.findViewById(R.id.tv_comment_more);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Reads mList directly, relying on getCount having reported this position from a non-null
        // list.
        final FeedText feedText = mList.get(position);
        mImageLoader.displayImage(feedText.avatar, holder.userAvatar);
        // Set on every bind so the listener receives the post currently shown in this possibly
        // recycled row.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onAvatarClick(feedText);
                }
            }
        });
        // The nick shows alone when roleName is empty or equals the nick; otherwise roleName
        // "Knight" with nick "sam" shows as "Knight[sam 饰]".
        if (TextUtils.isEmpty(feedText.roleName) || TextUtils.equals(feedText.roleName, feedText.nick)) {
            holder.userName.setText(feedText.nick);
        } else {
            holder.userName.setText(feedText.roleName + "[" + feedText.nick + " 饰]");
        }
        holder.textTime.setText(feedText.updated);
        holder.text.setText(feedText.content);

        // The icon below is selected only when isPraise equals "1"; since equals is called on
        // isPraise it must be non-null, and its field default is "0".
        holder.praiseNum.setText(feedText.praiseNum + "");
        //是否已经点过赞
        holder.praiseIcon.setSelected(feedText.isPraise.equals("1"));
        // The count and the icon forward the same post to onPraiseClick.
        holder.praiseNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onPraiseClick(feedText);
                }
            }
        });
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onPraiseClick(feedText);
                }
            }
        });
        holder.morePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onPopClick(v, feedText);
                }
            }
        });

        //先隐藏所有评论行
        for (int i = 0; i < holder.comments.getChildCount(); i++) {
            // A recycled row may still show comment rows from the post it displayed before, so
            // every child, the first included, is hidden before rebinding.
            holder.comments.getChildAt(i).setVisibility(View.GONE);
        }
        // With comments present, child 0 of the container is shown and children 1 and 2 hold up to
        // two comment rows; e.g. a post with 5 comments binds rows for only the first two.
        if (feedText.text != null && feedText.text.size() > 0) {
            //最多显示2条评论
            holder.comments.setVisibility(View.VISIBLE);
            //第一行始终显示
            holder.comments.getChildAt(0).setVisibility(View.VISIBLE);
            // Stops at 2 or at the list size, whichever is smaller; a list of 1 comment fills only
            // child 1.
            for (int i = 0; i < 2 && i < feedText.text.size(); i++) {
                FeedComment feedComment = feedText.text.get(i);
                // Child i + 1 holds comment i because child 0 is not a comment row; the cast
                // requires every later child to be a LayoutFeedComment.
                LayoutFeedComment view = (LayoutFeedComment) holder.comments.getChildAt(i + 1);
                // A missing row is created and inserted at index i + 1; later binds of this
                // recycled row reuse it instead of adding another.
                if (view == null) {
                    view = new LayoutFeedComment(mContext);
                    holder.comments.addView(view, i + 1);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                view.setData(feedComment);
            }

            //评论数大于2条,就显示更多
            if (feedText.textNum > 2) {
                // The label counts from textNum, not the list size: with textNum 5 it reads
                // "更多3条对戏", the two shown rows being subtracted.
                holder.commentNum.setVisibility(View.VISIBLE);
                holder.commentNum.setText("更多" + (feedText.textNum - 2) + "条对戏");
            } else {
                holder.commentNum.setVisibility(View.GONE);
            }

        } else {
            // Without comments both the whole container and the more label are hidden.
            holder.comments.setVisibility(View.GONE);
            holder.commentNum.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views in its tag so the lookups happen once per inflated row.
     */
    private class Holder {
        public RoundImage userAvatar;
        public TextView userName;
        public TextView textTime;
        public TextView praiseNum;
        public TextView text;
        public View praiseIcon;
        public View morePop;
        public LinearLayout comments;
        public TextView commentNum;
    }

    /**
     * Receives taps from post rows; each method gets the post bound to the tapped row, and the
     * menu tap also gets the tapped view.
     */
    public interface FeedItemClickListener {

        public void onAvatarClick(FeedText comment);

        public void onPraiseClick(FeedText comment);

        public void onPopClick(View v, FeedText comment);
    }
}
