/*
 * Checkable tile that stacks a full-size ImageView under a full-size TextView. When unchecked, the
 * text view shows the stored title on a gray background. When checked, it shows a border drawable
 * and no text. The check state is reapplied on every layout pass, so on a checked tile any text
 * set through refresh is cleared again.
 */
package com.velrorix.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.R;

public class CheckableView extends FrameLayout implements Checkable {
    private ImageView mIvSrc;
    private TextView mTvBg;

    public CheckableView(Context context) {
        super(context);
        this.initViews();
    }

    public CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public CheckableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    @TargetApi(21)
    public CheckableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews();
    }

    private void initViews() {
        this.mTvBg = new TextView(this.getContext());
        this.mTvBg.setGravity(Gravity.CENTER);
        // Color -1 is 0xFFFFFFFF, opaque white.
        this.mTvBg.setTextColor(-1);
        this.mTvBg.setTextSize(20.0F);
        this.mIvSrc = new ImageView(this.getContext());
        this.mIvSrc.setAdjustViewBounds(true);
        // Index 0 puts the image underneath and index 1 puts the text on top; -1 is MATCH_PARENT
        // for both sizes.
        this.addView(this.mIvSrc, 0, new LayoutParams(-1, -1));
        this.addView(this.mTvBg, 1, new LayoutParams(-1, -1));
    }

    private boolean mChecked = false;
    private int mImageDrawable = 0;
    private String mTitle;

    /**
     * Stores the value as the title shown on the unchecked tile. Nothing is displayed until
     * refresh or setChecked runs.
     */
    public void setImageUrl(String url) {
        this.mTitle = url;
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * Only records the resource id, and refresh overwrites it before any image is set.
     */
    public void setImage(int imageDrawable) {
        this.mImageDrawable = imageDrawable;
    }

    public void refresh(String newNick, int when) {
        this.mTitle = newNick;
        this.mTvBg.setText(this.mTitle);
        this.mImageDrawable = when;
        // Ids of 0 or below leave the currently shown image in place.
        if (this.mImageDrawable > 0) {
            this.mIvSrc.setImageResource(this.mImageDrawable);
        }

    }

    public ImageView getSrcView() {
        return this.mIvSrc;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.setChecked(this.mChecked);
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
        if (this.mChecked) {
            this.mTvBg.setBackgroundResource(R.drawable.ic_select_bord);
            this.mTvBg.setText("");
        } else {
            this.mTvBg.setBackgroundResource(R.drawable.bg_btn_gray);
            // An empty title leaves whatever text the view already holds, such as the empty string
            // set while checked.
            if (!TextUtils.isEmpty(this.mTitle)) {
                this.mTvBg.setText(this.mTitle);
            }
        }

    }

    public boolean isChecked() {
        return this.mChecked;
    }

    public void toggle() {
        this.setChecked(!this.mChecked);
    }


}
