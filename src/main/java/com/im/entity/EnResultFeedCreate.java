/*
 * Response returning the numeric textId of a newly created feed item, with inherited status.
 */
package com.im.entity;

public class EnResultFeedCreate extends EnResultBase {
    public int textId;
}
