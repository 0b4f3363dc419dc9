/*
 * Tests two custom widgets by driving them with synthetic touch events and checking what they
 * report. SideBar gets an exact 30x300 layout and a listener that records each letter it reports.
 * SwipeListLayout gets a button hidden on its right, is attached to a real activity so its slide
 * animations run, and has the main looper advanced after each gesture. Each assertion then reads
 * the item's final translation or the recorded status strings.
 */
package com.im.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexAndSwipeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both down time and event time are 0, so gestures built from these calls carry no timing
     * information. The event is recycled right after dispatch, so the view must not keep it.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * An EXACTLY spec in both directions forces the view to the given pixel size, so touch
     * coordinates map onto a known geometry.
     */
    private static void layout(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    @Test
    public void sideBarReportsTheLetterUnderTheFingerOncePerChange() {
        SideBar bar = new SideBar(context, null);
        bar.setIndexText(new ArrayList<>(Arrays.asList('#', 'A', 'C')));
        layout(bar, 30, 300);
        final List<String> got = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                got.add(s);
            }
        });

        // Three letters over 300 px gives 100 px per letter, so y=150 falls in index 1, 'A'.
        touch(bar, MotionEvent.ACTION_DOWN, 15, 150);   // second third
        touch(bar, MotionEvent.ACTION_MOVE, 15, 190);   // same letter: no report
        // y=250 falls in index 2, 'C', so this is the second report.
        touch(bar, MotionEvent.ACTION_MOVE, 15, 250);
        // The expected list shows the index is clamped to the last letter rather than running past
        // it, and the unchanged letter is not reported again.
        touch(bar, MotionEvent.ACTION_MOVE, 15, 900);   // below the bar: last letter, unchanged
        touch(bar, MotionEvent.ACTION_UP, 15, 900);
        touch(bar, MotionEvent.ACTION_DOWN, 15, -20);   // above the bar: first letter
        // The trace gives exactly "A", "C", "#": the y=190 and y=900 moves add nothing, and the
        // new DOWN above the bar reports '#'.
        assertEquals(Arrays.asList("A", "C", "#"), got);
    }

    @Test
    public void swipeOpensPastHalfTheHiddenWidthAndATapCloses() {
        SwipeListLayout row = new SwipeListLayout(context);
        row.itemView.addView(new TextView(context));
        // A fixed 100 px wide button on the right edge sets the hidden width that the item can
        // slide open to.
        row.addView(new Button(context), 0, new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT));
        // attached, so the slide animations run
        Robolectric.buildActivity(Activity.class).setup().get()
                .setContentView(row, new ViewGroup.LayoutParams(400, 100));
        // Runs pending main-thread work so layout completes before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> got = new ArrayList<>();
        row.setOnSwipeStatusListener("7", new SwipeListLayout.OnSwipeStatusListener() {
            @Override
            public void onStatusChanged(String id, SwipeListLayout.Status status) {
                // Records the id passed at registration followed by the status, so the expected
                // entries read "7Open" and "7Close".
                got.add(id + status);
            }

            @Override
            public void onStartCloseAnimation() {
            }

            @Override
            public void onStartOpenAnimation() {
            }
        });
        View item = row.itemView;

        // 40 of 100 px: springs back closed, no status change
        touch(row, MotionEvent.ACTION_DOWN, 300, 50);
        // The move from x=300 to 260 drags the item 40 px left, under half of the 100 px hidden
        // width.
        touch(row, MotionEvent.ACTION_MOVE, 280, 50);
        touch(row, MotionEvent.ACTION_MOVE, 260, 50);
        touch(row, MotionEvent.ACTION_UP, 260, 50);
        // Advancing the looper one second lets the spring-back animation finish before
        // translationX is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, item.getTranslationX(), 0.01f);

        // 150 px: clamped to the hidden width and open
        touch(row, MotionEvent.ACTION_DOWN, 300, 50);
        touch(row, MotionEvent.ACTION_MOVE, 250, 50);
        // A 150 px drag is larger than the hidden width, so the expected -100 shows the slide is
        // clamped.
        touch(row, MotionEvent.ACTION_MOVE, 150, 50);
        touch(row, MotionEvent.ACTION_UP, 150, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-100f, item.getTranslationX(), 0.01f);

        // a tap on the item of the open row closes it
        touch(row, MotionEvent.ACTION_DOWN, 100, 50);
        touch(row, MotionEvent.ACTION_UP, 100, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, item.getTranslationX(), 0.01f);
        // Only two status changes are recorded, so the failed 40 px swipe produced no callback.
        assertEquals(Arrays.asList("7Open", "7Close"), got);
    }
}
