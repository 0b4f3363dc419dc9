/*
 * The constructor inflates the layout and looks up the two views once. setData then fills them and
 * keeps the role for getRole, and a reused view is simply bound again with another role.
 */
package com.im.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.entity.FeedEntity.FeedRole;
import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

/**
 * Role of an event, shown as avatar and name in the event's role strip. The role is kept so a tap
 * can open its details through getRole.
 */
public class LayoutFeedRole extends RelativeLayout {
    private RoundImage mAvatar;
    private TextView mName;
    private FeedRole mRole;

    public LayoutFeedRole(Context context) {
        super(context);
        // attachToRoot true places the inflated views directly under this RelativeLayout, so
        // findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_feed_role, this, true);

        this.mAvatar = ((RoundImage) findViewById(R.id.ri_feed_role_avatar));
        this.mName = ((TextView) findViewById(R.id.tv_feed_role_name));
    }

    public void setData(FeedRole role) {
        // Each call replaces the stored role along with the name and avatar, so getRole always
        // matches what is shown.
        this.mRole = role;
        this.mName.setText(role.name);
        ImageLoaderUtil.getImageLoaderInstance().displayImage(role.avatar, this.mAvatar);
    }

    public FeedRole getRole() {
        return this.mRole;
    }
}
