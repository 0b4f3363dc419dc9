/*
 * Lists the group-application records stored on the device whose entityType is "story".
 * onCreateView inflates the list, starts the IM service connection and queries the xUtils
 * database. The adapter is built only in the connection callback, because it needs the service as
 * well as the queried records. onDestroy unbinds the connection that onCreateView started.
 */
package com.velrorix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.velrorix.DB.entity.ApplyGroupEntity;
import com.velrorix.R;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.adapter.GroupMessageNotifyAdapter;

import java.util.List;

public class StoryGroupMessageNotifyFragment extends Fragment {
    private List<ApplyGroupEntity> list;
    private IMService imService = null;
    private GroupMessageNotifyAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_add_friend, null);
        listView = (ListView) view.findViewById(R.id.lv_add_friend);
        imServiceConnector.connect(getActivity());
        try {
            DbUtils db = DbUtils.create(getActivity());
            // Only rows whose entityType column equals "story" are returned. The connection
            // callback builds its adapter from whatever this query left in list. If the query
            // throws, the exception is only printed.
            list = db.findAll(Selector.from(ApplyGroupEntity.class).where(WhereBuilder.b("entityType", "=", "story")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imServiceConnector.unbindService(getActivity());
    }

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            // 此处进行绑定 listview 操作
            imService = imServiceConnector.getIMService();
            // The adapter gets the activity, the connected service and the stored records
            // together, so the list is only shown once the service is available.
            adapter = new GroupMessageNotifyAdapter(getActivity(), imService, list);
            listView.setAdapter(adapter);
        }

        @Override
        public void onServiceDisconnected() {

        }
    };
}
