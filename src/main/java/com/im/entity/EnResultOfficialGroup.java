/*
 * Response wrapping an optional official group record. Both getters return null when the record is
 * absent instead of throwing.
 */
package com.im.entity;

public class EnResultOfficialGroup extends EnResultBase {
    private OfficialInfo official;

    public String getGroup() {
        return official == null ? null : official.groupid;
    }

    public String getTitle() {
        return official == null ? null : official.grouptitle;
    }

    /**
     * Private, so callers only reach the id and title through the outer getters.
     */
    private static class OfficialInfo {
        private String groupid;
        private String grouptitle;
    }
}
