/*
 * Read-only holder of a group member's id, nickname and portrait; with no setters, the rest of the
 * code can only read it.
 */
package com.velrorix.JsonBean;

/**
 * A member of a story or family group.
 */
public class Members {
    private String id;
    private String nickname;
    private String portrait;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }
}
