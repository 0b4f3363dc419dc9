// Stand-in for the IM client library's RecallNotificationMessage: the body that replaces a recalled message,
// naming the user who recalled it.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

/**
 * Keeps only the operator id, whereas the library's class also carries fields such as the recall
 * time and the original message's type.
 */
public class RecallNotificationMessage extends MessageContent {
    private String operatorId;

    public RecallNotificationMessage(String operatorId) {
        this.operatorId = operatorId;
    }

    private RecallNotificationMessage(Parcel in) {
        super(in);
        operatorId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operatorId);
    }

    public static final Parcelable.Creator<RecallNotificationMessage> CREATOR = new Parcelable.Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel source) {
            return new RecallNotificationMessage(source);
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };

    public String getOperatorId() {
        return operatorId;
    }
}
