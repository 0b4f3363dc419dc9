/*
 * Singleton that carries settings from the screen that opens the comment screens to those screens:
 * type, story id, topic id and a story flag. Values persist until replaced, so a caller that
 * leaves one unset passes on the previous screen's value.
 */
package com.velrorix.imservice.manager.http;

/**
 * What the comment screens show: set by the caller before it opens SquareCommentActivity or
 * ResponseFloorActivity, read by those screens.
 */
public class SquareCommentManager {
    private static SquareCommentManager instance;
    private String type;
    private String storyId;
    private String topicId;
    /**
     * False before any set, so an untouched manager reports a post rather than a story.
     */
    private boolean isStory;

    public static SquareCommentManager getInstance() {
        if (instance == null) {
            synchronized (SquareCommentManager.class) {
                if (instance == null) {
                    instance = new SquareCommentManager();
                }
            }
        }
        return instance;
    }

    private SquareCommentManager() {
    }

    /**
     * A SquareCommentActivity.SquareCommentType name.
     */
    public String getType() {
        return type;
    }

    /**
     * Stored as given, with no check that it matches any type.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * 评论的是剧本（true）还是帖子（false）
     */
    public boolean isStory() {
        return isStory;
    }

    public void setIsStory(boolean isStory) {
        this.isStory = isStory;
    }
}
