/*
 * Holds one bookmark record made of a nullable Long id and four string fields, including
 * totalCount, with a plain getter and setter for each field.
 */
package com.velrorix.DB.entity;

//剧本书签
public class StoryBookMarkEntity {

	 private Long id;
	 private String storyId;
	 private String markItem;
	 private String totalCount;
	 private String fromMsgId;

	    /**
	     * Leaves every field null, for callers that fill the record through its setters.
	     */
	    public StoryBookMarkEntity() {
	    }

	    /**
	     * Sets only the id; the four string fields stay null until their setters are called.
	     */
	    public StoryBookMarkEntity(Long id) {
	        this.id = id;
	    }

	    /**
	     * Arguments are positional and must follow the field order: id, storyId, markItem,
	     * totalCount, then fromMsgId.
	     */
	    public StoryBookMarkEntity(Long id, String storyId, String markItem, String totalCount, String fromMsgId) {
	        this.id = id;
	        this.storyId = storyId;
	        this.markItem = markItem;
	        this.totalCount = totalCount;
	        this.fromMsgId = fromMsgId;
	    }

	    public Long getId() {
	        return id;
	    }

	    public void setId(Long id) {
	        this.id = id;
	    }

	    public String getStoryId() {
	        return storyId;
	    }

	    public void setStoryId(String storyId) {
	        this.storyId = storyId;
	    }

	    public String getMarkItem() {
	        return markItem;
	    }

	    public void setMarkItem(String markItem) {
	        this.markItem = markItem;
	    }

	    public String getTotalCount() {
	        return totalCount;
	    }

	    public void setTotalCount(String totalCount) {
	        this.totalCount = totalCount;
	    }

	    public String getFromMsgId() {
	        return fromMsgId;
	    }

	    public void setFromMsgId(String fromMsgId) {
	        this.fromMsgId = fromMsgId;
	    }
}
