/*
 * Collects the message texts of a chat ListView by building each adapter row afresh and reading
 * its chat-text view.
 */
package com.velrorix.testsupport;

import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;

import java.util.ArrayList;
import java.util.List;

/** Test support: what a chat screen's message list shows. */
public final class ChatList {

    /** The texts of the chat's messages, in order. */
    public static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chatitem_text);
            // Rows without that text view are skipped, so the list can be shorter than the
            // adapter's count.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private ChatList() {
    }
}
