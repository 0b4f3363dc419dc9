// Stand-in for the IM client library's MentionedInfo: who a group message mentions (everyone, or a list of user ids).
package io.rong.imlib.model;

import java.util.List;

/**
 * Unlike the library's MentionedInfo, this is not Parcelable, so MessageContent writes its fields
 * itself.
 */
public class MentionedInfo {
    public enum MentionedType {
        ALL, PART
    }

    private MentionedType type;
    private List<String> userIdList;
    String mentionedContent;

    public MentionedType getType() {
        return type;
    }

    public void setType(MentionedType type) {
        this.type = type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public void setMentionedUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    public void setMentionedContent(String mentionedContent) {
        this.mentionedContent = mentionedContent;
    }
}
