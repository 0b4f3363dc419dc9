/*
 * Singleton for the story shown in the details screen. It stores that story's picture url and
 * derives group ids from the shared StoryDetailsBean in JsonBeanManager, so results depend on that
 * bean having been set for the same story.
 */
package com.velrorix.imservice.manager.http;

import android.text.TextUtils;

import com.velrorix.JsonBean.StoryDetailsBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The story open in StoryDetailsActivity: its picture, and its groups from the details that
 * JsonBeanManager holds.
 */
public class YXStoryManager {
    private static YXStoryManager instance;
    private String mCurrentStoryImage;

    public static YXStoryManager instance() {
        if (instance == null) {
            synchronized (YXStoryManager.class) {
                if (instance == null) {
                    instance = new YXStoryManager();
                }
            }
        }
        return instance;
    }

    private YXStoryManager() {
    }

    /**
     * 设置当前剧图片
     */
    public void setCurrentStoryImage(String url) {
        // Replaces any earlier url, with no check on its value.
        mCurrentStoryImage = url;
    }

    /**
     * The ids of the story's groups whose type (isplay) is one of groupTypes; empty when the
     * loaded details are of another story.
     */
    public Set<Integer> getGroupIdsByStoryIdAndGroupTypes(int storyId, List<Integer> groupTypes) {
        Set<Integer> ids = new HashSet<>();
        StoryDetailsBean bean = JsonBeanManager.getInstance().getStoryDetailsBean();
        // The bean's id is compared as text, so storyId is turned into a string first. A missing
        // bean, missing groups or a different story all give an empty set.
        if (bean == null || bean.getGroups() == null || !TextUtils.equals(bean.getId(), String.valueOf(storyId))) {
            return ids;
        }
        for (StoryDetailsBean.GroupsEntity group : bean.getGroups()) {
            // Example: groupTypes [1, 2] and groups with isplay 1, 3, 2 and groupid 10, 11, 12
            // give {10, 12}.
            if (groupTypes.contains(Integer.valueOf(group.getIsplay()))) {
                // A HashSet, so a group id that appears twice is kept once and the order is not
                // preserved.
                ids.add(Integer.valueOf(group.getGroupid()));
            }
        }
        return ids;
    }
}
