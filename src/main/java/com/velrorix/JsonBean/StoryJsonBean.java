package com.velrorix.JsonBean;

/**
 * A story of SquareResult and LikeStoryBean; no field of it is read.
 */
public class StoryJsonBean {
}
