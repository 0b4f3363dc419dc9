/*
 * Slides a front FrameLayout, itemView, left over the other children of the layout, up to the
 * width of the widest of them, and snaps it open or shut on release. A touch starts in down, which
 * records where it began and the current offset. checkDrag turns it into a drag once it moves
 * mostly sideways past the touch slop, and from then on onTouchEvent moves itemView with the
 * finger. mStatus holds the last snapped state; setStatus animates to it and reports a change to
 * the listener with the id given at registration.
 */
package com.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * List row whose content (itemView) slides left to reveal the views behind it, e.g. a delete
 * button placed at the right. Dragging past half of the hidden width opens the row, less closes
 * it; a tap on an open row closes it.
 */
public class SwipeListLayout extends FrameLayout {
    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(String id, Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    /**
     * The sliding front layer; every other child of this layout is part of the hidden area behind
     * it.
     */
    protected FrameLayout itemView;
    private String mId;
    private OnSwipeStatusListener mListener;
    private Status mStatus = Status.Close;
    private float mDownX;
    private float mDownY;
    private float mStartX;
    private boolean mDragging;
    /**
     * Distance in pixels a finger must move before the touch counts as a drag, scaled for the
     * device.
     */
    private int mTouchSlop;

    public SwipeListLayout(Context context) {
        super(context);
        init();
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        itemView = new FrameLayout(getContext());
        itemView.setBackgroundColor(Color.WHITE);
        // The item takes the taps on itself, so they never reach the hidden views behind it.
        itemView.setClickable(true);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views from XML are added after itemView; they stay behind it.
        itemView.bringToFront();
    }

    /**
     * id names the row in onStatusChanged.
     */
    public void setOnSwipeStatusListener(String id, OnSwipeStatusListener listener) {
        mId = id;
        mListener = listener;
    }

    /**
     * The distance itemView may slide: the widest child other than itemView, so with 80px and
     * 120px views behind it the result is 120. Measured widths are 0 before the first measure
     * pass.
     */
    private int getHiddenWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != itemView)
                width = Math.max(width, child.getMeasuredWidth());
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // A touch on the item of an open row is kept here, to close the row.
                return mStatus == Status.Open && ev.getX() < itemView.getRight() + itemView.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
        }
        // Once a sideways drag starts, the gesture is taken from the children, so a drag that
        // begins on a clickable child still moves the row.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mDragging) {
                    // The offset follows the finger from where itemView stood at the down event:
                    // an open row at -120 dragged 30px right sits at -90. The clamp keeps it
                    // between fully open and closed.
                    float x = mStartX + ev.getX() - mDownX;
                    itemView.setTranslationX(Math.max(-getHiddenWidth(), Math.min(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a drag the row snaps by the half-way rule, so with 120 hidden an offset of
                // -70 opens and -50 closes. A tap without a drag closes an open row and does
                // nothing to a closed one.
                if (mDragging)
                    setStatus(itemView.getTranslationX() < -getHiddenWidth() / 2f ? Status.Open : Status.Close);
                else if (mStatus == Status.Open)
                    setStatus(Status.Close);
                mDragging = false;
                break;
        }
        return true;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartX = itemView.getTranslationX();
        mDragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // Sideways movement must exceed both the touch slop and the vertical movement, so vertical
        // scrolls stay with the parent list; once the drag starts, the parent is asked not to
        // intercept the rest of the gesture.
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void setStatus(Status status) {
        if (mListener != null) {
            if (status == Status.Open)
                mListener.onStartOpenAnimation();
            else
                mListener.onStartCloseAnimation();
        }
        // Animates even when the status is unchanged, so a partial drag springs back to its
        // snapped position; the start-animation callbacks fire each time as well.
        itemView.animate().translationX(status == Status.Open ? -getHiddenWidth() : 0).setDuration(200);
        // onStatusChanged fires only on a real change of state.
        if (status != mStatus) {
            mStatus = status;
            if (mListener != null)
                mListener.onStatusChanged(mId, status);
        }
    }
}
