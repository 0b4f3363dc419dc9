/*
 * Response with the group creator's id and the list of GroupMember entries.
 */
package com.im.entity;

import java.util.List;

public class EnResultMembers extends EnResultBase {
    public String creator;
    public List<GroupMember> list;
}
