/*
 * Checks, under Robolectric, that typing @ in the chat keyboard's text field right after another
 * character sends exactly one message, with what 9100, to the handler registered through
 * addAtListener. The handler records each what it receives, and the main looper is idled so that
 * posted messages are delivered before the list is compared.
 */
package com.im.basemng;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.im.widget.YxKeyboard;
import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberAtManagerTest {

    @Test
    public void anAtTypedRightAfterAnotherKeyOpensTheMemberPicker() throws Exception {
        // Each what the keyboard sends is collected here; the test passes only if there is exactly
        // one.
        final List<Integer> sent = new ArrayList<>();
        YxKeyboard keyboard = new YxKeyboard(RuntimeEnvironment.getApplication());
        keyboard.addAtListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        });
        EditText edit = (EditText) keyboard.findViewById(R.id.et_yx_text);
        // the manager reads the wall clock: the user starts typing a while after the chat opened, then types fast
        Thread.sleep(1100);
        edit.append("晚");
        edit.append("@");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(9100), sent);
    }
}
