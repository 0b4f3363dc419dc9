/*
 * Shows one user's profile summary as the list header of a feed page. newInstance stores the feed
 * id and setUserId stores the user id, and initData puts both into its request. addListhead
 * inflates the header, attaches it with an empty feed adapter and wires the main-page link. The
 * request callback posts the parsed user to mHandler with what 0, and the handler fills the header
 * views and stops the refresh spinner. setUserId must run before initData, or the request carries
 * uid 0.
 */
package com.im.feed;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultFeedUser;
import com.im.entity.FeedEntity.FeedUser;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;

import java.io.IOException;
import java.lang.reflect.Type;

public class FeedUserFragment extends FeedBaseFragment{

    private TextView mUserName;
    private TextView mStatus;
    private TextView mRoleTypes;
    private TextView mComments;
    private TextView mWords;
    private TextView mFavored;
    private RoundImage mUserAvatar;
    private TextView mMainPage;
    private int mUserId;

    /**
     * The id goes straight into the inherited mDataId, which initData sends as the dramaId query
     * parameter.
     */
    public static FeedUserFragment newInstance(String feedId) {
        FeedUserFragment f = new FeedUserFragment();
        f.mDataId = feedId;
        return f;
    }

    public void setUserId(int uid) {
        this.mUserId = uid;
    }

    @Override
    protected void addListhead(LayoutInflater inflater) {
        setTitle("用户信息");
        View head = inflater.inflate(R.layout.frag_feed_user, null);
        mUserAvatar = (RoundImage) head.findViewById(R.id.ri_comment_creator);
        mUserName = (TextView) head.findViewById(R.id.tv_feed_creator);
        mStatus = (TextView) head.findViewById(R.id.tv_feed_status);
        mRoleTypes = (TextView) head.findViewById(R.id.tv_feed_types);
        mComments = (TextView) head.findViewById(R.id.tv_feed_comments);
        mWords = (TextView) head.findViewById(R.id.tv_feed_words);
        mFavored = (TextView) head.findViewById(R.id.tv_feed_favored);
        mMainPage = (TextView) head.findViewById(R.id.tv_user_page);


        mMainPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMUIHelper.openUserInfo(getActivity(), mUserId + "");
            }
        });

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        mListView.addHeaderView(head);

        AdapterFeedList adapter = new AdapterFeedList(getActivity(), null);
        mListView.setAdapter(adapter);

        mLlComment.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        ClientManager.getInstance().get(String.format("http://feed-api.example/api/v5/user/info?dramaId=%s&uid=%s", mDataId, mUserId),
            new ClientManager.ClientResponse<EnResultFeedUser>() {
            @Override
            public Type getType() {
                return EnResultFeedUser.class;
            }
            @Override
            public void onSucess(EnResultFeedUser result) {
                // Only the nested userInfo is forwarded and a null result is dropped; the handler
                // also ignores a null or non-FeedUser payload, so in either case the header stays
                // blank.
                if (result != null)
                    mHandler.obtainMessage(0, result.userInfo).sendToTarget();
            }
            @Override
            public void onFailed(Request request, IOException e) {

            }

            @Override
            public void onError(int code, String result) {

            }
        });
    }


    /**
     * Created without an explicit Looper, it binds to the thread that constructs the fragment, so
     * view updates run there whatever thread delivers the callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && msg.obj instanceof FeedUser) {
                        FeedUser data = (FeedUser)msg.obj;
                        ImageLoaderUtil.getImageLoaderInstance().displayImage(data.avatar, mUserAvatar);
                        mUserName.setText(data.nick);
                        // Any positive role count counts as taking part: roleNum 2 gives the
                        // in-project status and "2 different identities" in the next field, while
                        // 0 gives the not-in-project status.
                        if (data.roleNum > 0)
                            mStatus.setText("在本项目中");
                        else
                            mStatus.setText("不在本项目中");
                        mRoleTypes.setText("使用"+data.roleNum+"种不同身份");
                        mComments.setText("回复"+data.commentNum+"次");
                        mWords.setText("创作"+data.wordCount+"字");
                        mFavored.setText("获得"+data.praiseNum+"赞");
                        // The spinner is stopped only here, after a successful fill.
                        mSrlList.setRefreshing(false);
                    }
                    break;
            }
        }
    };


}
