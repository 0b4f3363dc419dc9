/*
 * Drives one conversation's messages through the inherited client mImClient and handler mObserver:
 * it loads recent, older, mentioned and single messages, fetches server history over HTTP, sends
 * text and image messages, and recalls them. Results are not returned; they are posted to
 * mObserver as numbered messages carrying YxMessage objects, lists or ids. One YxMessageExtra, set
 * up by setMsgExtra, is serialized into the reusable text and image message objects used for every
 * send. An image send works in two stages: the client's onAttached hands over an upload status
 * listener, which is stored by key in mTaskList. The UploadPicHelper callback later completes that
 * listener with the uploaded path.
 */
package com.im.basemng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.im.entity.TTMessage;
import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.model.ManagerModel;
import com.im.utils.UploadPicHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.ui.adapter.album.ImageItem;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UpImgUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChatDataManager extends ManagerModel {

	private LoginManager mManager;
	private UploadPicHelper mUpHelper;
	private YxConversation mConversation;
	private YxMessageExtra mMsgExtra;
	private TextMessage mTextMessage;
	private ImageMessage mImageMessage;
	private ImageLoader mImageLoader;
	/**
	 * Preload listener: when an image finishes loading, it posts code 2007 with the image URI
	 * after 500 ms, but only if a 2007 message is already queued, so it pushes back an existing
	 * refresh rather than starting one.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (mObserver != null && mObserver.hasMessages(2007)) {
				mObserver.sendMessageDelayed(mObserver.obtainMessage(2007, imageUri), 500);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Page size used for each local history query.
	 */
	private int mPageCounts = 30;
	/**
	 * Oldest message id last requested, so a repeated request for the same page is not sent again.
	 */
	private int mFirstMsgId = 0;
	/**
	 * Sent as the isplay query parameter; defaults to 3 and becomes 1 or 2 in setMsgExtra.
	 */
	private int isplay = 3;
	/**
	 * Whether a welcome message may be included in the recent list; set in setMsgExtra.
	 */
	private boolean showWelcome = true;
	
	/**
	 * Builds one UserInfo for the logged-in user and attaches that same object to both reusable
	 * messages. The upload observer is registered here so later image uploads can complete their
	 * listeners.
	 */
	public ChatDataManager(YxConversation conversation, String msgType) {
		mConversation = conversation;
		mUpHelper = new UploadPicHelper();
		mUpHelper.addObserver(mUploadListener);
		mTextMessage = TextMessage.obtain("");
		mMsgExtra = new YxMessageExtra();
		mMsgExtra.setType(msgType);
		mManager = LoginManager.getInstance();
		UserInfo info = new UserInfo(mManager.getLoginUid(null),
				mManager.getUserName(), Uri.parse(mManager.getUserAvatar()));
		mTextMessage.setUserInfo(info);
		mTextMessage.setExtra(mMsgExtra.getJson());
		mImageMessage = new ImageMessage();
		mImageMessage.setUserInfo(info);
		mImageMessage.setExtra(mMsgExtra.getJson());
		mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
	}

	/**
	 * On success, posts code 2009 with the original message's local id as arg1 and the recall
	 * notification; errors are ignored.
	 */
	public void recallMsg(Message msg) {
		final Message bmsg = msg;
		final RongIMClient.ResultCallback<RecallNotificationMessage> recall = new RongIMClient.ResultCallback<RecallNotificationMessage>() {
			@Override
			public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
				if (mObserver != null && recallNotificationMessage != null) {
					mObserver.obtainMessage(2009,
							bmsg.getMessageId(),
							0, recallNotificationMessage).sendToTarget();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		};
		// a message without a server UId is reloaded before recalling
		if (TextUtils.isEmpty(msg.getUId())) {
			// The reloaded copy is what gets recalled, but the result callback still reports
			// bmsg's local id.
			mImClient.getMessage(msg.getMessageId(),
					new RongIMClient.ResultCallback<Message>() {
						@Override
						public void onSuccess(Message message) {
							mImClient.recallMessage(message, "", recall);
						}
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
		} else {
			mImClient.recallMessage(msg, "", recall);
		}
	}

	/**
	 * showWelcome becomes true only when group equals the conversation's target id. The first
	 * TypeMsgContent type sets isplay to 1, and the second sets it to 2 and records the group. Any
	 * other type leaves isplay unchanged. Both message templates are re-serialized, so the change
	 * applies to sends made after this call.
	 */
	public void setMsgExtra(String role, String title, String group) {
		mMsgExtra.setRole(role, title);
		showWelcome = group.equals(mConversation.getTargetId());
		if (mMsgExtra.getType().equals(YxMessageExtra.TypeMsgContent[0])) {
			isplay = 1;
		} else if (mMsgExtra.getType().equals(YxMessageExtra.TypeMsgContent[1])) {
			isplay = 2;
			mMsgExtra.setGroupId(group);
		}
		mTextMessage.setExtra(mMsgExtra.getJson());
		mImageMessage.setExtra(mMsgExtra.getJson());
	}

	@Override
	public void addRongMessage(YxMessage newMsg) {
		if (newMsg == null) {
			return;
		}
		// Only a message that mConversation.equals accepts is posted, as code 2003 carrying a
		// copy.
		if (mConversation.equals(newMsg) && mObserver != null) {
			mObserver.obtainMessage(2003, new YxMessage(newMsg)).sendToTarget();
		}
	}

	/**
	 * Asks for up to 150 latest messages; the result is handled by mRecentCallback.
	 */
	public void getLatestMessage() {
		mImClient.getLatestMessages(mConversation.getConversationType(),
				mConversation.getTargetId(), 150, this.mRecentCallback);
	}

	public void getMentionMsg() {
		mImClient.getUnreadMentionedMessages(mConversation.getConversationType(),
				mConversation.getTargetId(), new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> list) {
				if (list != null && !list.isEmpty() && mObserver != null) {
					// Only the first unread mention is posted, as code 2010.
					mObserver.obtainMessage(2010, new YxMessage(list.get(0))).sendToTarget();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	public void getMessageHistory(int oldestMessageId) {
		// A repeated request for the same oldest id sends no query and posts 2005 instead. For
		// example, a call with 120 queries the client, and a second call with 120 only posts 2005.
		if (mFirstMsgId != oldestMessageId) {
			mFirstMsgId = oldestMessageId;
			mImClient.getHistoryMessages(mConversation.getConversationType(),
					mConversation.getTargetId(), oldestMessageId, mPageCounts, this.mHistoryCallback);
		} else if (mObserver != null) {
			mObserver.obtainMessage(2005).sendToTarget();
		}
	}

	public void getMsgById(int id) {
		mImClient.getMessage(id, new RongIMClient.ResultCallback<Message>() {
			@Override
			public void onSuccess(Message message) {
				if (mObserver != null && message != null) {
					// Posts code 2008 with the message id as arg1.
					mObserver.obtainMessage(2008,
							message.getMessageId(), 0, new YxMessage(message)).sendToTarget();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}
	
	public void getWebMessage(String groupId, String baseMsgId, String dramaId) {
		String url = String.format("http://api.example/api/v3/drama/history/list?groupId=%s&count=30&msgId=%s&isplay=%s",
				groupId, baseMsgId, isplay);
		// With no dramaId, 2004 is posted at once, yet the request below is still made without
		// that parameter.
		if (TextUtils.isEmpty(dramaId)) {
			mObserver.sendEmptyMessage(2004);
		} else {
			url = url + "&dramaId=" + dramaId;
		}
		ClientManager.getInstance().get(url, new ClientManager.ClientResponse<TTHistory>() {
			@Override
			public Type getType() {
				return TTHistory.class;
			}

			@Override
			public void onSucess(TTHistory result) {
				// A result that is not OK posts nothing. Each entry is built with the
				// conversation's target, type and current extra, and the server's order is kept.
				if (result != null && result.isResultOk()) {
					if (result.history.size() > 0) {
						List<YxMessage> list = new ArrayList<YxMessage>();
						YxMessage newMsg;
						for (TTMessage ttmsg : result.history) {
							newMsg = ttmsg.messageBuilder(mConversation.getTargetId(),
									mConversation.getConversationType(), mMsgExtra);
							list.add(newMsg);
							if (ttmsg.type == 23) {
								// preload chat pic
								mImageLoader.loadImage(ttmsg.content, mImageLoadingListener);
							}
						}
						if (mObserver != null) {
							mObserver.obtainMessage(
									2002, list).sendToTarget();
						}
					} else if (mObserver != null) {
						mObserver.sendEmptyMessage(2004);
					}
				}
			}

			@Override
			public void onError(int code, String result) {
				if (mObserver != null) {
					mObserver.sendEmptyMessage(2004);
				}
			}

			// Network failures post nothing.
			@Override
			public void onFailed(Request request, IOException e) {
			}
		});
	}

	public void sendTextMessage(String msg, YxMessageExtra newExtra, MentionedInfo mentionedInfo) {
		// A non-null newExtra stays on the template for later sends until setMsgExtra or another
		// newExtra replaces it.
		if (newExtra != null) {
			mTextMessage.setExtra(newExtra.getJson());
		}
		mTextMessage.setContent(msg);
		mTextMessage.setMentionedInfo(mentionedInfo);
		// The push text is the sender's name, a colon and the message. Errors go through
		// mSendingCallback and success goes through mSendCallback.
		mImClient.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(),
				mTextMessage, mManager.getUserName() + ":" + msg, null, mSendingCallback, mSendCallback);
	}

	public void sendImageMessage(final String key, String source, String thumb) {
		mImageMessage.setLocalUri(Uri.parse("file://" + source));
		// With no separate thumbnail, or one equal to the source, the full image serves as its own
		// thumbnail.
		if (TextUtils.isEmpty(thumb) || TextUtils.equals(source, thumb)) {
			mImageMessage.setThumUri(mImageMessage.getLocalUri());
			mImageMessage.setIsFull(true);
		} else {
			mImageMessage.setThumUri(Uri.parse("file://" + thumb));
			mImageMessage.setIsFull(false);
		}
		io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(mConversation.getTargetId(),
				mConversation.getConversationType(), mImageMessage);
		mImClient.sendImageMessage(message, "[图片]", null,
				new RongIMClient.SendImageMessageWithUploadListenerCallback() {
					@Override
					public void onSuccess(Message message) {
						if (mObserver != null) {
							mObserver.obtainMessage(2011, new YxMessage(message)).sendToTarget();
						}
						ConversationManager.getInstance().addSendMessage(new YxMessage(message));
					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
					}

					@Override
					public void onProgress(Message message, int progress) {
					}

					@Override
					public void onAttached(Message message, RongIMClient.UploadImageStatusListener listener) {
						if (mObserver != null) {
							mObserver.obtainMessage(2003, new YxMessage(message)).sendToTarget();
						}
						final ImageMessage imgMsg = (ImageMessage) message.getContent();
						mTaskList.put(key, listener);
						mUpHelper.upload(key, new File(imgMsg.getLocalUri().getPath()));
					}
				});
	}

	/**
	 * Returns true only when the path was already in mCacheList. On its first disk-cache hit the
	 * image is displayed and recorded, but false is returned. If it is not on disk, nothing is
	 * displayed.
	 */
	public boolean display(String path, ImageView image) {
		boolean result = false;
		if (mCacheList.contains(path)) {
			mImageLoader.displayImage(path, image);
			result = true;
		} else {
			if (mImageLoader.getDiskCache().get(path) != null) {
				mImageLoader.displayImage(path, image);
				mCacheList.add(path);
			}
		}
		return result;
	}

	// inner method
	private String getUploadKey(int i) {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
		// The key has the form "/yuxi/<uid>_<timestamp><i>.png", with the loop index appended
		// after the timestamp.
		final String upPicName = mManager.getLoginUid(null) + "_" + formatter.format(date) + i + ".png";
		final String upKeyPath = "/yuxi/" + upPicName;
		return upKeyPath;
	}

	/**
	 * Returns null if the source cannot be decoded or an IOException occurs; the parent folders of
	 * target are created first either way.
	 */
	private String getThumbPath(String source, String target) {
		File temp = new File(target.substring(0, target.lastIndexOf(File.separator)));
		temp.mkdirs();
		File imageFileThumb = new File(target);
		Bitmap bmpSource = BitmapFactory.decodeFile(source);
		if (bmpSource != null) {
			try {
				final float dest_w = 400;
				final float dest_h = 400;
				Matrix m = new Matrix();
				RectF src = new RectF(0, 0, bmpSource.getWidth(), bmpSource.getHeight());
				RectF dst = new RectF(0, 0, dest_w, dest_h);
				// CENTER keeps the aspect ratio within 400x400. For example, 1200x800 scales by
				// 1/3 to about 400x267.
				m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

				Bitmap bmpThumb = Bitmap.createBitmap(bmpSource, 0, 0,
						bmpSource.getWidth(), bmpSource.getHeight(), m, true);
				imageFileThumb.createNewFile();
				FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
				bmpThumb.compress(Bitmap.CompressFormat.PNG, 50, fosThumb);
				return imageFileThumb.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void sendPhotos(List<ImageItem> list, Context ctx) {
		PhotoSender sendlist = new PhotoSender();
		// The caller's list is copied into the task and then cleared; thumbnails and sends run off
		// the main thread.
		sendlist.setNewList(list, ctx);
		sendlist.execute();
	}

	/**
	 * Upload listeners waiting for their file upload, keyed by upload key.
	 */
	private HashMap<String, RongIMClient.UploadImageStatusListener> mTaskList = new HashMap<String, RongIMClient.UploadImageStatusListener>();
	/**
	 * Paths already confirmed in the disk cache by display.
	 */
	private ArrayList<String> mCacheList = new ArrayList<String>();

	private UploadPicHelper.onUploadListener mUploadListener = new UploadPicHelper.onUploadListener() {
		@Override
		public void onComplete(String key, String path) {
			// Removing the entry completes each listener at most once; a key with no stored
			// listener is ignored.
			RongIMClient.UploadImageStatusListener listener = mTaskList.remove(key);
			if (listener != null) {
				listener.update(100);
				listener.success(Uri.parse(path));
			}
		}
	};

	RongIMClient.ResultCallback<List<Message>> mRecentCallback = new RongIMClient.ResultCallback<List<Message>>() {
		@Override
		public void onSuccess(List<Message> list) {
			if (list != null && list.size() > 0) {
				ArrayList<YxMessage> newList = new ArrayList<YxMessage>();
				YxMessage mentionMsg = null;
				boolean hasWelcome = false;
				// The client's order is reversed by inserting each kept message at index 0, so [c,
				// b, a] becomes [a, b, c].
				for (Message message : list) {
					YxMessage kbemessage = new YxMessage(message);
					if (kbemessage.getContent() instanceof RecallNotificationMessage) {
						continue;
					}
					// A message is kept when its extra type equals, or starts with, the current
					// type.
					if (TextUtils.equals(kbemessage.getExtraType(), mMsgExtra.getType()) ||
							kbemessage.getExtraType().startsWith(mMsgExtra.getType())) {
						YxMessage newMsg = new YxMessage(message);
						newList.add(0, newMsg);
						if (mentionMsg == null && newMsg.mentionUser(mManager.getLoginUid(null))) {
							mentionMsg = newMsg;
						}
					} else if (showWelcome && kbemessage.getExtraType().equals("welcome")
							&& !(mConversation.getConversationType() == Conversation.ConversationType.GROUP
							&& TextUtils.equals("chat", mMsgExtra.getType()))
							&& !hasWelcome) {
						newList.add(0, new YxMessage(message));
						hasWelcome = true;
					}
				}
				if (mObserver != null) {
					mObserver.obtainMessage(2001, newList).sendToTarget();
				}
				// The mention is posted after the 2001 list, so the list is already queued when
				// 2010 arrives.
				if (mentionMsg != null && mObserver != null) {
					mObserver.obtainMessage(2010, mentionMsg).sendToTarget();
				} else if (mConversation.getMentionedCount() > 0) {

				}
			} else if (mObserver != null) {
				// An empty result posts 2005 for non-private conversations and 2004 for private
				// ones.
				if (mConversation.getConversationType() != Conversation.ConversationType.PRIVATE) {
					mObserver.sendEmptyMessage(2005);
				} else {
					mObserver.sendEmptyMessage(2004);
				}
			}
		}

		@Override
		public void onError(RongIMClient.ErrorCode e) {
		}
	};

	RongIMClient.ResultCallback<List<Message>> mHistoryCallback = new RongIMClient.ResultCallback<List<Message>>() {
		@Override
		public void onSuccess(List<Message> list) {
			if (mObserver != null) {
				if (list != null && list.size() > 0) {
					ArrayList<YxMessage> newList = new ArrayList<YxMessage>();
					for (Message message : list) {
						YxMessage kbemessage = new YxMessage(message);
						// Keeps only exact type matches, in reverse order. 2002 is posted even
						// when filtering leaves the list empty.
						if (kbemessage.getExtraType().equals(mMsgExtra.getType())) {
							newList.add(0, kbemessage);
						}
					}
					mObserver.obtainMessage(2002, newList).sendToTarget();
				} else {
					mObserver.obtainMessage(2005).sendToTarget();
				}
			}
		}

		@Override
		public void onError(RongIMClient.ErrorCode e) {
		}
	};

	RongIMClient.SendMessageCallback mSendingCallback = new RongIMClient.SendMessageCallback() {
		@Override
		public void onSuccess(Integer integer) {
		}

		// Every send error posts 2006 with the message id as arg1 and the error code, and also
		// broadcasts Channel_Lost on the default EventBus.
		@Override
		public void onError(Integer integer, RongIMClient.ErrorCode e) {
			if (mObserver != null) {
				mObserver.obtainMessage(2006, integer, 0, e).sendToTarget();
			}
			EventBus.getDefault().post(LoginEvent.Channel_Lost);
		}
	};

	RongIMClient.ResultCallback<io.rong.imlib.model.Message> mSendCallback = new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
		// Posts 2003 and records the message with ConversationManager; a successful image send
		// does the same but posts 2011.
		@Override
		public void onSuccess(io.rong.imlib.model.Message message) {
			if (mObserver != null) {
				mObserver.obtainMessage(2003, new YxMessage(message)).sendToTarget();
			}
			ConversationManager.getInstance().addSendMessage(new YxMessage(message));
		}
		@Override
		public void onError(RongIMClient.ErrorCode e) {
		}
	};

	/**
	 * Response shape that ClientManager parses via getType; history holds the server messages.
	 */
	class TTHistory extends EnResultBase {
		ArrayList<TTMessage> history;
	}
	
	private class PhotoSender extends AsyncTask<String, Integer, Integer> {
		private ArrayList<ImageItem> mPhotoList = new ArrayList<ImageItem>();
		private Context mContext;

		public void setNewList(List<ImageItem> list, Context ctx) {
			mContext = ctx;
			if (list != null) {
				mPhotoList.addAll(list);
				list.clear();
			}
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			if (!mPhotoList.isEmpty()) {
				String key;
				String source;
				String target;
				for (int i = 0; i < mPhotoList.size(); i++) {
					key = getUploadKey(i);
					source = mPhotoList.get(i).getImagePath();
					target = UpImgUtil.getImageThumbPath(mContext, key);
					// When the thumbnail path equals the source, no file is generated and the
					// source doubles as its own thumbnail.
					if (!TextUtils.equals(source, target)) {
						target = getThumbPath(source, target);
					}
					// A photo whose thumbnail cannot be made is skipped.
					if (target != null) {
						sendImageMessage(key, source, target);
						try {
							// Waits 300 ms between sends; an interrupted sleep is ignored.
							Thread.sleep(300);
						} catch (Exception e) { }
					}
				}
			}
			return null;
		}
	}
}
