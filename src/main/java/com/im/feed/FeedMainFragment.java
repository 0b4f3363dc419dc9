/*
 * Shows one event's detail page: initData fetches it, and a delayed message to mHandler fills the
 * list header with title, creator, HTML content, role chips and hot users, then loads the
 * interaction texts into mAdapter. Taps on roles open a dialog that stores the chosen role in
 * mSelectId. sendText then posts a new text under that role through createFeed. Praise, delete and
 * share requests go to the server, and their results come back through mHandler so that views are
 * only touched on the handler's thread. Navigation requests go to the host through mActListener as
 * messages 0 (text id), 1 (more) and 2 (user id).
 */
package com.im.feed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activitys.FragmentModelAct;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultFeed;
import com.im.entity.EnResultFeedCreate;
import com.im.entity.FeedEntity.FeedContent;
import com.im.entity.FeedEntity.FeedHotUser;
import com.im.entity.FeedEntity.FeedRole;
import com.im.entity.FeedEntity.FeedText;
import com.im.widget.LayoutFeedRole;
import com.im.widget.LayoutFeedUser;
import com.im.widget.UrlImageGetter;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.ShareUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * @Description: 大事件主页面
 * 
 */
public class FeedMainFragment extends FeedBaseFragment implements
		AdapterFeedList.FeedItemClickListener {

	private TextView mFeedTitle;
	private TextView mTitleRoles;
	private TextView mTitleUsers;
	private TextView mTitleComment;

	private NotiHeadImage mCreatAvatar;
	private TextView mCreatorName;
	private TextView mFeedTime;
	protected AdapterFeedList mAdapter;

	private TextView mContent;
	private HorizontalScrollView mRoles;
	private HorizontalScrollView mHotUsers;
	private AlertDialog mRoleDialog;
	private TextView mRoleName;
	private TextView mRoleDes;
	private ImageView mRoleAvatar;
	private View mRoleSelect;

	/**
	 * Holds the event image used by onRightClick; it stays null until the first successful load
	 * has been handled.
	 */
	private String mShareImage;

	/**
	 * The id is written straight into the field, so a recreated fragment does not get it back from
	 * arguments.
	 */
	public static FeedMainFragment newInstance(String dataId) {
		FeedMainFragment fragment = new FeedMainFragment();
		fragment.mDataId = dataId;

		return fragment;
	}

	/**
	 * Message codes are 0 for loaded data, 1 for a praised text id in arg1, 10 for a new text, 11
	 * for a failed post and 12 for a failed load.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 0:
				// Load results arrive 500 ms late, so the fragment may already be detached and the
				// inflater below needs an activity.
				if (getActivity() == null)
					break;
				mPbLoading.setVisibility(View.INVISIBLE);
				// A null payload still falls through to stop the refresh spinner below.
				if (msg.obj != null && msg.obj instanceof FeedContent) {
					FeedContent data = (FeedContent) msg.obj;
					mShareImage = data.dramaAvatar;
					mFeedTitle.setText(data.title);
					mCreatorName.setText(data.nick);
					mCreatAvatar.loadImage(data.avatar);
					mCreatAvatar.setTag(data.creator);
					mTitleRoles.setText("角色");
					mTitleUsers.setText("参与人");
					mTitleComment.setText("热门互动");
					mCreatAvatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							IMUIHelper.openUserInfo(getActivity(), v.getTag()
									.toString());
						}
					});
					mFeedTime.setText(DateUtil.returnDateWithDayAndTime(data.updated));
					// Images in the HTML are fetched by UrlImageGetter into mContent, and the tag
					// handler does nothing with tags Html does not handle itself.
					mContent.setText(Html.fromHtml(data.content,
							new UrlImageGetter(mContent),
							new Html.TagHandler() {

								@Override
								public void handleTag(boolean opening, String tag,
										Editable output, XMLReader xmlReader) {
								}
							}));
					// The chip row is cleared before it is rebuilt, so a refresh replaces the
					// chips rather than appending to them.
					if (data.roles != null) {
						LinearLayout llContainer = (LinearLayout) mRoles
								.getChildAt(0);
						llContainer.removeAllViews();
						for (FeedRole role : data.roles) {
							LayoutFeedRole rf = new LayoutFeedRole(getActivity());
							llContainer.addView(rf);
							rf.setData(role);
							rf.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (v != null
											&& v instanceof LayoutFeedRole)
										showRoleDetail(((LayoutFeedRole) v)
												.getRole());
								}
							});
						}
					}
					// The rank passed to each user view is 1-based; for example, the third hot
					// user gets 3.
					if (data.hotUser != null && data.hotUser.size() > 0) {
						LinearLayout llContainer = (LinearLayout) mHotUsers
								.getChildAt(0);
						llContainer.removeAllViews();
						for (int i = 0; i < data.hotUser.size(); i++) {
							LayoutFeedUser lfu = new LayoutFeedUser(
									getActivity());
							llContainer.addView(lfu);
							FeedHotUser item = data.hotUser.get(i);
							lfu.setData(item.nick, item.avatar,
									item.discussNum, item.roleNum, i + 1,
									item.uid);
							lfu.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (mActListener != null
											&& v instanceof LayoutFeedUser) {
										mActListener
												.obtainMessage(
														2,
														((LayoutFeedUser) v)
																.getUid())
												.sendToTarget();
									}
								}
							});
						}
					}
					// The "more" footer is added only once, so repeated refreshes do not stack
					// footers.
					if (mListView.getFooterViewsCount() == 0) {
						View view = LayoutInflater.from(getActivity())
								.inflate(R.layout.frag_feed_more, null);
						mListView.addFooterView(view);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mActListener != null)
									mActListener
											.sendEmptyMessage(1);
							}
						});
					}
					// A missing text list clears the adapter, so stale rows from a previous load
					// do not remain.
					if (data.text != null) {
						mAdapter.setData(data.text);
					} else {
						mAdapter.clearData();
					}
				}
				mSrlList.setRefreshing(false);
				break;
			// arg1 carries the text id sent by onPraiseClick, so the adapter can mark that row.
			case 1:
				if (mAdapter != null)
					mAdapter.setPraise(msg.arg1);
				break;
			case 10:
				if (msg.obj != null) {
					Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT)
							.show();
					mAdapter.addNewData((FeedText) msg.obj);
					// Position 0 is the header view, so 1 is the first interaction row below it.
					mListView.setSelection(1);
					mFeedEdit.setText("");
				}
				break;
			// Sent only by createFeed when the request errors or fails.
			case 11:
				Toast.makeText(getActivity(), "网络错误，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent by initData on a null result, an error or a failure, and it only hides the
			// progress bar.
			case 12:
				mPbLoading.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Builds the header view that holds the event details and installs the adapter; the views
	 * looked up here must exist before message 0 is handled.
	 */
	@Override
	protected void addListhead(LayoutInflater inflater) {
		mPbLoading.setVisibility(View.VISIBLE);
		setTitle("娱乐大事件");
		tvShare.setVisibility(View.VISIBLE);
		View view = inflater.inflate(R.layout.frag_feed_main, null);
		mFeedTitle = (TextView) view.findViewById(R.id.tv_feed_title);
		mCreatAvatar = (NotiHeadImage) view.findViewById(R.id.hi_feed_creator);
		mCreatorName = (TextView) view.findViewById(R.id.tv_feed_creator);
		mFeedTime = (TextView) view.findViewById(R.id.tv_feed_time);
		mContent = (TextView) view.findViewById(R.id.tv_feed_content);
		// 角色列表
		mRoles = (HorizontalScrollView) view.findViewById(R.id.hs_feed_actors);
		// 热门用户
		mHotUsers = (HorizontalScrollView) view
				.findViewById(R.id.hs_feed_hotusers);
		mTitleRoles = (TextView) view.findViewById(R.id.tv_feed_charactors);
		mTitleUsers = (TextView) view.findViewById(R.id.tv_feed_actors);
		mTitleComment = (TextView) view.findViewById(R.id.tv_feed_comments);
		// The header is added before setAdapter, so it becomes list position 0.
		mListView.addHeaderView(view);
		mAdapter = new AdapterFeedList(getActivity(), this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions include the header, so the header count is subtracted; with one
				// header, a tap at position 3 reads adapter item 2.
				if (mActListener != null)
					mActListener
							.obtainMessage(
									0,
									mAdapter.getItem(
											position
													- mListView
															.getHeaderViewsCount()).id)
							.sendToTarget();
			}
		});
	}

	@Override
	protected void initData() {
		// Result delivery is delayed by 500 ms, and null, error and failure all map to message 12.
		String url = "http://star.service.example/api/v5/drama/get?dramaId=" + mDataId;
		ClientManager.getInstance().get(url,
				new ClientManager.ClientResponse<EnResultFeed>() {

					@Override
					public Type getType() {
						return EnResultFeed.class;
					}

					@Override
					public void onSucess(EnResultFeed result) {
						if (result != null) {
							mHandler.sendMessageDelayed(
									mHandler.obtainMessage(0, result.text), 500);
						} else
							mHandler.sendEmptyMessage(12);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						mHandler.sendEmptyMessage(12);
					}

					@Override
					public void onFailed(Request request, IOException e) {
						mHandler.sendEmptyMessage(12);
					}
				});
	}

	@Override
	protected void sendText() {
		String content = mFeedEdit.getText().toString().trim();
		// Posting needs a role chosen in the role dialog (mSelectId above 0) and non-blank text.
		if (mSelectId <= 0 || TextUtils.isEmpty(content)) {
			return;
		}
		hideInput();
		createFeed(mSelectId, content);
	}

	/**
	 * 创建新的互动
	 */
	private void createFeed(final int roleId, final String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dramaId", mDataId);
		params.put("roleId", roleId + "");
		params.put("content", content);
		ClientManager.getInstance().put("http://star.service.example/api/v5/drama/text/create", params,
				new ClientManager.ClientResponse<EnResultFeedCreate>() {

					@Override
					public Type getType() {
						return EnResultFeedCreate.class;
					}

					@Override
					public void onSucess(EnResultFeedCreate result) {
						// On success, the new row is built locally from the returned textId and
						// the logged-in user, so no reload is needed.
						if (result != null && result.isResultOk()) {
							FeedText text = new FeedText(result.textId, content);
							String uid = LoginManager.getInstance()
									.getLoginUid(getActivity());
							String nick = LoginManager.getInstance()
									.getUserName();
							// The login uid is parsed as an integer here, so it must be numeric.
							text.uid = Integer.valueOf(uid);
							text.nick = nick;
							text.updated = "刚刚";
							// The host activity must be a FragmentModelAct, because its role list
							// supplies the role's name and avatar.
							List<FeedRole> list = ((FragmentModelAct) getActivity())
									.getRoleList();
							// Message 10 is sent only when roleId matches a role in the activity's
							// list; otherwise the post succeeds but nothing is shown until a
							// reload.
							if (list != null) {
								for (FeedRole role : list) {
									if (role.id == roleId) {
										text.roleId = roleId + "";
										text.roleName = role.name;
										text.avatar = role.avatar;
										mHandler.obtainMessage(
												10, text)
												.sendToTarget();
										break;
									}
								}
							}
							// The role choice is cleared after every accepted post, whether or not
							// a role matched, so the next post needs a new selection.
							mSelectId = 0;
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						mHandler.sendEmptyMessage(11);
					}

					@Override
					public void onFailed(Request request, IOException e) {
						mHandler.sendEmptyMessage(11);
					}
				});
	}

	@Override
	public void onAvatarClick(FeedText feed) {
		// Message 2 asks the host to open the user with this uid.
		if (mActListener != null)
			mActListener.obtainMessage(2, feed.uid)
					.sendToTarget();
	}

	@Override
	public void onPraiseClick(FeedText feed) {
		final int id = feed.id;
		ClientManager.getInstance().get("http://star.service.example/api/v5/drama/text/praise?textId=" + id,
				new ClientManager.ClientResponse<EnResultBase>() {

					@Override
					public Type getType() {
						return EnResultBase.class;
					}

					@Override
					public void onSucess(EnResultBase result) {
						// Only a positive result updates the row, and errors and failures are
						// ignored.
						if (result.isResultOk())
							mHandler.obtainMessage(1, id, 0)
									.sendToTarget();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {

					}

					@Override
					public void onFailed(Request request, IOException e) {

					}
				});
	}

	@Override
	public void onPopClick(View view, FeedText feed) {
		showPop(view, feed.id, feed.uid);
	}

	@Override
	protected void onItemDelete(int feedId) {
		ClientManager.getInstance().get("http://star.service.example/api/v5/drama/text/delete?id=" + feedId,
				new ClientManager.ClientResponse() {

					@Override
					public Type getType() {
						return null;
					}

					@Override
					public void onSucess(Object result) {
						// The response body is not parsed (getType returns null), and any success
						// reloads the list through onDataRefresh.
						onDataRefresh();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {

					}

					@Override
					public void onFailed(Request request, IOException e) {

					}
				});
	}

	/**
	 * 显示角色详情
	 */
	public void showRoleDetail(FeedRole role) {
		// The dialog and its views are built once and then reused for every role, with only their
		// contents replaced.
		if (mRoleDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_feed_role, null);
			builder.setView(view);
			mRoleDialog = builder.create();
			// 角色信息
			mRoleName = (TextView) view.findViewById(R.id.tv_role_name);
			mRoleDes = (TextView) view.findViewById(R.id.tv_role_des);
			mRoleSelect = view.findViewById(R.id.tv_role_comment);
			mRoleAvatar = (ImageView) view.findViewById(R.id.ri_role_avatar);
		}
		mFeedEdit.requestFocus();
		mRoleName.setText(role.name);
		ImageLoaderUtil.getImageLoaderInstance().displayImage(role.avatar,
				mRoleAvatar);
		mRoleDes.setText(role.desc);
		// The role id travels in the button's tag, so the shared listener reads whichever role was
		// shown last.
		mRoleSelect.setTag(role.id);
		mRoleSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// This selection is what sendText later requires to be above 0.
				mSelectId = (Integer) view.getTag();
				openInput();
				mRoleDialog.dismiss();
			}
		});
		// Clearing the avatar on dismiss keeps the previous role's image from flashing when the
		// next role is shown.
		mRoleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mRoleAvatar.setImageDrawable(null);
				refreshRoleSelect();
			}
		});
		mRoleDialog.show();
	}

	@Override
	protected void onRightClick() {
		// The shared link points to the detail page for mDataId, and the image is whatever the
		// last load stored in mShareImage.
		new ShareUtil(getActivity()).addCustomPlatforms(mFeedTitle.getText()
				.toString(), "http://star.service.example/new/app/dramaDetail.html?dramaId="
				+ mDataId, "", mShareImage);
	}
}
