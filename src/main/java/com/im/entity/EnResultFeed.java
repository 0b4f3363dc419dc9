/*
 * Response carrying a single feed content in its text field, with status inherited from
 * EnResultBase.
 */
package com.im.entity;

import com.im.entity.FeedEntity.FeedContent;

public class EnResultFeed extends EnResultBase {
    public FeedContent text;
}
