/*
 * Pairs the result code with the remark-name entries; both are read-only here, and the list is
 * handed out as the stored reference.
 */
package com.velrorix.JsonBean;

import com.velrorix.entity.RemarkNameEntity;

import java.util.List;

/**
 * Reply of /GetUsersName: result "1" and the remark names the user gave to others.
 */
public class RemarkNameJsonBean {
    private String result;
    private List<RemarkNameEntity> users;

    public String getResult() {
        return result;
    }

    public List<RemarkNameEntity> getUsers() {
        return users;
    }
}
