/*
 * Loading placeholder that stacks a centered spinner over a full-size message text, which starts
 * out hidden. viewShow resets it to the spinner and reveals the container only if it was GONE.
 * showFailureText swaps the spinner for a message only while the container is visible. Tapping
 * that message, when allowed, brings back the spinner and calls the TextOnClickListener.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ProgressBar的封装
 */
public class ProgressView extends FrameLayout implements View.OnClickListener {
    private ProgressBar pb;
    private TextView text;
    /**
     * Whether a tap on the failure text triggers the retry callback. It is set on each visible
     * showFailureText call.
     */
    boolean isTextOnClick;
    private TextOnClickListener tol;

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // 0 is a fully transparent color, so the content behind stays visible.
        setBackgroundColor(0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        text = new TextView(context);
        text.setVisibility(View.GONE);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(lp);
        addView(text);

        pb = new ProgressBar(context);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        pb.setLayoutParams(lp1);
        addView(pb);
        text.setOnClickListener(this);
    }

    public void showFailureText(String textContent, boolean isTextOnClick) {
        // While the container is hidden the call is ignored, including the flag update.
        if (isVisibility()) {
            this.isTextOnClick = isTextOnClick;
            pb.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setText(textContent);
        }
    }

    public boolean isVisibility() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        if (isTextOnClick) {
            text.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            tol.textOnClick();
        }
    }

    public void setProgressBarVisibility(int visibility) {
        pb.setVisibility(visibility);
    }

    public void viewShow() {
        // Acts only from GONE. A container that is INVISIBLE stays as it is.
        if (getVisibility() == View.GONE) {
            text.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    public void viewGone() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    public void setTextOnClickListener(TextOnClickListener textOnClickListener) {
        // Rejects null immediately, so the retry click never gets a null listener through this
        // setter.
        if (textOnClickListener == null) {
            throw new NullPointerException("TextOnClickListener is null");
        }
        this.tol = textOnClickListener;
    }


    public interface TextOnClickListener {
        public void textOnClick();
    }
}
