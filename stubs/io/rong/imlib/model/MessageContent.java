// Stand-in for the IM client library's MessageContent: the base of every message body, carrying the sender's
// UserInfo and the MentionedInfo. Parcelable, so that a Message and its content can be put into an Intent.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Declares no abstract encode method, unlike the library's MessageContent, whose bodies must each
 * turn themselves into bytes. Here a body travels only by the fields it writes to a parcel.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    protected MessageContent() {
    }

    protected MessageContent(Parcel in) {
        if (in.readInt() == 1) {
            userInfo = new UserInfo(in.readString(), in.readString(), readUri(in));
        }
        if (in.readInt() == 1) {
            mentionedInfo = new MentionedInfo();
            mentionedInfo.setType(Message.readEnum(in, MentionedInfo.MentionedType.class));
            mentionedInfo.setMentionedUserIdList(in.createStringArrayList());
            mentionedInfo.mentionedContent = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userInfo == null ? 0 : 1);
        if (userInfo != null) {
            dest.writeString(userInfo.getUserId());
            dest.writeString(userInfo.getName());
            writeUri(dest, userInfo.getPortraitUri());
        }
        dest.writeInt(mentionedInfo == null ? 0 : 1);
        if (mentionedInfo != null) {
            Message.writeEnum(dest, mentionedInfo.getType());
            dest.writeStringList(mentionedInfo.getMentionedUserIdList());
            dest.writeString(mentionedInfo.mentionedContent);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected static void writeUri(Parcel dest, Uri uri) {
        dest.writeString(uri == null ? null : uri.toString());
    }

    protected static Uri readUri(Parcel in) {
        String s = in.readString();
        return s == null ? null : Uri.parse(s);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }
}
