/*
 * Binds the views of FragmentBaseAct's layout to its fields. inject looks up each id in the given
 * source through the Finder and casts the view into the field, and reset sets the same fields to
 * null so the activity no longer holds the views. Every lookup is required, so inject must run
 * after the layout is in place.
 */
package com.im.activitys;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class FragmentBaseAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.im.activitys.FragmentBaseAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_fragment_left, "field 'mIvBack'");
    target.mIvBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_fragment_right, "field 'mIvMore'");
    target.mIvMore = (ImageView) view;
    view = finder.findRequiredView(source, R.id.vp_fragment_base, "field 'mVpFragment'");
    target.mVpFragment = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.ll_selector_group, "field 'mSelectLayout'");
    target.mSelectLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_fragment_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_fragment_btn, "field 'mTvBtn'");
    target.mTvBtn = (ImageView) view;
    // The two group lookups go into one list in this order, so index 0 is the play group and index
    // 1 is the chat group. FragmentBaseAct uses these indexes as page numbers.
    target.mRlItems = ButterKnife.Finder.listOf(
      (RelativeLayout) finder.findRequiredView(source, R.id.rl_play_group, "mRlItems"), 
      (RelativeLayout) finder.findRequiredView(source, R.id.rl_chat_group, "mRlItems")
    );
    target.mIvNotis = ButterKnife.Finder.listOf(
      (ImageView) finder.findRequiredView(source, R.id.iv_noti_play, "mIvNotis"), 
      (ImageView) finder.findRequiredView(source, R.id.iv_noti_chat, "mIvNotis")
    );
  }

  /**
   * Clears every field that inject set, including both lists.
   */
  public static void reset(com.im.activitys.FragmentBaseAct target) {
    target.mIvBack = null;
    target.mIvMore = null;
    target.mVpFragment = null;
    target.mSelectLayout = null;
    target.mTvTitle = null;
    target.mTvBtn = null;
    target.mRlItems = null;
    target.mIvNotis = null;
  }
}
