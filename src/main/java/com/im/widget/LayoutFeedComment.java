/*
 * A feed comment row that shows the commenter's avatar and name and the comment text, with a
 * coloured reply prefix when the comment answers someone. initView inflates the layout into the
 * view and looks up the three children once. setData then fills them from one FeedComment, which
 * must be non-null.
 */
package com.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.entity.FeedEntity.FeedComment;
import com.velrorix.R;
import com.velrorix.utils.ImageLoaderUtil;

public class LayoutFeedComment extends RelativeLayout {
    private TextView mComment;
    private ImageView mUserAvatar;
    private TextView mUserName;

    public LayoutFeedComment(Context context) {
        super(context);
        initView();
    }

    public LayoutFeedComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LayoutFeedComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayoutFeedComment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_feed_comment, this, true);

        this.mUserAvatar = ((ImageView) findViewById(R.id.iv_comment_avatar));
        this.mUserName = ((TextView) findViewById(R.id.tv_comment_name));
        this.mComment = ((TextView) findViewById(R.id.tv_feed_comment));
    }

    public void setData(FeedComment data) {
        // Without a role name the nick is shown alone; with one, the nick is bracketed after it,
        // so role R and nick n give 'R[n 饰]'.
        if (TextUtils.isEmpty(data.roleName)) {
            this.mUserName.setText(data.nick);
        } else {
            this.mUserName.setText(data.roleName + "[" + data.nick + " 饰]");
        }

        if (TextUtils.isEmpty(data.toNick)) {
            this.mComment.setText(data.content);
        } else {
            // Only the '回复' + toNick prefix is coloured. For toNick 'ab' the span covers
            // characters 0 to 4, leaving the space and the content in the default colour. Flag 17
            // is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
            String response = "回复" + data.toNick;
            SpannableString comment = new SpannableString(response + " " + data.content);
            comment.setSpan(new ForegroundColorSpan(Color.parseColor("#7FCCF4")), 0, response.length(), 17);
            this.mComment.setText(comment);
        }

        ImageLoaderUtil.getImageLoaderInstance().displayImage(data.avatar, this.mUserAvatar);
    }
}
