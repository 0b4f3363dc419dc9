/*
 * Binds the activity's annotated view fields to widgets in its inflated layout, and releases them
 * again. Call `inject` after the layout is set and before any field is used. `reset` undoes every
 * assignment that `inject` makes.
 */
package com.velrorix.ui.activity.chat.topic;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;

public class TopicMessageActivity$$ViewInjector {
  /**
   * Looks up each id through the finder in `source` and casts the result to the field's declared
   * type. `findRequiredView` fails when an id is absent from the layout, and the quoted field name
   * goes into that error. A widget of a different class under one of these ids raises
   * ClassCastException at the cast. Renaming or retyping a field means editing both its line here
   * and its line in `reset`.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.chat.topic.TopicMessageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn'");
    target.leftBtn = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.img_icon, "field 'imgIcon'");
    target.imgIcon = (com.velrorix.ui.widget.CircularImage) view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_ttitle, "field 'tvTTitle'");
    target.tvTTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.message_list1, "field 'messageList1'");
    target.messageList1 = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.tt_new_msg_tip1, "field 'ttNewMsgTip1'");
    target.ttNewMsgTip1 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.myFaceInputView, "field 'myFaceInputView'");
    target.myFaceInputView = (com.velrorix.ui.widget.FaceInputView) view;
    view = finder.findRequiredView(source, R.id.edit_send, "field 'editSend'");
    target.editSend = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend'");
    target.tvSend = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imgTheSpell, "field 'imgTheSpell'");
    target.imgTheSpell = (android.widget.ImageView) view;
  }

  /**
   * Nulls every field that `inject` set, so the activity holds no view references afterwards. It
   * does no lookups, so it works even when `inject` never ran.
   */
  public static void reset(com.velrorix.ui.activity.chat.topic.TopicMessageActivity target) {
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
    target.tvRight = null;
    target.imgTheSpell = null;
  }
}
