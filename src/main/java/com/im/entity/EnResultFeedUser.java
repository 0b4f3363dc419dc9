/*
 * Response carrying one feed user's info, with status inherited from EnResultBase.
 */
package com.im.entity;

import com.im.entity.FeedEntity.FeedUser;

public class EnResultFeedUser extends EnResultBase {
    public FeedUser userInfo;
}
