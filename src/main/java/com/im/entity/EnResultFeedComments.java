/*
 * Response carrying one feed detail in its text field, with status inherited from EnResultBase.
 */
package com.im.entity;

import com.im.entity.FeedEntity.FeedDetail;

public class EnResultFeedComments extends EnResultBase {
    public FeedDetail text;
}
