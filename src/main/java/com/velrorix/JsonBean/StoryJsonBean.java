/*
 * Holds only a story title; no other story fields are kept.
 */
package com.velrorix.JsonBean;

/**
 * A story of SquareResult and LikeStoryBean; LikeStoryAdapter shows its title.
 */
public class StoryJsonBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
