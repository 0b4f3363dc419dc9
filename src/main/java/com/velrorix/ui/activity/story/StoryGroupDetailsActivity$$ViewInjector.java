/*
 * Binds the views of StoryGroupDetailsActivity's layout to its fields, and clears them again.
 * inject finds each view by ID in the given source through a ButterKnife finder, then casts it to
 * the type of the matching field. reset sets the same fourteen fields back to null.
 */
package com.velrorix.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.GroupManagerGridView;

public class StoryGroupDetailsActivity$$ViewInjector {
  /**
   * findRequiredView fails when the ID is absent from the source, and the quoted description names
   * the field in that error. Each cast throws ClassCastException if the layout declares a
   * different view type for that ID.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.story.StoryGroupDetailsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvGroupMemberNum, "field 'tvGroupMemberNum'");
    target.tvGroupMemberNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvGroupName, "field 'tvGroupName'");
    target.tvGroupName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvGroupId, "field 'tvGroupId'");
    target.tvGroupId = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvGroupCreateName, "field 'tvGroupCreateName'");
    target.tvGroupCreateName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvGroupIntro, "field 'tvGroupIntro'");
    target.tvGroupIntro = (TextView) view;
    // The ID and the field name differ here (gv_family_member goes into gridView). The description
    // string names the field, so errors point at the Java field rather than the layout ID.
    view = finder.findRequiredView(source, R.id.gv_family_member, "field 'gridView'");
    target.gridView = (GroupManagerGridView) view;
    view = finder.findRequiredView(source, R.id.rl_set_group_name, "field 'rl_set_group_name'");
    target.rl_set_group_name = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.messageCommBtn, "field 'llmessageComm'");
    target.llmessageComm = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rl_message_setting, "field 'rl_message_setting'");
    target.rl_message_setting = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_group_announcement, "field 'rl_group_announcement'");
    target.rl_group_announcement = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_group_announcement_chat, "field 'rl_chat_announcement'");
    target.rl_chat_announcement = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tvSettingImg, "field 'tvSettingImg'");
    target.tvSettingImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.settingGroupName, "field 'settingGroupName'");
    target.settingGroupName = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rlSetting, "field 'rlSetting'");
    target.rlSetting = (RelativeLayout) view;
  }

  /**
   * Undoes inject field by field, so a field added to one method must be added to the other.
   * Otherwise the activity keeps a view reference after ButterKnife.reset runs in onDestroy.
   */
  public static void reset(com.velrorix.ui.activity.story.StoryGroupDetailsActivity target) {
    target.tvGroupMemberNum = null;
    target.tvGroupName = null;
    target.tvGroupId = null;
    target.tvGroupCreateName = null;
    target.tvGroupIntro = null;
    target.gridView = null;
    target.rl_set_group_name = null;
    target.llmessageComm = null;
    target.rl_message_setting = null;
    target.rl_group_announcement = null;
    target.rl_chat_announcement = null;
    target.tvSettingImg = null;
    target.settingGroupName = null;
    target.rlSetting = null;
  }
}
