// Stand-in for the IM client library's RongIMClient: connects with a token registered in IMStore, sends, reads
// and recalls the connected user's messages in that in-process store, and tells the app's callbacks and
// listeners on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;

import java.util.List;

public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient();
    private static volatile String sUserId;
    private static volatile ConnectionStatusListener.ConnectionStatus sStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static volatile OnReceiveMessageListener sReceiveListener;
    private static volatile ConnectionStatusListener sStatusListener;
    private static volatile RecallMessageListener sRecallListener;

    /**
     * Only four codes exist in this stub. The real ErrorCode has many more, and each of them
     * carries a numeric code.
     */
    public enum ErrorCode {
        RC_CONN_USER_BLOCKED, NOT_IN_GROUP, FORBIDDEN_IN_GROUP, RC_NET_CHANNEL_INVALID
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageWithUploadListenerCallback {
        public abstract void onAttached(Message message, UploadImageStatusListener listener);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);
    }

    /** Handed to the app by onAttached: the app uploads the image itself, then reports here. */
    public static class UploadImageStatusListener {
        /**
         * Only update and success exist here. The real UploadImageStatusListener also has error(),
         * so an app cannot report a failed upload to this stub.
         */
        private final String from;
        private final Message message;
        private final SendImageMessageWithUploadListenerCallback callback;

        UploadImageStatusListener(String from, Message message, SendImageMessageWithUploadListenerCallback callback) {
            this.from = from;
            this.message = message;
            this.callback = callback;
        }

        public void update(final int progress) {
            post(new Runnable() {
                public void run() {
                    callback.onProgress(message, progress);
                }
            });
        }

        public void success(Uri remoteUri) {
            ((ImageMessage) message.getContent()).setRemoteUri(remoteUri);
            IMStore.sent(from, message);
            post(new Runnable() {
                public void run() {
                    callback.onSuccess(message);
                }
            });
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        /**
         * This stub has fewer states than the real ConnectionStatus, which also has CONNECTING and
         * TOKEN_INCORRECT, among others.
         */
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface RecallMessageListener {
        void onMessageRecalled(int messageId, RecallNotificationMessage recallNotificationMessage);
    }

    private RongIMClient() {
    }

    /** Nothing to set up for the in-process service. */
    public static void init(Context context) {
    }

    /**
     * The appKey is ignored here. The real client uses it to identify the app to the service.
     */
    public static void init(Context context, String appKey) {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void connect(String token, final ConnectCallback callback) {
        // The token is looked up in IMStore at once, with no network. So onError is never called
        // here, while the real client reports connection failures through it.
        final String userId = IMStore.userOf(token);
        if (userId != null) {
            sUserId = userId;
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        }
        post(new Runnable() {
            public void run() {
                if (userId == null) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static void setRecallMessageListener(RecallMessageListener listener) {
        sRecallListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return sStatus;
    }

    public void disconnect() {
        sUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** resultCallback gets the stored message first, then sendCallback the outcome (its local id). */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback sendCallback,
                            final ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored in this stub. The real client uses them for the
        // push notification that an offline receiver gets.
        final String from = sUserId;
        final Message message = Message.obtain(targetId, type, content);
        IMStore.keep(from, message, Message.SentStatus.SENT);
        post(new Runnable() {
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
                if (sendCallback != null && from != null) {
                    sendCallback.onSuccess(message.getMessageId());
                } else if (sendCallback != null) {
                    sendCallback.onError(message.getMessageId(), ErrorCode.RC_NET_CHANNEL_INVALID);
                }
            }
        });
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageWithUploadListenerCallback callback) {
        // pushContent and pushData are ignored here, unlike the real client, which uses them for
        // the receiver's push notification.
        final String from = sUserId;
        IMStore.keep(from, message, Message.SentStatus.SENDING);
        post(new Runnable() {
            public void run() {
                if (from == null) {
                    callback.onError(message, ErrorCode.RC_NET_CHANNEL_INVALID);
                } else {
                    callback.onAttached(message, new UploadImageStatusListener(from, message, callback));
                }
            }
        });
    }

    /** Newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        answer(callback, IMStore.history(sUserId, type, targetId, Integer.MAX_VALUE, count));
    }

    /** The messages older than oldestMessageId, newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        answer(callback, IMStore.history(sUserId, type, targetId, oldestMessageId, count));
    }

    /** Answers null for an id the connected user does not have. */
    public void getMessage(int messageId, ResultCallback<Message> callback) {
        answer(callback, IMStore.find(sUserId, messageId));
    }

    public void getUnreadMentionedMessages(Conversation.ConversationType type, String targetId,
                                           ResultCallback<List<Message>> callback) {
        answer(callback, IMStore.unreadMentions(sUserId, type, targetId));
    }

    public void recallMessage(Message message, String pushContent,
                              final ResultCallback<RecallNotificationMessage> callback) {
        // pushContent is ignored here. The recall also happens in place, directly on IMStore's
        // copies.
        if (sUserId == null) {
            post(new Runnable() {
                public void run() {
                    callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                }
            });
        } else {
            answer(callback, IMStore.recall(message));
        }
    }

    /** The connected user's conversations, in no order. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        answer(callback, IMStore.conversations(sUserId));
    }

    /** Drops the conversation from the list; its messages stay. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        answer(callback, IMStore.removeConversation(sUserId, type, targetId));
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        answer(callback, IMStore.clearMessages(sUserId, type, targetId));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        answer(callback, IMStore.clearUnread(sUserId, type, targetId));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        answer(callback, IMStore.setTop(sUserId, type, targetId, isTop));
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     ResultCallback<Boolean> callback) {
        answer(callback, IMStore.saveDraft(sUserId, type, targetId, content));
    }

    /** From IMStore: a message reached owner's device. */
    static void received(String owner, final Message message) {
        if (owner.equals(sUserId)) {
            post(new Runnable() {
                public void run() {
                    OnReceiveMessageListener listener = sReceiveListener;
                    if (listener != null) {
                        // left is always 0 here. The real client passes the number of received
                        // messages still to come in the same batch.
                        listener.onReceived(message, 0);
                    }
                }
            });
        }
    }

    /** From IMStore: a message on owner's device was recalled by its sender. */
    static void recalled(String owner, final int messageId, final RecallNotificationMessage notice) {
        if (owner.equals(sUserId)) {
            post(new Runnable() {
                public void run() {
                    RecallMessageListener listener = sRecallListener;
                    if (listener != null) {
                        listener.onMessageRecalled(messageId, notice);
                    }
                }
            });
        }
    }

    private static void setStatus(final ConnectionStatusListener.ConnectionStatus status) {
        sStatus = status;
        post(new Runnable() {
            public void run() {
                ConnectionStatusListener listener = sStatusListener;
                if (listener != null) {
                    listener.onChanged(status);
                }
            }
        });
    }

    /** A null callback is allowed: the result is then dropped. */
    private static <T> void answer(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
