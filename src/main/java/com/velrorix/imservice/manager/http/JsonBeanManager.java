/*
 * Singleton holding one story details bean shared between screens. Set stores it, get returns it
 * or null, and clear drops it.
 */
package com.velrorix.imservice.manager.http;

import com.velrorix.JsonBean.StoryDetailsBean;

/**
 * The story details that StoryDetailsActivity loaded, for its fragments; cleared when it closes.
 */
public class JsonBeanManager {
    private static JsonBeanManager instance;
    private StoryDetailsBean storyDetailsBean;

    public static JsonBeanManager getInstance() {
        if (instance == null) {
            synchronized (JsonBeanManager.class) {
                if (instance == null) {
                    instance = new JsonBeanManager();
                }
            }
        }
        return instance;
    }

    private JsonBeanManager() {
    }

    public StoryDetailsBean getStoryDetailsBean() {
        return storyDetailsBean;
    }

    /**
     * A later set replaces the earlier bean, so only the most recently loaded story's details are
     * held at any time.
     */
    public void setStoryDetailsBean(StoryDetailsBean bean) {
        storyDetailsBean = bean;
    }

    /**
     * After this, getStoryDetailsBean returns null, which YXStoryManager answers with an empty set
     * of group ids.
     */
    public void clearStoryDetailBean() {
        storyDetailsBean = null;
    }
}
