/*
 * Shows a paged list of families of one type, fetched 50 at a time from the family list endpoint.
 * Pull-to-refresh, the empty view's retry text and the first layout pass all restart from offset
 * zero. Load-more continues from the current list size. Network callbacks only post messages to
 * mHandler, which merges pages into the shared familyList, moves index forward and turns load-more
 * off once a short page arrives. Tapping a family opens its details for members or its data page
 * for everyone else.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultFamily;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.config.SharedPreferenceValues;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;
import com.velrorix.ui.adapter.BaseRecyclerViewAdapter;
import com.velrorix.ui.adapter.FBOAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FamilyAllFragment extends XYBaseFragment implements BaseRecyclerViewAdapter.OnItemClickListener {
    private MyRecyclerView recyclerView;
    private List<EnResultFamily.FamilyInfo> familyList = new ArrayList<>();
    private FBOAdapter adapter;
    private int index;
    private View view;
    private ProgressView emptyView;

    private String loginId;
    private String type;

    /**
     * initRecycleView reads the type from the "TYPE" argument set here, so the fragment needs
     * these arguments before its view is created.
     */
    public static FamilyAllFragment instance(String type) {
        FamilyAllFragment familyAllFragment = new FamilyAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        familyAllFragment.setArguments(bundle);
        return familyAllFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_family_all, null);
        initRecycleView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting to the list defers the first load to a later UI pass, after initRecycleView has
        // built the adapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    private void initRecycleView() {
        type = getArguments().getString("TYPE");

        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        recyclerView = (MyRecyclerView) view.findViewById(R.id.recycleview_fragment_family_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The progress layout acts as the empty view and stays visible until the first page
        // arrives.
        recyclerView.setEmptyView(R.layout.progress_layout);
        recyclerView.showEmptyView();
        emptyView = (ProgressView) recyclerView.getEmptyView();
        emptyView.setTextOnClickListener(new ProgressView.TextOnClickListener() {
            @Override
            public void textOnClick() {
                refreshData();
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        recyclerView.enableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastPosition) {
                loadData();
            }
        });
        adapter = new FBOAdapter(familyList,getActivity());

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    /**
     * Setting index to 0 makes the handler clear familyList before it adds the returned page, so a
     * refresh replaces the list rather than appending to it.
     */
    private void refreshData() {
        index = 0;
        getAllFamily();
    }

    private void loadData() {
        getAllFamily();
    }

    private void getAllFamily() {
        // index is an item offset, not a page number. The page size is fixed at 50, and type is
        // appended raw after the formatted query.
        String url = String.format("http://api.example/api/v3/family/list?index=%s&count=%s&type=", index, "50");
        url = url + type;
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<EnResultFamily>() {
            @Override
            public Type getType() {
                return EnResultFamily.class;
            }

            @Override
            public void onSucess(EnResultFamily result) {
                // A null or not-ok result posts no message, so the list and the empty view keep
                // their current state.
                if (result != null && result.isResultOk()) {
                    if (result.famliylist != null && !result.famliylist.isEmpty()) {
                        // what 0 with a list means a page arrived, what 0 without obj means there
                        // are no more items, and what 1 means the request failed.
                        mHandler.obtainMessage(0, result.famliylist).sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onError(int code, String result) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        });

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * list and adapter updates from the network callbacks run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ArrayList<EnResultFamily.FamilyInfo> l = (ArrayList<EnResultFamily.FamilyInfo>) msg.obj;
                        if (index == 0) {
                            familyList.clear();
                        }
                        familyList.addAll(l);
                        adapter.notifyDataSetChanged();
                        // Example: a first page of 50 sets index to 50, so the next request asks
                        // from 50. A following page of 20 sets index to 70 and, being under 50,
                        // turns load-more off.
                        index = familyList.size();
                        if (l.size() < 50) {
                            adapter.setCustomLoadMoreView(null);
                            recyclerView.disableLoadmore();
                        }
                    } else {
                        // An empty page also ends load-more but leaves familyList unchanged.
                        adapter.setCustomLoadMoreView(null);
                        recyclerView.disableLoadmore();
                    }
                    break;
                case 1:
                    // getActivity() is null once the fragment is detached, so the toast is skipped
                    // then. The failure view replaces the list only when nothing has loaded yet.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "请稍后重试", Toast.LENGTH_SHORT).show();
                    if (familyList.isEmpty()) {
                        showEmptyInfo();
                    }
                    break;
            }
        }
    };

    private void showEmptyInfo() {
        emptyView.showFailureText("未得到数据，请点击重试", true);
        recyclerView.showEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume stores false under HOME_KEY in shared preferences.
        SharedPreferenceUtils.saveBooleanDate(getActivity(),SharedPreferenceValues.HOME_KEY,false);
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder) {
        // Members open the family details screen with a session key of "2_" plus the family id.
        // Others open the family data page in not-member mode, passing this fragment's type.
        if (familyList.get(position).isMember()) {
            String newSessionKey = "2_" + familyList.get(position).getId();
            FamilyDetailsActivity.openSelf(getActivity(),newSessionKey, FamilyDetailsActivity.FAMILY_INFO_FROM_OTHER);
        }else{
            IMUIHelper.openFamilyDataActivity(getActivity(), IntentConstant.FamilyDataActivityType.TYPE_NOT_MEMBER,
                    familyList.get(position).getId(), type);
        }

    }
}
