/*
 * Shows the comments of a thread as item_square_comment rows. The adapter owns its list: setData
 * copies the given items in and refreshes the view. bind is static, so code holding one view of
 * that layout can fill it without an adapter. It formats the floor number, the reply target, the
 * time and the reply count.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.TopicDetailsJsonBean;
import com.velrorix.R;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论楼层: the floors of a comment thread (number and reply count), or the replies of one floor (whom each
 * answers).
 */
public class SquareCommentAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Never null. setData replaces its contents rather than keeping the caller's list, so the
     * caller's later changes show up only after another setData call.
     */
    private List<TopicDetailsJsonBean.CommentEntity> comments = new ArrayList<>();

    public SquareCommentAdapter(Context context) {
        ctx = context;
    }

    public void setData(List<TopicDetailsJsonBean.CommentEntity> list) {
        // Clearing first means a null or empty argument leaves zero rows instead of the old
        // comments.
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public TopicDetailsJsonBean.CommentEntity getItem(int position) {
        // This narrows the return type, so callers get a CommentEntity without casting.
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_square_comment, parent, false);
        }
        // bind sets every field on each call, so a recycled row keeps nothing of its previous
        // comment. A floor "3" shows as "3楼" and an empty one as blank. A non-empty reply target
        // prefixes the text as "回复 name：". getCreateTime() must hold an integer string, or
        // Integer.parseInt throws NumberFormatException.
        bind(convertView, comments.get(position));
        return convertView;
    }

    /**
     * Fills an item_square_comment view with the comment.
     */
    public static void bind(View view, TopicDetailsJsonBean.CommentEntity entity) {
        ((NotiHeadImage) view.findViewById(R.id.iv_comment_head)).loadImage(entity.getCreator().getPortrait());
        ((TextView) view.findViewById(R.id.tv_comment_name)).setText(entity.getCreator().getNickName());
        ((TextView) view.findViewById(R.id.tv_comment_floor)).setText(
                TextUtils.isEmpty(entity.getFloor()) ? "" : entity.getFloor() + "楼");
        ((TextView) view.findViewById(R.id.tv_comment_content)).setText(TextUtils.isEmpty(entity.getToNickName())
                ? entity.getContent() : "回复 " + entity.getToNickName() + "：" + entity.getContent());
        ((TextView) view.findViewById(R.id.tv_comment_time)).setText(
                DateUtil.getDateWithOutYear(Integer.parseInt(entity.getCreateTime())));
        ((TextView) view.findViewById(R.id.tv_comment_reply)).setText(
                TextUtils.isEmpty(entity.getReplyCount()) ? "" : entity.getReplyCount() + "条回复");
    }
}
