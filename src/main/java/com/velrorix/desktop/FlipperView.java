/*
 * Shows a draggable animated image in a WindowManager overlay and docks it against the screen edge
 * it is released near. Every touch goes first to a GestureDetector, whose scroll and fling
 * callbacks move the window and switch to the drag animation. On release, onTouchEvent either
 * treats a quick tap as a click or picks an edge and calls updateViewPosition. All drawable swaps
 * and idle playback go through mAnimHandler: ANIMATION_STOP and ANIMATION_START messages alternate
 * to replay the edge animation at random intervals, and VIEW_STATUS_SET installs a new drawable
 * and saves the window position. mViewStatus, mCurrentAnim and wmParams are shared by the touch,
 * handler and fall paths.
 */
package com.velrorix.desktop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.utils.SharedPreferenceUtils;

import java.util.Date;
import java.util.Random;

public class FlipperView extends ImageView {
    /**
     * Preference keys under which VIEW_STATUS_SET stores the window's last x and y.
     */
    public static final String FLOATVIEW_X = "float_x";

    public static final String FLOATVIEW_Y = "float_y";

    private GestureDetector mGestureDetector;

    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;

    private int screenWidth, screenHeight;

    /**
     * Idle pause lengths in milliseconds. ANIMATION_STOP picks one by a random index from 0 to 2,
     * while the constructor and restartAnim use the first one, 1000 ms, for the first pause.
     */
    private long[] mAnimDelayTimes = {1000, 5000, 8000};

    private static final int VIEW_STATUS_DRAGGING = 10;
    private static final int VIEW_STATUS_EDGE_LEFT = 11;
    private static final int VIEW_STATUS_EDGE_RIGHT = 12;
    private static final int VIEW_STATUS_EDGE_TOP = 13;
    private static final int VIEW_STATUS_EDGE_BOTTOM = 14;

    private static final int VIEW_STATUS_DROPING = 15;

    /**
     * Edge the view rests on. It chooses the idle animation in ANIMATION_START and decides whether
     * wmParams.y is anchored at y rather than centred. DRAGGING and DROPING are passed to
     * updateViewPosition but are never stored here.
     */
    private int mViewStatus = VIEW_STATUS_EDGE_LEFT;

    /**
     * Set by onFling and cleared on the next ACTION_UP, so a fling is never taken for a tap even
     * when it was shorter than 200 ms.
     */
    private boolean mIsFlying = false;

    private static final int ANIMATION_START = 20;
    private static final int ANIMATION_STOP = 21;

    private static final int VIEW_STATUS_SET = 22;

    private AnimationDrawable mLeftSeeAnimation0, mRightSeeAnimation0, mDragAnimation, mCurrentAnim,
    mTopAnimation, mTopAnimation1, mBottomAnimation, mBottomAnimation1;

    /**
     * Only reported through isAnimStoped; the handler itself does not check it.
     */
    private boolean mAnimStoped = false;

    public boolean isAnimStoped() {
        return mAnimStoped;
    }

    /**
     * Cancels both pending idle messages so the timed start/stop cycle ends. A later drag still
     * re-arms the cycle, because VIEW_STATUS_SET posts ANIMATION_STOP.
     */
    public void stopAnim() {
        mAnimStoped = true;
        if (null != mAnimHandler) {
            mAnimHandler.removeMessages(ANIMATION_START);
            mAnimHandler.removeMessages(ANIMATION_STOP);
        }
        mCurrentAnim.start();
        mCurrentAnim.stop();
    }

    /**
     * Re-enters the cycle at the stop phase, so the first animation plays after 1000 ms plus one
     * random pause from mAnimDelayTimes.
     */
    public void restartAnim() {
        mAnimStoped = false;
        mAnimHandler.sendEmptyMessageDelayed(ANIMATION_STOP, mAnimDelayTimes[0]);
    }

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the view; all drawable changes made through it run there.
     */
    private Handler mAnimHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drawn for every message, but used only by two cases. STOP uses it as the delay
            // index, and START's bottom case tests its parity, so 0 or 2 gives mBottomAnimation
            // and 1 gives mBottomAnimation1.
            Random rand = new Random();
            int animNum = rand.nextInt(3);

