/*
 * A ranked user row in the feed showing the avatar, name, discussion and role counts, and a rank
 * badge. initView binds the children once after inflating the layout into the view. setData fills
 * them and records the user id, which getUid returns.
 */
package com.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

public class LayoutFeedUser extends RelativeLayout {
    private RoundImage mAvatar;
    private TextView mDiscuss;
    private TextView mOrder;
    private TextView mRole;
    /**
     * User id from the last setData call; 0 before any call.
     */
    private int mUid;
    private TextView mUserName;

    public LayoutFeedUser(Context context) {
        super(context);
        initView();
    }

    public LayoutFeedUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LayoutFeedUser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayoutFeedUser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_feed_hot, this, true);

        this.mAvatar = ((RoundImage) findViewById(R.id.iv_feed_roleavatar));
        this.mUserName = ((TextView) findViewById(R.id.tv_user_name));
        this.mDiscuss = ((TextView) findViewById(R.id.tv_discuss_num));
        this.mRole = ((TextView) findViewById(R.id.tv_role_count));
        this.mOrder = ((TextView) findViewById(R.id.tv_user_order));
    }


    public void setData(String name, String avatar, int discuss, int role, int index, int uid) {
        this.mUserName.setText(name);
        ImageLoaderUtil.getImageLoaderInstance().displayImage(avatar, this.mAvatar);
        // A count of 0 or less hides its label instead of showing zero; for example, discuss 3
        // shows '3次讨论'.
        if (discuss > 0) {
            this.mDiscuss.setVisibility(View.VISIBLE);
            this.mDiscuss.setText(discuss + "次讨论");
        } else {
            this.mDiscuss.setVisibility(View.GONE);
        }
        if (role > 0) {
            this.mRole.setVisibility(View.VISIBLE);
            this.mRole.setText(role + "个身份");
        } else {
            this.mRole.setVisibility(View.GONE);
        }
        // Only ranks above 1 set the blue semicircle; for rank 1 or lower the badge background is
        // left untouched and keeps whatever it already had.
        if(index > 1){
            this.mOrder.setBackgroundResource(R.drawable.bg_semi_circle_blue);
        }
        // The rank is converted to a string first, because setText with an int is read as a string
        // resource id.
        this.mOrder.setText(""+index);
        this.mUid = uid;
    }

    public int getUid() {
        return this.mUid;
    }
}
