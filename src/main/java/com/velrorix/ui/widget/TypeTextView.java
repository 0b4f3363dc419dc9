/*
 * Typewriter text view. start posts to the UI thread, clears the text and runs a java.util.Timer;
 * each tick posts a Runnable that appends the next character of the target string. When the
 * displayed text reaches the target length, the timer stops, onTypeOver fires and isTypeOver
 * becomes true. Before each step the displayed text is matched against the optional containsMsg
 * markers. Detaching from the window cancels the timer, and a later attach resumes typing from the
 * current length.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TypeTextView extends TextView {

    private String mShowTextString = null;
    private Timer mTypeTimer = null;
    private OnTypeViewListener mOnTypeViewListener = null;
    private static final int TYPE_TIME_DELAY = 80;
    /**
     * Delay in ms before the first character and between characters; defaults to TYPE_TIME_DELAY.
     */
    private int mTypeTimeDelay = 80;
    private String[] containsMsg;
    private boolean isTypeOver;
    /**
     * Set only when a detach interrupted a running timer, telling onAttachedToWindow to restart
     * it.
     */
    private boolean mTypePausedByDetach;

    public TypeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeTextView(Context context) {
        super(context);
    }

    // 打字机运行结果是否显示完毕
    public void setOnTypeViewListener(OnTypeViewListener onTypeViewListener) {
        this.mOnTypeViewListener = onTypeViewListener;
    }

    public interface OnTypeViewListener {
        public void onTypeStart();

        public void onTypeOver();
    }

    public void start(final String textString) {
        start(textString, TYPE_TIME_DELAY);
    }

    public void start(final String textString, final int typeTimeDelay) {
        // Empty text or a negative delay is ignored, and the current text is kept.
        if (TextUtils.isEmpty(textString) || typeTimeDelay < 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mShowTextString = textString;
                mTypeTimeDelay = typeTimeDelay;
                setText("");
                startTypeTimer();
                if (mOnTypeViewListener != null) {
                    mOnTypeViewListener.onTypeStart();
                }
            }
        });
    }

    public void stop() {
        // Clearing the flag keeps an explicit stop from being undone by a later reattach.
        mTypePausedByDetach = false;
        stopTypeTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTypePausedByDetach) {
            mTypePausedByDetach = false;
            // Typing resumes where it stopped because each tick takes the next position from the
            // displayed text.
            startTypeTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mTypePausedByDetach = mTypeTimer != null;
        stopTypeTimer();
        super.onDetachedFromWindow();
    }

    private void startTypeTimer() {
        isTypeOver = false;
        // Cancels any earlier timer so that two timers never append to the same text.
        stopTypeTimer();
        mTypeTimer = new Timer();
        // The first character appears after one delay. Timer ticks run on their own thread, so
        // each tick posts back to the UI thread. Timer needs a positive period, so a delay of 0
        // ticks every 1 ms.
        mTypeTimer.schedule(new TypeTimerTask(), mTypeTimeDelay, Math.max(mTypeTimeDelay, 1));
    }

    private void stopTypeTimer() {
        if (mTypeTimer != null) {
            mTypeTimer.cancel();
            mTypeTimer = null;
        }
    }

    class TypeTimerTask extends TimerTask {

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The next character is the one at the displayed length. For example, with
                    // "Hel" shown for "Hello", the substring 3..4 appends "l". Text set on the
                    // view by other code shifts this position.
                    if (getText().toString().length() < mShowTextString.length()) {
                        solveContains(getText().toString());
                        append(mShowTextString.substring(getText().toString().length(),
                                getText().toString().length() + 1));
                    } else {
                        // Runs the marker check once more so that a marker completed by the last
                        // character is still reported.
                        solveContains(getText().toString());
                        stopTypeTimer();
                        if (mOnTypeViewListener != null) {
                            mOnTypeViewListener.onTypeOver();
                        }
                        isTypeOver = true;
                    }
                }
            });
        }
    }

    public void setContainsMsg(String[] containsMsg) {
        this.containsMsg = containsMsg;
    }

    public boolean isTypeOver() {
        return isTypeOver;
    }

    /**
     * Scans from the last marker down and reports only the highest index whose marker occurs.
     * Because the whole displayed text is searched, a matched marker is reported again on every
     * later tick.
     */
    private void solveContains(String mainContent) {
        if (mainContent == null || containsMsg == null || containsMsg.length <= 0) {
            return;
        }

        //优先匹配下标较大的消息符
        for (int i = containsMsg.length - 1; i >= 0; i--) {
            if (mainContent.contains(containsMsg[i]) && onTypeViewContentMatch != null) {
                onTypeViewContentMatch.onTypeContains(i);
                return;
            }
        }
    }

    /**
     * 当打字机里面的内容有变化的时候,如在某一特定下标有特定符号时。
     */
    public interface OnTypeViewContentMatch {
        //特定符号下标
        void onTypeContains(int index);
    }

    private OnTypeViewContentMatch onTypeViewContentMatch = null;

    public void setOnTypeViewContentMatch(OnTypeViewContentMatch onTypeViewContentMatch) {
        this.onTypeViewContentMatch = onTypeViewContentMatch;
    }

}
