/*
 * Tracks @-mentions typed into a text field and counts @-all uses per group per day. Text-change
 * callbacks feed openAt, which reacts to a typed '@', and deleteAt, which reacts to a
 * one-character deletion; both post messages to the registered Handler. addAt stores chosen member
 * names for deleteAt to match against. reachAtLimit and recordAtAll read and write one shared
 * record in SpUtils under the AtFlag key.
 */
package com.im.basemng;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MemberAtManager {
    private int mLastIndex = 0;
    private String AtFlag = "groupAtAll";
    private long mLastInitTime = 0;
    private static MemberAtManager instance;
    private Handler mListener;

    private ArrayList<String> mAtList = new ArrayList<>();

    private MemberAtManager() {
    }

    public static MemberAtManager getInstance() {
        if (instance == null) {
            synchronized (MemberAtManager.class) {
                instance = new MemberAtManager();
            }
        }
        // Each call restarts the one-second window in which openAt ignores text changes.
        instance.mLastInitTime = System.currentTimeMillis();
        return instance;
    }

    public void setListener(Handler mListener) {
        this.mListener = mListener;
    }

    public void clear() {
        this.mLastIndex = 0;
        mAtList.clear();
    }

    public void openAt(CharSequence s, int start, int before, int count) {
        if (System.currentTimeMillis() > mLastInitTime && System.currentTimeMillis() - mLastInitTime < 1000) {
            return;
        }
        // Only a single inserted character that replaces nothing counts; typing '@' at index 5
        // sets mLastIndex to 6, just past the '@'.
        if (before == 0 && count == 1) {
            char ca = s.charAt(start);
            if (ca == '@') {
                mLastIndex = start + 1;
                if (mListener != null) {
                    mListener.sendEmptyMessage(9100);
                }
            }

        }
    }

    public int getCurrentInex() {
        return mLastIndex;
    }

    public void addAt(String member) {
        if (!mAtList.contains(member)) {
            mAtList.add(member);
        }
    }

    public void deleteAt(CharSequence s, int start, int count, int after) {
        if (count != 1 || after != 0) {
            return;
        }
        if (mAtList.isEmpty()) {
            return;
        }

        StringBuilder text = new StringBuilder(s);
        for (String one : mAtList) {
            // mLastIndex is overwritten for each member, so after the loop it holds the last
            // member's search result, or -1.
            mLastIndex = text.indexOf("@" + one, start - one.length());
            // For "hi @bob" with '@' at 3, deleting index 6 (the final 'b') gives 6 == 3 + 3 and
            // posts the name.
            if (start == mLastIndex + one.length() && mListener != null) {
                mListener.obtainMessage(9102, one).sendToTarget();
            }
        }
    }

    // The stored record is the day of year followed by comma-separated group ids
    public boolean reachAtLimit(Context context, String gid) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        SpUtils sp = SpUtils.getInstance(context, this.getClass().getName());
        String day_gid = sp.getStringData(AtFlag, "");
        int count = 0;
        if (!TextUtils.isEmpty(day_gid) && day_gid.startsWith("" + day)) {
            String[] ids = day_gid.split(",");
            // Index 0 holds the day, so counting starts at 1.
            for (int i = 1; i < ids.length; i++) {
                if (ids[i].equals(gid)) {
                    count++;
                }
            }
        } else {
            // A missing record or one from another day restarts as "day,gid".
            sp.setStringData(AtFlag, day + "," + gid);
        }
        // True only once gid appears three or more times.
        return count > 2;
    }

    public void recordAtAll(Context context, String gid) {
        SpUtils sp = SpUtils.getInstance(context, this.getClass().getName());
        String day_gid = sp.getStringData(AtFlag, "");
        // Appends gid to the stored record as it stands.
        sp.setStringData(AtFlag, day_gid + "," + gid);
    }
}
