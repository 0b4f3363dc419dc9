/*
 * Tells a single tap from a double tap by counting ACTION_DOWN events. The first down schedules a
 * check 200 ms later on a Handler. If no second down has arrived by then, onClick fires. A second
 * down inside that window fires onDoubleClick at once and resets the count.
 */
package com.velrorix.ui.helper.listener;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnDoubleClickListener implements View.OnTouchListener {

    /**
     * 监听处理标记
     */
    private final int HANDLER_ON_CLICK = 1;

    /**
     * Number of downs in the current tap sequence. It is set back to 0 just before either callback
     * is reported.
     */
    private volatile int count = 0;

    public abstract void onClick(View view);

    public abstract void onDoubleClick(View view);

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        boolean used = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            count++;
            if (count == 1) {
                // 延迟判断是否为单击
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case HANDLER_ON_CLICK:
                                // After a double tap the count is already 0, so this pending check
                                // does nothing.
                                if (count == 1) {
                                    count = 0;
                                    onClick(v);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                };
                Message message = Message.obtain(handler);
                message.what = HANDLER_ON_CLICK;
                handler.sendMessageDelayed(message, 200);
            } else if (count == 2) {
                count = 0;
                onDoubleClick(v);
                used = true;
            }
        }
        // Only the down that completes a double tap is consumed. Returning false on other downs
        // lets the view's own touch handling run.
        return used;
    }

}
