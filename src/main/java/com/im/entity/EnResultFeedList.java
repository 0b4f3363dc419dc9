/*
 * Response carrying a list of feed texts in its text field, with status inherited from
 * EnResultBase.
 */
package com.im.entity;

import com.im.entity.FeedEntity.FeedText;

import java.util.List;

public class EnResultFeedList extends EnResultBase {
    public List<FeedText> text;
}
