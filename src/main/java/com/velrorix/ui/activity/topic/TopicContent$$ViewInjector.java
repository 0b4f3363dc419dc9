/*
 * Binds the views of a TopicContent screen to its fields and unbinds them again. inject looks up
 * each id in the given source through the finder, which fails when a required view is missing, and
 * casts the view to the field's type. reset nulls the same fields so the screen no longer holds
 * the views. inject must run after the layout is set, and both methods must cover the same set of
 * fields.
 */
package com.velrorix.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.NoScrollGridView;
import com.velrorix.ui.widget.CircularImage;

public class TopicContent$$ViewInjector {
  /**
   * TopicContent passes itself as both target and source, so the views are searched in the
   * activity's own layout. The third argument only names the field in the error raised when the id
   * is not found.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.topic.TopicContent target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topicBlack, "field 'topicBlack'");
    // Each cast assumes the layout declares this id with a matching view type; a mismatch fails
    // with a ClassCastException during inject.
    target.topicBlack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_book_head_img, "field 'ivBookHeadImg'");
    target.ivBookHeadImg = (CircularImage) view;
    view = finder.findRequiredView(source, R.id.tv_top_topic_create, "field 'tvTopTopicCreate'");
    target.tvTopTopicCreate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_time, "field 'tvTopicTime'");
    target.tvTopicTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_top_fave, "field 'ivTopFave'");
    target.ivTopFave = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_fave_num, "field 'tvFaveNum'");
    target.tvFaveNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_title, "field 'tvTopicTitle'");
    target.tvTopicTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_topic_jubao, "field 'rlTopicJubao'");
    target.rlTopicJubao = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_topic_img, "field 'ivTopicImg'");
    target.ivTopicImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_content, "field 'tvTopicContent'");
    target.tvTopicContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_comment_user_num, "field 'tvTopicCommentUserNum'");
    target.tvTopicCommentUserNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_num, "field 'commentNum'");
    target.commentNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.topicGridview, "field 'topicGridview'");
    target.topicGridview = (NoScrollGridView) view;
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = (ImageView) view;
  }

  /**
   * Clears exactly the fields set by inject; a field added to inject but not here would keep
   * holding its view.
   */
  public static void reset(com.velrorix.ui.activity.topic.TopicContent target) {
    target.topicBlack = null;
    target.ivBookHeadImg = null;
    target.tvTopTopicCreate = null;
    target.tvTopicTime = null;
    target.ivTopFave = null;
    target.tvFaveNum = null;
    target.tvTopicTitle = null;
    target.rlTopicJubao = null;
    target.ivTopicImg = null;
    target.tvTopicContent = null;
    target.tvTopicCommentUserNum = null;
    target.commentNum = null;
    target.topicGridview = null;
    target.comment = null;
  }
}
