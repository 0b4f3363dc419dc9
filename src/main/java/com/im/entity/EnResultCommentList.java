/*
 * Response carrying a list of feed comments in its text field, with status inherited from
 * EnResultBase.
 */
package com.im.entity;

import com.im.entity.FeedEntity.FeedComment;

import java.util.List;

public class EnResultCommentList extends EnResultBase {
    public List<FeedComment> text;
}
