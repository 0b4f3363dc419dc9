// Stand-in for the IM client library's ImageMessage: an image body with its local file, thumbnail and uploaded
// (remote) URIs, the full-size flag and an extra string.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

/**
 * Has no getRemoteUri, unlike the library's ImageMessage, so remoteUri is only set and parcelled.
 */
public class ImageMessage extends MessageContent {
    private Uri localUri;
    private Uri thumUri;
    private Uri remoteUri;
    private boolean isFull;
    private String extra;

    public ImageMessage() {
    }

    private ImageMessage(Parcel in) {
        super(in);
        localUri = readUri(in);
        thumUri = readUri(in);
        remoteUri = readUri(in);
        isFull = in.readInt() == 1;
        extra = in.readString();
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeUri(dest, localUri);
        writeUri(dest, thumUri);
        writeUri(dest, remoteUri);
        dest.writeInt(isFull ? 1 : 0);
        dest.writeString(extra);
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
