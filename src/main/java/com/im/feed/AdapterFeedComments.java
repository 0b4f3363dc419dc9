/*
 * Binds a list of FeedComment objects to comment rows in an Android list. setData replaces the
 * list, addData appends, clearData empties it and setPraise toggles one comment's like; each calls
 * notifyDataSetChanged, setPraise only when a list is held. getView inflates or reuses a row
 * through a Holder, formats the author name and reply prefix, and wires avatar, like and menu taps
 * to a FeedItemClickListener supplied at construction. The adapter changes no like state on a tap;
 * it only forwards the tapped comment to the listener.
 */
package com.im.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.entity.FeedEntity.FeedComment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.ui.widget.progress.Utils;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

public class AdapterFeedComments extends BaseAdapter {
    /**
     * Held by reference: setData stores the caller's list, so clearData and addData modify that
     * same list object.
     */
    private List<FeedComment> mList;
    private ImageLoader mImageLoader;
    private Context mContext;
    private FeedItemClickListener mFeedItemClickListener;

    /**
     * The listener may be null, in which case every tap is ignored.
     */
    public AdapterFeedComments(Context context, FeedItemClickListener feedItemClickListener) {
        mContext = context;
        mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
        mFeedItemClickListener = feedItemClickListener;
    }

    /**
     * Empties the list in place rather than dropping it, so getCount returns 0 and a later addData
     * appends to the same object.
     */
    public void clearData() {
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    public void setData(List<FeedComment> data) {
        mList = data;
        notifyDataSetChanged();
    }

    /**
     * When no list is held yet, the given list itself becomes the backing list; otherwise its
     * items are appended after the current ones.
     */
    public void addData(List<FeedComment> moreList) {
        if (mList == null) {
            mList = moreList;
        } else {
            mList.addAll(moreList);
        }
        notifyDataSetChanged();
    }

    /**
     * The argument is matched against each comment's id, not its position; only the first match is
     * toggled, and the list is redrawn even when none matches.
     */
    public void setPraise(final int feedIndex) {
        if (mList != null) {
            for (FeedComment feedText : mList) {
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
    public FeedComment getItem(int position) {
        // Returns null while no list is set; with a list, an out-of-range position throws as
        // List.get does.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // The setup below runs only when a row is first inflated; recycled rows keep the padding,
        // visibility and width set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_feed_comment, null);
            // Converts 12 dp to pixels so the horizontal padding stays the same size across screen
            // densities; vertical padding is zero.
            int pad = (int) Utils.dp2px(mContext.getResources(), 12);
            convertView.setPadding(pad, 0, pad, 0);
            holder = new Holder();
            holder.userAvatar = (RoundImage) convertView.findViewById(R.id.iv_comment_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_comment_name);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_feed_comment);
            holder.layoutContent = convertView.findViewById(R.id.ll_feed_comment);
            holder.layoutMore = convertView.findViewById(R.id.ll_comment_more);
            holder.praiseNum = (TextView) convertView.findViewById(R.id.tv_fave_num);
            holder.praiseIcon = convertView.findViewById(R.id.iv_comment_fave);
            holder.morePop = convertView.findViewById(R.id.iv_comment_pop);
            holder.layoutMore.setVisibility(View.VISIBLE);
            // The cast requires the content view's parent to be a LinearLayout, since only then
            // are its params LinearLayout.LayoutParams.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layoutContent.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.layoutContent.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Reads mList directly, so this relies on getCount having reported this position from a
        // non-null list.
        final FeedComment feedComment = mList.get(position);
        mImageLoader.displayImage(feedComment.avatar, holder.userAvatar);
        // The nick shows alone when roleName is empty or equals the nick; otherwise e.g. roleName
        // "Knight" with nick "sam" shows as "Knight[sam 饰]".
        if (TextUtils.isEmpty(feedComment.roleName) || TextUtils.equals(feedComment.roleName, feedComment.nick)) {
            holder.userName.setText(feedComment.nick);
        } else {
            holder.userName.setText(feedComment.roleName + "[" + feedComment.nick + " 饰]");
        }
        if (TextUtils.isEmpty(feedComment.toNick)) {
            holder.comment.setText(feedComment.content);
        } else {
            // For a reply only the prefix is coloured: with toNick "sam" the prefix "回复sam" has 5
            // characters, so indices 0 to 4 take the colour while the following space and content
            // do not.
            String textHui = "回复" + feedComment.toNick;
            SpannableString spannableString = new SpannableString(textHui + " " + feedComment.content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7FCCF4"));
            spannableString.setSpan(colorSpan, 0, textHui.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.comment.setText(spannableString);
        }

        //点赞数量
        boolean isPraised = TextUtils.equals(feedComment.isPraise, "1");
        // Only the exact string "1" selects the icon; "0", null or any other value leaves it
        // unselected.
        holder.praiseIcon.setSelected(isPraised);

        holder.praiseNum.setText(feedComment.praiseNum + "");
        // Listeners are set again on every bind so each captures the comment now shown in this
        // possibly recycled row.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onAvatarClick(feedComment);
                }
            }
        });
        // Tapping either the like icon or the count sends the same comment to onPraiseClick.
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onPraiseClick(feedComment);
                }
            }
        });
        holder.praiseNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onPraiseClick(feedComment);
                }
            }
        });
        // The tapped view is passed to the listener along with the comment.
        holder.morePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedItemClickListener != null) {
                    mFeedItemClickListener.onPopClick(v, feedComment);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs once per inflated row.
     */
    private class Holder {
        public RoundImage userAvatar;
        public TextView userName;
        public TextView comment;
        public View layoutContent;
        public View layoutMore;
        public View praiseIcon;
        public TextView praiseNum;
        public View morePop;
    }

    /**
     * Receives taps from rows; each method gets the comment bound to the tapped row.
     */
    public interface FeedItemClickListener {
        public void onAvatarClick(FeedComment comment);

        public void onPraiseClick(FeedComment comment);

        public void onPopClick(View v, FeedComment comment);
    }
}
