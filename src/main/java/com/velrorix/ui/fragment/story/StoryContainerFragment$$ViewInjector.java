/*
 * Binds the story pager, the channel strip and the expanded channel panel of
 * StoryContainerFragment by id, and clears all three on reset.
 */
package com.velrorix.ui.fragment.story;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.ChannelSelectMore;
import com.velrorix.ui.customview.ChannelSelectScrollview;

public class StoryContainerFragment$$ViewInjector {
  /**
   * Each of the three ids is required; findRequiredView fails with the field name when one is
   * missing, and each view is cast to its field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.story.StoryContainerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager_story_play_container, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.channelselect_view, "field 'channelSelectScrollview'");
    target.channelSelectScrollview = (ChannelSelectScrollview) view;
    view = finder.findRequiredView(source, R.id.channelselect_view_more, "field 'channelSelectMore'");
    target.channelSelectMore = (ChannelSelectMore) view;
  }

  /**
   * Nulls every bound view so the fragment holds no references to a destroyed layout.
   */
  public static void reset(com.velrorix.ui.fragment.story.StoryContainerFragment target) {
    target.viewPager = null;
    target.channelSelectScrollview = null;
    target.channelSelectMore = null;
  }
}
