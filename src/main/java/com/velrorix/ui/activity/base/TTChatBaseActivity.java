/*
 * Base activity that builds a shared top bar (title, left and right images and texts, and a
 * right-centre badge) from one inflated layout and installs it as the whole content view. onCreate
 * looks up every bar view and hides most of them. Subclasses then call the setters, and each
 * setter fills one view and makes it visible only when given a usable value. The setters touch
 * fields assigned in onCreate, so they must run after super.onCreate.
 */
package com.velrorix.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrorix.R;

public abstract class TTChatBaseActivity extends Activity {
    protected TextView topTitleTxt;
    protected TextView letTitleTxt;
    protected TextView rightCenterTitleTxt;
    protected TextView righTitleTxt;
    protected ImageView topLeftBtn;
    protected ImageView topRightBtn;
    protected ViewGroup topBar;
    protected ImageView topRightCenterBtn;
    protected float x1, y1, y2 = 0, x2;
    protected LinearLayout baseRoot;
    protected ViewGroup topContentView = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because the platform rejects window feature
        // requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so this layout becomes the root passed to setContentView at the
        // end of this method.
        topContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tt_activity_base_chat, null);
        topBar = (ViewGroup) topContentView.findViewById(R.id.topbar);
        topTitleTxt = (TextView) topContentView.findViewById(R.id.base_activity_title);
        topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
        topRightBtn = (ImageView) topContentView.findViewById(R.id.right_btn);
        letTitleTxt = (TextView) topContentView.findViewById(R.id.left_txt);
        righTitleTxt = (TextView) topContentView.findViewById(R.id.right_txt);
        baseRoot = (LinearLayout) topContentView.findViewById(R.id.act_base_root);
        topRightCenterBtn = (ImageView) topContentView.findViewById(R.id.right_center_btn);
        rightCenterTitleTxt = (TextView) topContentView.findViewById(R.id.right_center_txt);
        // The title, right image, left text, left image and badge start hidden; the right text and
        // right-centre image keep the layout's own visibility.
        topTitleTxt.setVisibility(View.GONE);
        topRightBtn.setVisibility(View.GONE);
        letTitleTxt.setVisibility(View.GONE);
        topLeftBtn.setVisibility(View.GONE);
        rightCenterTitleTxt.setVisibility(View.GONE);
        // The left image acts as a back button: it finishes the activity and then applies the
        // push-left animations to the exit.
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        setContentView(topContentView);
    }

    protected void setLeftText(String text) {
        // A null text is ignored and leaves the view as it was; the other text setters follow the
        // same rule.
        if (text != null) {
            letTitleTxt.setText(text);
            letTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    protected void setRighTitleText(String text) {
        if (text != null) {
            righTitleTxt.setText(text);
            righTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    protected void setRightCenterTitleTxt(String text) {
        if (text != null) {
            // Caps the badge. The text must parse as a decimal integer, and any value above 99
            // shows as "99+", so "150" becomes "99+" while "99" is shown as is.
            if (Integer.valueOf(text) > 99) {
                rightCenterTitleTxt.setText("99+");
                rightCenterTitleTxt.setVisibility(View.VISIBLE);
            } else {
                rightCenterTitleTxt.setText(text);
                rightCenterTitleTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setTitle(String title) {
        if (title != null) {
            // Titles longer than 12 characters keep their first 11 and gain "...", so a
            // 15-character title shows as 14 characters, while one of exactly 12 passes unchanged.
            if (title.length() > 12) {
                title = title.substring(0, 11) + "...";
            }
            topTitleTxt.setText(title);
            topTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int resID) {
        String strTitle = this.getResources().getString(resID);
        // Resolves to the String overload above, so a resource title goes to the top bar text,
        // with the same truncation, rather than to the window title.
        this.setTitle(strTitle);
    }


    protected void setLeftButton(int resID) {
        // Zero or negative resource ids are ignored, and the image stays hidden.
        if (resID > 0) {
            topLeftBtn.setImageResource(resID);
            topLeftBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void setRightButton(int resID) {
        if (resID > 0) {
            topRightBtn.setImageResource(resID);
            topRightBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void setTopBar(int resID) {
        if (resID > 0) {
            topBar.setBackgroundResource(resID);
        }
    }

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取右上角按钮
     */
    public ImageView getTopRightBtn() {
        return topRightBtn;
    }
}
