/*
 * Shows one feed post with its replies, and lets the user praise, reply to, delete and page
 * through them. addListhead builds the header and the "more" footer. initData fetches the post and
 * its first page of replies, and getMoreComment appends later pages. Every network callback only
 * posts a message to mHandler, whose what codes drive all view updates. Paging state is kept in
 * mIndex, the reply target in mRespId and the creator's role in mRoleId. onStart reloads only when
 * the id given to setCurrentId differs from the one last loaded.
 */
package com.im.feed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activitys.FragmentModelAct;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultCommentList;
import com.im.entity.EnResultFeedComments;
import com.im.entity.EnResultFeedCreate;
import com.im.entity.FeedEntity.FeedComment;
import com.im.entity.FeedEntity.FeedDetail;
import com.im.entity.FeedEntity.FeedRole;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FeedDetailFragment extends FeedBaseFragment implements AdapterFeedComments.FeedItemClickListener {
    private TextView mCreatorName;
    private AdapterFeedComments mAdapter;
    private TextView mFollow;
    private RoundImage mUserAvatar;
    /**
     * Id requested by the caller; initData copies it into mDataId, so comparing the two tells
     * onStart whether a reload is due.
     */
    private String mCurrentId;
    /**
     * Id of the reply being answered, set by tapping a reply row; 0 means a plain reply to the
     * post, and createComment then sends no toId.
     */
    private int mRespId = 0;
    /**
     * Next page index for getMoreComment: 0 when there are no replies, 1 after the first page, and
     * raised once for each further full page.
     */
    private int mIndex = 0;
    /**
     * Role id of the post's creator, parsed from the detail as a decimal int; getRoleList uses it
     * to hide that role from other users.
     */
    private int mRoleId = 0;

    private View mFootView;
    private TextView mTvFeedMore;
    private View mPbMore;

    private TextView mTvFavor;
    private TextView mContent;

    /**
     * Local praise count, kept so a praise toggle can update the label without reloading the
     * detail.
     */
    private int mPraiseNum;
    private View ivFavor;
    private View tvSelect;
    /**
     * When false, the title bar's share button is shown and relabelled; onRightClick then forwards
     * its tap.
     */
    private boolean mHasMain = true;
    public void setCurrentId(String id,boolean hasMain){
        mCurrentId = id;
        mHasMain = hasMain;
    }
    @Override
    protected void addListhead(LayoutInflater inflater) {
        // The adapter is created only once, so a rebuilt header keeps the same instance and its
        // rows.
        if (mAdapter == null) {
            mAdapter = new AdapterFeedComments(getActivity(), this);
        }
        setTitle("互动详情");
        if(!mHasMain){
            tvShare.setVisibility(View.VISIBLE);
            tvShare.setText("查看主题");
        }
        // Input stays unfocusable until the detail arrives; message 0 turns focus back on, so no
        // reply can be typed for a post that isn't loaded yet.
        mFeedEdit.setFocusable(false);
        View head = inflater.inflate(R.layout.frag_feed_detail, null);
        mCreatorName = (TextView) head.findViewById(R.id.tv_feed_creator);
        mUserAvatar = (RoundImage) head.findViewById(R.id.ri_comment_creator);
        mTvFavor = (TextView) head.findViewById(R.id.tv_feed_favor);
        ivFavor = head.findViewById(R.id.iv_feed_favor);
        head.findViewById(R.id.ll_feed_favor).setOnClickListener(mPraiseClick);
        mContent = (TextView) head.findViewById(R.id.tv_feed_comment);
        mFollow = (TextView) head.findViewById(R.id.tv_feed_count);
        tvSelect = head.findViewById(R.id.tv_feed_select);
        mListView.addHeaderView(head);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header, so they are shifted by the header count: with one
                // header, position 1 maps to adapter item 0.
                if (position >= mListView.getHeaderViewsCount()) {
                    FeedComment data = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                    if(TextUtils.isEmpty(data.roleName)){
                        mFeedEdit.setHint("回复" + data.nick);
                    }else {
                        mFeedEdit.setHint("回复" + data.roleName);
                    }
                    // Remembers which reply is being answered; createComment sends it as toId and
                    // clears it after a successful post.
                    mRespId = data.id;
                    openInput();
                }
            }
        });
        mFootView = inflater.inflate(R.layout.frag_feed_more, null);
        mListView.addFooterView(mFootView);
        mTvFeedMore = (TextView) mFootView.findViewById(R.id.tv_feed_comments);
        mTvFeedMore.setCompoundDrawables(null, null, null, null);
        mTvFeedMore.setText("更多互动");
        mPbMore = mFootView.findViewById(R.id.pb_feed_loading);
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a page request is still running, so repeated taps
                // don't start overlapping requests for the same index.
                if (mPbMore.getVisibility() != View.VISIBLE) {
                    mTvFeedMore.setVisibility(View.GONE);
                    mPbMore.setVisibility(View.VISIBLE);
                    getMoreComment();
                }
            }
        });
        // The list stays hidden behind the loading spinner until message 0 fills it.
        mListView.setVisibility(View.INVISIBLE);
        mPbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        mDataId = mCurrentId;
        // Restarts paging, so any reload (after posting or deleting) shows only the first page
        // again.
        mIndex = 0;
        // With an empty id no request is made, and the spinner shown by addListhead stays up.
        if (!TextUtils.isEmpty(mDataId)) {
            ClientManager.getInstance().get("http://api.example/api/v5/drama/text/get?textId=" + mDataId, new ClientManager.ClientResponse<EnResultFeedComments>() {
                @Override
                public Type getType() {
                    return EnResultFeedComments.class;
                }

                @Override
                public void onSucess(EnResultFeedComments result) {
                    if (result != null) {
                        if (result.isResultOk()) {
                            // The detail is handed to mHandler with a 500 ms delay, so the views
                            // are filled on the handler's thread and not inside the network
                            // callback.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, result.text), 500);
                        } else {
                            // A response that is not OK is treated as a deleted post: message 10
                            // shows a toast and closes the screen.
                            mHandler.sendEmptyMessage(10);
                        }
                    }
                }

                @Override
                public void onError(int code, String result) {
                mHandler.sendEmptyMessage(11);
                }

                @Override
                public void onFailed(Request request, IOException e) {
                    mHandler.sendEmptyMessage(11);
                }
            });
        }
    }

    // 0: detail loaded, 1: more comments loaded, 2: comment praised,
    // 3: feed praise toggled, 10: feed deleted, 11: request failed, 12: more comments failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 reveals the list and re-enables input even when msg.obj is null,
                    // so the screen never stays stuck on the spinner.
                    mPbLoading.setVisibility(View.INVISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mFeedEdit.setFocusable(true);
                    mFeedEdit.setFocusableInTouchMode(true);
                    if (msg.obj != null) {
                        FeedDetail data = (FeedDetail) msg.obj;
                        ImageLoaderUtil.getImageLoaderInstance().displayImage(data.avatar, mUserAvatar);
                        // The creator uid is stored as the avatar's tag; the click handler below
                        // and getRoleList both read it back from there.
                        mUserAvatar.setTag(data.uid);
                        mUserAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mActListener != null){
                                    mActListener.obtainMessage(2,v.getTag()).sendToTarget();
                                }
                            }
                        });
                        // A role name that differs from the nick is shown first, with the nick in
                        // brackets; otherwise only the nick is shown.
                        if(!TextUtils.isEmpty(data.roleName) && !TextUtils.equals(data.nick,data.roleName)){
                            mCreatorName.setText(data.roleName + "["+data.nick+" 饰]");
                        }else {
                            mCreatorName.setText(data.nick);
                        }
                        mPraiseNum = data.praiseNum;
                        if(!TextUtils.isEmpty(data.roleId)) {
                            mRoleId = Integer.valueOf(data.roleId);
                        }
                        mTvFavor.setText("" + mPraiseNum);
                        ivFavor.setVisibility(View.VISIBLE);
                        // Only the exact string "1" marks the post as already praised by this
                        // user.
                        ivFavor.setSelected(TextUtils.equals(data.isPraise, "1"));
                        mContent.setText(data.content);
                        if (data.textFloor != null && data.textFloor.size() > 0) {
                            mFollow.setText("共" + data.textNum + "条回复");
                            mAdapter.setData(data.textFloor);
                            mIndex = 1;
                            // Pages hold 10 replies; a shorter first page means there is nothing
                            // more to load, so the footer is hidden. A full page of 10 leaves it
                            // shown with mIndex at 1.
                            if (data.textFloor.size() < 10) {
                                mFootView.setVisibility(View.INVISIBLE);
                            } else {
                                mFootView.setVisibility(View.VISIBLE);
                                mTvFeedMore.setVisibility(View.VISIBLE);
                                mPbMore.setVisibility(View.GONE);
                            }
                            mListView.setSelection(0);
                        } else {
                            mFollow.setText("共0条回复");
                            // No replies means no pages, so the index goes back to 0 and old rows
                            // are cleared in case this is a reload.
                            mIndex = 0;
                            mAdapter.clearData();
                            mFootView.setVisibility(View.INVISIBLE);
                        }
                        mFeedEdit.setText("");
                    }
                    mSrlList.setRefreshing(false);
                    break;
                case 1:
                    if (msg.obj != null) {
                        List<FeedComment> list = (List<FeedComment>) msg.obj;
                        mAdapter.addData(list);
                        // Worked example: mIndex 1, tapping loads index 1 and gets 10 rows, so
                        // mIndex becomes 2. The next request gets 4 rows, so the footer is hidden
                        // and mIndex stays at 2.
                        if (list.size() < 10) {
                            mFootView.setVisibility(View.INVISIBLE);
                        } else {
                            mIndex++;
                            mTvFeedMore.setVisibility(View.VISIBLE);
                            mPbMore.setVisibility(View.GONE);
                        }
                    } else {
                        // A null page list is treated as the end of the replies.
                        mFootView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (mAdapter != null) {
                        mAdapter.setPraise(msg.arg1);
                    }
                    break;
                case 3:
                    // The praise request toggles, so the local state is flipped instead of
                    // refetched. The count is clamped at 0, so a stale selected state with count 0
                    // shows 0 rather than -1.
                    if(ivFavor.isSelected()){
                        ivFavor.setSelected(false);
                        mPraiseNum--;
                    }else {
                        ivFavor.setSelected(true);
                        mPraiseNum++;
                    }
                    if(mPraiseNum < 0)
                        mPraiseNum = 0;
                    mTvFavor.setText("" + mPraiseNum);
                    break;
                case 10:
                    Toast.makeText(getActivity(),"该互动已经删除",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 11:
                    // Hides the spinner so a failed load or post does not spin forever; the list
                    // keeps whatever it already showed.
                    mPbLoading.setVisibility(View.INVISIBLE);
                    break;
                case 12:
                    // Restores the "more" label so the user can retry the same page; mIndex was
                    // not advanced.
                    mTvFeedMore.setVisibility(View.VISIBLE);
                    mPbMore.setVisibility(View.GONE);
                    break;

            }
        }
    };
    /**
     * Praises the post itself; only an OK response flips the icon and count, through message 3.
     */
    private View.OnClickListener  mPraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClientManager.getInstance().get("http://api.example/api/v5/drama/text/praise?textId="+mDataId, new ClientManager.ClientResponse<EnResultBase>() {
                @Override
                public Type getType() {
                    return EnResultBase.class;
                }

                @Override
                public void onSucess(EnResultBase data) {
                    if (data.isResultOk()){
                        mHandler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onError(int error, String errMsg) {

                }

                @Override
                public void onFailed(Request request, IOException e) {

                }
            });
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // First start or a new id from setCurrentId triggers a load; returning to the same post
        // does not refetch.
        if(!TextUtils.equals(mCurrentId,mDataId))
            initData();
    }

    @Override
    protected List<FeedRole> getRoleList() {
        List<FeedRole> list = super.getRoleList();
        String uid = LoginManager.getInstance().getLoginUid(getActivity());
        // When the logged-in user is not the post's creator (uid taken from the avatar tag), the
        // creator's role is taken out of the selectable roles.
        if (list != null && !TextUtils.equals(uid,String.valueOf(mUserAvatar.getTag()))) {
            Iterator<FeedRole> iterator = list.iterator();
            while (iterator.hasNext()) {
                FeedRole role = iterator.next();
                if (role.id == mRoleId) {
                    // The loop breaks right after remove, so the iterator is never advanced over
                    // the changed list and at most one matching role is dropped.
                    list.remove(role);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    protected void sendText() {
        String content = mFeedEdit.getText().toString().trim();
        // A reply needs both a chosen role (mSelectId above 0) and non-blank text after trimming;
        // otherwise nothing is sent and the input stays open.
        if (mSelectId > 0 && !TextUtils.isEmpty(content)) {
            createComment(mSelectId, content);
            hideInput();
        }
    }

    private void createComment(int roleId, String content) {
        // The drama id comes from the hosting activity, so this fragment must be attached to a
        // FragmentModelAct.
        String dramaId = ((FragmentModelAct) getActivity()).getFeedId();
        HashMap<String, String> params = new HashMap<>();
        params.put("dramaId", dramaId);
        params.put("roleId", "" + roleId);
        params.put("textId", mDataId);
        params.put("content", content);
        // toId is added only when a specific reply was tapped; otherwise the reply goes to the
        // post itself.
        if (mRespId > 0) {
            params.put("toId", "" + mRespId);
        }
        ClientManager.getInstance().put("http://api.example/api/v5/drama/text/floor/create", params, new ClientManager.ClientResponse<EnResultFeedCreate>() {
            @Override
            public Type getType() {
                return EnResultFeedCreate.class;
            }

            @Override
            public void onSucess(EnResultFeedCreate result) {
                if(result != null && result.isResultOk()){
                    // After a successful post, the reply target and chosen role are cleared and
                    // the whole detail is reloaded from the first page, so the new reply shows up
                    // with fresh counts.
                    mRespId = 0;
                    initData();
                    mSelectId = 0;
                    mFeedEdit.setHint("");
                }
            }

            @Override
            public void onError(int code, String result) {
                mHandler.sendEmptyMessage(11);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(11);
            }
        });
    }

    private void getMoreComment() {
        if (!TextUtils.isEmpty(mDataId)) {
            // Requests the page numbered mIndex; the handler raises mIndex only after a full page
            // arrives.
            ClientManager.getInstance().get(String.format("http://api.example/api/v5/drama/text/floor/list?textId=%s&index=%s", mDataId, mIndex), new ClientManager.ClientResponse<EnResultCommentList>() {
                @Override
                public Type getType() {
                    return EnResultCommentList.class;
                }

                @Override
                public void onSucess(EnResultCommentList data) {
                    if (data != null) {
                        // A null response sends no message, so the progress bar stays visible and
                        // the footer ignores further taps.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, data.text), 500);
                    }
                }

                @Override
                public void onError(int error, String errMsg) {
                    mHandler.sendEmptyMessage(12);
                }

                @Override
                public void onFailed(Request request, IOException e) {
                    mHandler.sendEmptyMessage(12);
                }
            });
        }
    }

    @Override
    public void onAvatarClick(FeedComment feed) {
        // Avatar taps on a reply are forwarded as message 2 with that reply author's uid, the same
        // message the post's own avatar sends.
        if (mActListener != null) {
            mActListener.obtainMessage(2, feed.uid).sendToTarget();
        }
    }

    @Override
    public void onPraiseClick(FeedComment feed) {
        final int id = feed.id;
        ClientManager.getInstance().get("http://api.example/api/v5/drama/text/floor/praise?textId=" + id, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase data) {
                if (data.isResultOk()) {
                    // The praised reply's id travels in arg1 so the adapter can update just that
                    // row.
                    mHandler.obtainMessage(2, id, 0).sendToTarget();
                }

            }

            @Override
            public void onError(int error, String errMsg) {

            }

            @Override
            public void onFailed(Request request, IOException e) {

            }

        });
    }

    @Override
    public void onPopClick(View v, FeedComment feed) {
        showPop(v, feed.id, feed.uid);
    }

    @Override
    protected void onItemDelete(int id) {
        // Deletes the reply with this id; any successful response reloads the detail from the
        // first page.
        ClientManager.getInstance().get("http://api.example/api/v5/drama/text/floor/delete?id=" + id, new ClientManager.ClientResponse() {
            @Override
            public Type getType() {
                return null;
            }

            @Override
            public void onSucess(Object result) {
                initData();
            }

            @Override
            public void onError(int code, String result) {

            }

            @Override
            public void onFailed(Request request, IOException e) {

            }
        });
    }

    @Override
    protected void onRightClick() {
        // The title bar's right button only forwards message 3 to mActListener; what happens next
        // is left to that handler.
        if(mActListener != null)
            mActListener.sendEmptyMessage(3);
    }
}
