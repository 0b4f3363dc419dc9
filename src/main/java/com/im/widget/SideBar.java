/*
 * Draws a column of index letters, by default A to Z then '#', each in an equal slice of the
 * view's height, and maps a touch's y position to the slice under it. The index of the touched
 * letter is kept in mChoose, which both picks the highlight colour in onDraw and stops repeat
 * callbacks. Lifting or cancelling the touch clears it, and setIndexText resets it because the old
 * index may not fit the new list.
 */
package com.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index beside a list. The letters share the height evenly; touching or sliding
 * over one reports it to the listener once, each time the letter under the finger changes.
 */
public class SideBar extends View {
    private List<Character> mLetters = new ArrayList<>();
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index into mLetters of the letter under the finger, or -1 when none is touched.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++)
            mLetters.add(c);
        mLetters.add('#');
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp: scaledDensity follows the user's font size setting, so the letters grow with it.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Replaces the letters, e.g. with only those the list holds.
     */
    public void setIndexText(List<Character> letters) {
        mLetters = letters;
        mChoose = -1;
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 24dp of width and 18dp per letter, e.g. 27 letters give 486dp; resolveSize lets
        // the parent's spec override either.
        setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
                resolveSize((int) (18 * density * mLetters.size()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.isEmpty())
            return;
        // Each letter owns a slice of the actual height, which may differ from the 18dp asked for
        // in onMeasure.
        float cell = (float) getHeight() / mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF6F9C") : Color.parseColor("#666666"));
            // The baseline centres the glyph in its cell: ascent is negative, so (cell - ascent -
            // descent) / 2 below the cell top puts the text's middle at the cell's middle.
            canvas.drawText(String.valueOf(mLetters.get(i)), getWidth() / 2f,
                    cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty())
            return false;
        // With 27 letters and a height of 540, y = 100 gives 100 / 540 * 27 = 5, the letter 'F'.
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        // The clamp matters because the finger may slide above or below the view while it keeps
        // the gesture.
        index = Math.max(0, Math.min(mLetters.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                break;
            default:
                // Only a change of letter notifies, so sliding within one cell reports once.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null)
                        mListener.onTouchingLetterChanged(String.valueOf(mLetters.get(index)));
                }
                break;
        }
        invalidate();
        // Returning true for the down event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
