package com.velrorix.ui.fragment.story;

/**
 * 分类页“剧”的一个频道的剧列表。StoryContainerFragment 以参数 "type" 传入频道 id，
 * 取数、分页、刷新与删除广播都与自戏频道的 SelfPlayListFragment 相同
 */
public class StoryListFragment extends SelfPlayListFragment {
}
