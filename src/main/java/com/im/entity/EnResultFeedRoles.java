/*
 * Response carrying a list of feed roles, with status inherited from EnResultBase.
 */
package com.im.entity;

import com.im.entity.FeedEntity.FeedRole;

import java.util.List;

public class EnResultFeedRoles extends EnResultBase {
    public List<FeedRole> roles;
}
