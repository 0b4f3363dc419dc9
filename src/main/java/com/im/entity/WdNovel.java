package com.im.entity;

/**
 * The only payload is the id string.
 */
public class WdNovel extends EnResultBase {
    private String id;

    public String getId() {
        return id;
    }
}
