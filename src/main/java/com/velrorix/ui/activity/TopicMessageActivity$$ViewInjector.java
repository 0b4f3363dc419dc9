/*
 * Binds the views of TopicMessageActivity's layout to its fields, and clears those fields again.
 * inject looks up each id through the Finder and casts the view to the field's type. reset sets
 * every bound field back to null. inject can only succeed once the activity's content view is set,
 * which is why onCreate calls ButterKnife.inject after setContentView.
 */
package com.velrorix.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velrorix.R;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.FaceInputView;

public class TopicMessageActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with the quoted field description when the id is missing from
   * source. A later lookup therefore never runs on a layout that lacks an earlier view. The casts
   * must match the widget types declared in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final TopicMessageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn'");
    target.leftBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_icon, "field 'imgIcon'");
    target.imgIcon = (CircularImage) view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_ttitle, "field 'tvTTitle'");
    target.tvTTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_list1, "field 'messageList1'");
    target.messageList1 = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.tt_new_msg_tip1, "field 'ttNewMsgTip1'");
    target.ttNewMsgTip1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.myFaceInputView, "field 'myFaceInputView'");
    target.myFaceInputView = (FaceInputView) view;
    view = finder.findRequiredView(source, R.id.edit_send, "field 'editSend'");
    target.editSend = (EditText) view;
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend'");
    target.tvSend = (TextView) view;
  }

  /**
   * Nulls exactly the eleven fields that inject assigns, so no view reference is held through the
   * target after reset.
   */
  public static void reset(TopicMessageActivity target) {
    target.leftBtn = null;
    target.imgIcon = null;
    target.tvName = null;
    target.topbar = null;
    target.tvTTitle = null;
    target.tvTime = null;
    target.messageList1 = null;
    target.ttNewMsgTip1 = null;
    target.myFaceInputView = null;
    target.editSend = null;
    target.tvSend = null;
  }
}
