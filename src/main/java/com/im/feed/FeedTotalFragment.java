/*
 * Lists all interaction texts of one event page by page, reusing the parent's adapter and item
 * callbacks but replacing its header, loading and refresh. It declares its own mHandler, and the
 * parent's one is private. So initData here reports to this handler, while posting and praising in
 * the parent still go through the parent's handler. The footer click raises mIndex and calls
 * initData; success appends the page, and failure rolls mIndex back.
 */
package com.im.feed;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultFeedList;
import com.im.entity.FeedEntity.FeedText;
import com.squareup.okhttp.Request;
import com.velrorix.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class FeedTotalFragment extends FeedMainFragment {

	private View mFootView;
	private TextView mTvFeedMore;
	private View mPbMore;

	/**
	 * Page index sent to the server; 0 means replace the adapter's data, and higher values mean
	 * append.
	 */
	private int mIndex = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 carries a page of texts, and code 1 means the request failed or returned
			// null.
			switch (msg.what) {
			case 0:
				mPbLoading.setVisibility(View.INVISIBLE);
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<FeedText> list = (List<FeedText>) msg.obj;
					// fewer than a full page means there is nothing more to load
					if (list.size() < 10) {
						mFootView.setVisibility(View.INVISIBLE);
					} else {
						mFootView.setVisibility(View.VISIBLE);
						mTvFeedMore.setVisibility(View.VISIBLE);
						mPbMore.setVisibility(View.GONE);
					}
					// For example, a refresh resets mIndex to 0 and replaces the rows, while a
					// footer tap raises it to 1 and appends.
					if (mIndex == 0) {
						mAdapter.setData(list);
					} else {
						mAdapter.addMoreData(list);
					}
				}
				mSrlList.setRefreshing(false);
				break;
			case 1:
				mPbLoading.setVisibility(View.INVISIBLE);
				// Only a load started from the footer (progress visible) is rolled back, so a
				// second tap retries the same page.
				if (mPbMore != null && mPbMore.getVisibility() == View.VISIBLE) {
					mPbMore.setVisibility(View.GONE);
					mTvFeedMore.setVisibility(View.VISIBLE);
					if (mIndex > 0)
						mIndex--;
				}
				break;
			}
		}
	};

	public static FeedTotalFragment newInstance(String dataId) {
		FeedTotalFragment fragment = new FeedTotalFragment();
		fragment.mDataId = dataId;

		return fragment;
	}

	@Override
	protected void addListhead(LayoutInflater inflater) {
		mPbLoading.setVisibility(View.VISIBLE);
		// Here no header is added, so list positions map directly onto adapter items.
		if (mAdapter == null)
			mAdapter = new AdapterFeedList(getActivity(), this);
		setTitle("互动列表");
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a header, position is used as the adapter index without any offset.
				if (mActListener != null)
					mActListener.obtainMessage(0,
							mAdapter.getItem(position).id).sendToTarget();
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
				// A second tap is ignored while a page is still loading, so mIndex is never raised
				// twice for one request.
				if (mPbMore.getVisibility() != View.VISIBLE) {
					mTvFeedMore.setVisibility(View.GONE);
					mPbMore.setVisibility(View.VISIBLE);
					mIndex++;
					initData();
				}
			}
		});
		// Resets paging here, so the first initData after setup requests page 0.
		mIndex = 0;
		mListView.setSelection(0);
		mSrlList.setRefreshing(true);
		mLlComment.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// Success is delayed by 500 ms like the parent's; null, error and failure all send code 1.
		String url = String.format("http://star.service.example/api/v5/drama/text/list?dramaId=%s&index=%s", mDataId, mIndex);
		ClientManager.getInstance().get(url,
				new ClientManager.ClientResponse<EnResultFeedList>() {

					@Override
					public Type getType() {
						return EnResultFeedList.class;
					}

					@Override
					public void onSucess(EnResultFeedList result) {
						if (result != null) {
							mHandler.sendMessageDelayed(
									mHandler.obtainMessage(0, result.text), 500);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onFailed(Request request, IOException e) {
						mHandler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	protected void onDataRefresh() {
		// A refresh always restarts at page 0, which makes the handler replace the rows rather
		// than append.
		mIndex = 0;
		initData();
	}
}
