/*
 * Binds six views of the chat screen into the package-visible fields of ChatFragment by id, and
 * clears them again. inject uses findRequiredView, so a missing id fails with an error that names
 * the field instead of leaving a null. It must run after the layout is inflated.
 */
package com.im.chat;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.widget.YxKeyboard;
import com.velrorix.R;

public class ChatFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.prl_chatlist, "field 'mListView'");
    target.mListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.rl_chat_announce, "field 'mAnnounceView'");
    target.mAnnounceView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.yk_chat_input, "field 'mInputView'");
    target.mInputView = (YxKeyboard) view;
    view = finder.findRequiredView(source, R.id.iv_chat_applyrole, "field 'mApplyRole'");
    target.mApplyRole = view;
    view = finder.findRequiredView(source, R.id.rl_chat_loading, "field 'mLoadingView'");
    target.mLoadingView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_mention, "field 'mBtnMention'");
    target.mBtnMention = view;
  }

  /**
   * Sets every field that inject filled back to null, so any code reading them afterwards sees
   * null.
   */
  public static void reset(ChatFragment target) {
    target.mListView = null;
    target.mAnnounceView = null;
    target.mInputView = null;
    target.mApplyRole = null;
    target.mLoadingView = null;
    target.mBtnMention = null;
  }
}
