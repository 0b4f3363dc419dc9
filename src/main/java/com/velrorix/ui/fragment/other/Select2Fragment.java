/*
 * Fragment that lists either the scenes or the roles of the current story, read from
 * JsonBeanManager's StoryDetailsBean. The type arrives as argument "TAG", set by getInstance or
 * setData before the fragment is added. Each onResume re-reads the data and builds or refreshes
 * one Select2Adapter on the injected ListView. onDestroyView clears the injected list so a rebuilt
 * view gets a fresh binding.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.JsonBean.StoryDetailsBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.JsonBeanManager;
import com.velrorix.ui.adapter.Select2Adapter;
import com.velrorix.ui.fragment.base.XYBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class Select2Fragment extends XYBaseFragment {
    private static final String TAG = "TAG";
    private String type;
    private static final String SDB = "SDB";
    private JsonBeanManager manager;

    @InjectView(R.id.list)
    ListView list;
    private Select2Adapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.select_2_fragment2, container, false);
        ButterKnife.inject(this,view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so data loaded into JsonBeanManager while the fragment was
        // paused shows when it returns.
        getData();
    }

    /**
     * Arguments can only be replaced before the fragment is added; once it is added, this call
     * does nothing and the previous type stays.
     */
    public void setData(String type) {
        if(!isAdded()){
            Bundle bundle = new Bundle();
            bundle.putString(TAG, type);
            setArguments(bundle);
        }
    }
    /**
     * Factory that stores the type as an argument, which the system keeps when it re-creates the
     * fragment.
     */
    public static Select2Fragment getInstance(String type){
        Select2Fragment fragment=new Select2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG, type);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Runs on every resume. It shows nothing when no type argument or StoryDetailsBean exists.
     * Type "1" lists scenes, "2" lists roles, and any other value gives an empty list.
     */
    private void getData(){
        manager = JsonBeanManager.getInstance();
        // A missing arguments bundle and a missing type both stop here, so getInstance or setData
        // must have supplied the type before the first resume.
        if (getArguments() != null&& getArguments().getString(TAG) != null) {
            type=getArguments().getString(TAG);
           // Starts empty so an unknown type yields no rows rather than null.
           List<? extends Object> data=new ArrayList<>();
            if (manager != null&&manager.getStoryDetailsBean()!=null) {
                StoryDetailsBean sdb=manager.getStoryDetailsBean();
                if("1".equals(type)){
                    data=sdb.getScenes();
                }else if("2".equals(type)){
                    data=sdb.getRoles();
                }
                // The adapter is created once, with the first type and list. Later calls attach it
                // to a recreated list when needed and ask it to redraw.
                if(adapter==null){
                    adapter=new Select2Adapter(getActivity(),data, type);
                    // list is set here because onResume follows onCreateView, which injected it.
                    list.setAdapter(adapter);
                }else{
                    if(list.getAdapter()!=adapter){
                        list.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Clears the list's selected state, makes it neither focusable nor clickable and
                // turns off dividers after header views, again on every resume.
                list.setSelected(false);
                list.setFocusable(false);
                list.setClickable(false);
                list.setHeaderDividersEnabled(false);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the list reference, which is set again when the view is recreated before the next
        // onResume.
        ButterKnife.reset(this);
    }
}
