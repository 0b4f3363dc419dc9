/*
 * Base fragment for a plain list screen. onCreateView inflates a list layout, registers this class
 * as click and long-click listener, shows an image when the list is empty and attaches whatever
 * adapter setAdapter stored. Subclasses override the click hooks, which do nothing here, and call
 * refreshList after changing the data.
 */
package com.im.layouts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.im.basemng.LoginManager;
import com.im.model.ManagerModel;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.RemarkNameManager;

import java.util.ArrayList;
import java.util.List;

public class ItemsFragment<T> extends BaseFragment implements AdapterView
        .OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View mRootView;
    protected List<T> mConList = new ArrayList<>();
    private ListView mListView;
    protected ManagerModel mDataManager;
    /**
     * Despite the name it holds a drawable resource id, shown by the empty-list image.
     */
    protected int mEmptyText = R.drawable.ic_drama_none;
    protected String mUid;
    protected ItemsAdapter<T> mAdapter;
    protected RemarkNameManager mRemarkNameManager;

    public ItemsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRemarkNameManager = RemarkNameManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ff_fragment_message, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        ImageView emptyView = (ImageView) mRootView.findViewById(R.id.iv_empty_list);
        emptyView.setImageResource(mEmptyText);
        mListView.setEmptyView(emptyView);

        // setAdapter only stores the adapter, so it must be called before the view is created to
        // be attached; a later call leaves an existing list unchanged.
        if (mAdapter != null)
            mListView.setAdapter(mAdapter);

        // The logged-in uid is read again each time the view is created.
        mUid = LoginManager.getInstance().getLoginUid(getActivity());
        return mRootView;
    }

    protected void setAdapter(ItemsAdapter<T> adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the number of entries in mConList, whatever their state.
     */
    public int getUnreadCount() {
        return mConList.size();
    }
}