            switch (msg.what) {
                case ANIMATION_START:
                    if (null != mCurrentAnim) {
                        mCurrentAnim.stop();
                    }
                    // At the top edge no case matches, so mCurrentAnim stays as the top animation
                    // and is simply restarted below.
                    switch (mViewStatus) {
                        case VIEW_STATUS_EDGE_LEFT:
                            mCurrentAnim = mLeftSeeAnimation0;
                            break;
                        case VIEW_STATUS_EDGE_RIGHT:
                            mCurrentAnim = mRightSeeAnimation0;
                            break;
                        case VIEW_STATUS_EDGE_BOTTOM:
                            if (0 == animNum % 2) {
                                mCurrentAnim = mBottomAnimation;
                            } else {
                                mCurrentAnim = mBottomAnimation1;
                            }
                            break;
                    }
                    setImageDrawable(mCurrentAnim);
                    mCurrentAnim.start();
                    removeMessages(ANIMATION_STOP);
                    // Every START lets the animation run for 500 ms before STOP halts it and
                    // schedules the next START, so edge animations play in short bursts rather
                    // than looping.
                    sendEmptyMessageDelayed(ANIMATION_STOP, 500);
                    break;
                case ANIMATION_STOP:
                    if (null != mCurrentAnim) {
                        mCurrentAnim.stop();
                    }
                    removeMessages(ANIMATION_START);
                    sendEmptyMessageDelayed(ANIMATION_START, mAnimDelayTimes[animNum]);
                    break;
                // Posted by updateViewPosition with the drawable to show. It runs after that
                // method returns, so wmParams already holds the new position when it is saved
                // below.
                case VIEW_STATUS_SET:
                    if (null != msg.obj && msg.obj instanceof AnimationDrawable) {
                        mCurrentAnim.stop();
                        mCurrentAnim = (AnimationDrawable) msg.obj;
                        setImageDrawable(mCurrentAnim);
                        mCurrentAnim.start();
                        // The new drawable may have a different intrinsic size, so the view is
                        // measured again.
                        requestLayout();
                        removeMessages(ANIMATION_STOP);
                        sendEmptyMessageDelayed(ANIMATION_STOP, 500);
                    }
                    try {
                        SharedPreferenceUtils.saveIntData(getContext(), FLOATVIEW_X, wmParams.x);
                        SharedPreferenceUtils.saveIntData(getContext(), FLOATVIEW_Y, wmParams.y);
                    } catch (Exception e) {
                        // XXX: if store the float data has exceptions.
                    }
                    break;
            }
        }
    };

    /**
     * params must be the LayoutParams the view is added with. Its x decides the starting edge, and
     * it is changed in place on every move.
     */
    public FlipperView(Context context, WindowManager.LayoutParams params) {
        super(context);
        createAnimation(context);
        mGestureDetector = new GestureDetector(new GestureListener());
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = params;
        setScaleType(ScaleType.FIT_CENTER);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Thirds of the screen width pick the starting edge. On a 1080-pixel-wide screen, x below
        // 360 is left, x above 720 is right, and anything between starts on the bottom animation.
        if (wmParams.x < screenWidth / 3) {
            mCurrentAnim = mLeftSeeAnimation0;
            mViewStatus = VIEW_STATUS_EDGE_LEFT;
        } else if (wmParams.x > screenWidth * 2 / 3) {
            mCurrentAnim = mRightSeeAnimation0;
            mViewStatus = VIEW_STATUS_EDGE_RIGHT;
        } else {
            mCurrentAnim = mBottomAnimation;
            mViewStatus = VIEW_STATUS_EDGE_BOTTOM;
        }
        setImageDrawable(mCurrentAnim);
        // Starts the idle cycle at the stop phase, as restartAnim does.
        mAnimHandler.sendEmptyMessageDelayed(ANIMATION_STOP, mAnimDelayTimes[0]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onDown stamps downTime and scroll or fling has
        // moved the window before ACTION_UP is handled here.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                float x = event.getRawX();
                float y = event.getRawY();
                upTime = new Date().getTime();
                // A release within 200 ms of the down, with no fling, counts as a tap: the view
                // hides itself and fires its click listener.
                if (!mIsFlying && (-downTime + upTime < 200)) {
                    setVisibility(INVISIBLE);
                    performClick();
                } else {
                    mIsFlying = false;
                    // Picks the dock from the raw release point. The middle third of the width
                    // within the top two sevenths of the height docks at the top, the left or
                    // right third docks at that side, and any other spot starts a fall. On a
                    // 1080x1920 screen, a release at (540, 400) is above 548 and between 360 and
                    // 720, so the view docks at the top.
                    if ((y < screenHeight * 2 / 7) && (x > screenWidth / 3)
                            && (x < screenWidth * 2 / 3)) {
                        updateViewPosition(x, 0, VIEW_STATUS_EDGE_TOP);
                    } else if (x < screenWidth / 3) {
                        updateViewPosition(0, y, VIEW_STATUS_EDGE_LEFT);
                    } else if (x >= screenWidth * 2 / 3) {
                        updateViewPosition(screenWidth, y, VIEW_STATUS_EDGE_RIGHT);
                    } else {
                        updateViewPosition(x, y, VIEW_STATUS_DROPING);
                    }
                    // Pairs with onPageStart in onDown, so the analytics page spans each drag.
                    MobclickAgent.onPageEnd("桌宠悬窗拖拽");
                }
            }
                break;
        }
        return true;
    }

    /**
     * Millisecond timestamps from onDown and ACTION_UP, used for the 200 ms tap test.
     */
    long downTime = 0;
    long upTime = 0;

    private class GestureListener implements GestureDetector.OnGestureListener {

        public boolean onDown(MotionEvent e) {
            downTime = new Date().getTime();
            MobclickAgent.onPageStart("桌宠悬窗拖拽");
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        /**
         * Each scroll step centres the window on the finger's raw position and switches to the
         * looping drag animation.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            updateViewPosition(e2.getRawX(), e2.getRawY(), VIEW_STATUS_DRAGGING);
            return true;
        }

        public void onLongPress(MotionEvent e) {

        }

        /**
         * A fling only moves the window to the fling's end point; mIsFlying then sends ACTION_UP
         * to edge docking, even for a fast gesture.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            updateViewPosition(e2.getRawX(), e2.getRawY(), VIEW_STATUS_DRAGGING);
            mIsFlying = true;
            return true;
        }
    }

    /**
     * @param x        新的参照物x
     * @param y        新的参照物y
     * @param viewStatus 视图状态
     */
    private void updateViewPosition(float x, float y, int viewStatus) {
        // Defaults to the current view size, which is used when the target animation is already
        // showing. Otherwise the new drawable's intrinsic size is used, so the window centres on
        // what it is about to display.
        int newX = getWidth();
        int newY = getHeight();
        switch (viewStatus) {
            case VIEW_STATUS_DRAGGING:
                // Dragging cancels the idle cycle; VIEW_STATUS_SET re-arms it once the drag
                // animation is installed.
                mAnimHandler.removeMessages(ANIMATION_START);
                mAnimHandler.removeMessages(ANIMATION_STOP);
                if (!mDragAnimation.equals(mCurrentAnim)) {
                    newX = mDragAnimation.getIntrinsicWidth();
                    newY = mDragAnimation.getIntrinsicHeight();
                    mAnimHandler.obtainMessage(VIEW_STATUS_SET, mDragAnimation).sendToTarget();
                }
                break;
            case VIEW_STATUS_EDGE_LEFT:
                mViewStatus = VIEW_STATUS_EDGE_LEFT;
                if (!mLeftSeeAnimation0.equals(mCurrentAnim)) {
                    newX = mLeftSeeAnimation0.getIntrinsicWidth();
                    newY = mLeftSeeAnimation0.getIntrinsicHeight();
                    mAnimHandler.obtainMessage(VIEW_STATUS_SET, mLeftSeeAnimation0).sendToTarget();
                }
                break;
            case VIEW_STATUS_EDGE_RIGHT:
                mViewStatus = VIEW_STATUS_EDGE_RIGHT;
                if (!mRightSeeAnimation0.equals(mCurrentAnim)) {
                    newX = mRightSeeAnimation0.getIntrinsicWidth();
                    newY = mRightSeeAnimation0.getIntrinsicHeight();
                    mAnimHandler.obtainMessage(VIEW_STATUS_SET, mRightSeeAnimation0).sendToTarget();
                }
                break;
            case VIEW_STATUS_EDGE_TOP:
                mViewStatus = VIEW_STATUS_EDGE_TOP;
                // Compared only with mTopAnimation, so when mTopAnimation1 is showing, a new top
                // dock picks again. A random index of 1 chooses mTopAnimation1, and 0 or 2 chooses
                // mTopAnimation.
                if (!mTopAnimation.equals(mCurrentAnim)) {
                    AnimationDrawable animation = mTopAnimation;
                    Random random = new Random();
                    int animNumber = random.nextInt(3);
                    if (1 == animNumber % 2) {
                        animation = mTopAnimation1;
                    }
                    newX = animation.getIntrinsicWidth();
                    newY = animation.getIntrinsicHeight();
                    mAnimHandler.obtainMessage(VIEW_STATUS_SET, animation).sendToTarget();
                }
                break;
            case VIEW_STATUS_EDGE_BOTTOM:
                mViewStatus = VIEW_STATUS_EDGE_BOTTOM;
                if (!mBottomAnimation.equals(mCurrentAnim)) {
                    newX = mBottomAnimation.getIntrinsicWidth();
                    newY = mBottomAnimation.getIntrinsicHeight();
                    mAnimHandler.obtainMessage(VIEW_STATUS_SET, mBottomAnimation).sendToTarget();
                }
                break;
            case VIEW_STATUS_DROPING:
                // Hands off to the delayed fall step and skips the window update below.
                postDelayed(x, y);
                return;
        }
        // Centres the window on (x, y). With a 200 by 200 drawable and x = 540, wmParams.x becomes
        // 440.
        wmParams.x = (int) (x - newX / 2);
        wmParams.y = (int) (y - newY / 2);
        // At the bottom edge, y is kept as the window's top instead of its centre.
        if (mViewStatus == VIEW_STATUS_EDGE_BOTTOM) {
            wmParams.y = (int) y;
        }
        wm.updateViewLayout(this, wmParams); // 刷新显示
    }

    /**
     * Builds each animation in code from drawable resources, with per-frame durations in
     * milliseconds. The two side animations are one-shot, so each START plays them once; the drag,
     * top and bottom animations loop until stopped.
     */
    private void createAnimation(Context context) {
        Resources res = context.getResources();

        mLeftSeeAnimation0 = new AnimationDrawable();
        mLeftSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_left_0), 30);
        mLeftSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_left_1), 180);
        mLeftSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_left_2), 120);
        mLeftSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_left_0), 50);
        mLeftSeeAnimation0.setOneShot(true);

        mRightSeeAnimation0 = new AnimationDrawable();
        mRightSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_right_0), 140);
        mRightSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_right_1), 80);
        mRightSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_right_0), 100);
        mRightSeeAnimation0.addFrame(res.getDrawable(R.drawable.seeing_right_1), 40);
        mRightSeeAnimation0.setOneShot(true);

        mDragAnimation = new AnimationDrawable();
        mDragAnimation.addFrame(res.getDrawable(R.drawable.dragging_frame_0), 100);
        mDragAnimation.addFrame(res.getDrawable(R.drawable.dragging_frame_1), 100);
        mDragAnimation.addFrame(res.getDrawable(R.drawable.dragging_frame_2), 200);
        mDragAnimation.addFrame(res.getDrawable(R.drawable.dragging_frame_3), 100);
        mDragAnimation.addFrame(res.getDrawable(R.drawable.dragging_frame_4), 100);
        mDragAnimation.setOneShot(false);

        mTopAnimation = new AnimationDrawable();
        mTopAnimation.addFrame(res.getDrawable(R.drawable.seeing_top_1), 100);
        mTopAnimation.setOneShot(false);

        mTopAnimation1 = new AnimationDrawable();
        mTopAnimation1.addFrame(res.getDrawable(R.drawable.seeing_top_0), 100);
        mTopAnimation1.setOneShot(false);

        mBottomAnimation = new AnimationDrawable();
        mBottomAnimation.addFrame(res.getDrawable(R.drawable.seeing_bottom_0), 100);
        mBottomAnimation.addFrame(res.getDrawable(R.drawable.seeing_bottom_1), 100);
        mBottomAnimation.setOneShot(false);

        mBottomAnimation1 = new AnimationDrawable();
        mBottomAnimation1.addFrame(res.getDrawable(R.drawable.seeing_bottom_2), 100);
        mBottomAnimation1.setOneShot(false);
    }

    /**
     * Advances the fall every 10 ms by a twentieth of the view height, until y reaches half a view
     * above the screen bottom; then the view docks at the bottom. With a 200-pixel view on a
     * 1920-pixel screen, y grows by 10 per step and docking happens once y reaches 1820.
     */
    private void postDelayed(final float x, final float y) {
        // new Handler() takes the calling thread's looper, so each step runs on the thread that
        // started the fall.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (y < (screenHeight - getHeight() / 2)) {
                    setImageResource(R.drawable.dropping);
                    requestLayout();
                    updateViewPosition(x, y + getHeight() / 20, VIEW_STATUS_DROPING);

                } else {
                    updateViewPosition(x, screenHeight, VIEW_STATUS_EDGE_BOTTOM);

                }
                // Runs after either branch, so the window ends at this step's (x, y) rather than
                // the values set by the call above. In bottom status, y is kept as the window's
                // top.
                wmParams.x = (int) (x - getWidth() / 2);
                wmParams.y = (int) (y - getHeight() / 2);
                if (mViewStatus == VIEW_STATUS_EDGE_BOTTOM) {
                    wmParams.y = (int) y;
                }
                wm.updateViewLayout(FlipperView.this, wmParams); // 刷新显示

            }
        }, 10);
    }
}
