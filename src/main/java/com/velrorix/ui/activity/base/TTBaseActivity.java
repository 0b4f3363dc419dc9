/*
 * Base for screens with the shared title bar. onCreate inflates tt_activity_base, looks up its
 * title, text and image views, hides them and sets that layout as the content. Subclasses then
 * fill topContentView and show only the title parts they need through setTitle, setLeftButton,
 * setRightButton and setRighTitleText. The left button finishes the screen with a slide animation.
 */
package com.velrorix.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.utils.Logger;

/**
 * Title bar over the content: subclasses inflate their layout into topContentView after
 * super.onCreate, and return from onCreate when isNeedRestart() is true.
 */
public abstract class TTBaseActivity extends Activity {
    /**
     * Views of the title bar, valid after onCreate; the text and image parts start hidden.
     */
    protected TextView topTitleTxt;
    protected TextView letTitleTxt;
    protected TextView righTitleTxt;
    protected ImageView topLeftBtn;
    protected ImageView topRightBtn;
    protected ViewGroup topBar;
    /**
     * Root of the inflated base layout. It is null before onCreate, so subclasses may use it only
     * after super.onCreate.
     */
    protected ViewGroup topContentView = null;
    protected Logger logger = Logger.getLogger(getClass());
    /**
     * Decided once at the start of onCreate and read by isNeedRestart.
     */
    private boolean needRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needRestart = BaseRestart.isLoginLost(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This must come before setContentView below; a window feature cannot be requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so its own root layout params are ignored until setContentView
        // attaches it.
        topContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tt_activity_base, null);
        topBar = (ViewGroup) topContentView.findViewById(R.id.topbar);
        topTitleTxt = (TextView) topContentView.findViewById(R.id.base_activity_title);
        topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
        topRightBtn = (ImageView) topContentView.findViewById(R.id.right_btn);
        letTitleTxt = (TextView) topContentView.findViewById(R.id.left_txt);
        righTitleTxt = (TextView) topContentView.findViewById(R.id.right_txt);
        // All parts start hidden; each setter below shows its part only when it is given a usable
        // value.
        topTitleTxt.setVisibility(View.GONE);
        topRightBtn.setVisibility(View.GONE);
        letTitleTxt.setVisibility(View.GONE);
        topLeftBtn.setVisibility(View.GONE);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        setContentView(topContentView);
    }

    /**
     * True when the system brought this screen back in a new process that holds no login:
     * the app then starts over from its launcher and this screen finishes.
     */
    protected boolean isNeedRestart() {
        return BaseRestart.restart(this, needRestart);
    }

    protected void setRighTitleText(String text) {
        // A null text leaves the right text and its visibility as they were.
        if (text != null) {
            righTitleTxt.setText(text);
            righTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    protected void setRighTitleTextColor(int color) {
        righTitleTxt.setTextColor(color);
    }

    /**
     * Shows the right title text as a confirm button that can be pressed (true) or not yet (false).
     */
    protected void setRightConfirm(boolean confirm) {
        if (confirm) {
            righTitleTxt.setBackgroundResource(R.drawable.shape_pink_rect_stroke_radius);
            righTitleTxt.setTextColor(getResources().getColor(R.color.pink));
        } else {
            righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
            righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
        }
    }

    protected void setTitle(String title) {
        if (title != null) {
            // Titles over 12 characters are cut to 11 plus "...". A 15-character title shows its
            // first 11 characters and "...", while a 12-character title is kept whole.
            if (title.length() > 12) {
                title = title.substring(0, 11) + "...";
            }
            topTitleTxt.setText(title);
            topTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    protected void setLeftButton(int resID) {
        // Zero or a negative id leaves the button as it was, hidden unless it was set before.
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

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
}
