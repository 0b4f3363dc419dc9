/*
 * Supplies a shared fragment base that builds its view in two hooks, initData and then initView,
 * and returns whatever initView left in mMain. Subclasses override initView and call super first,
 * so that the common frame and its close button exist before they add their own parts. The host
 * passes in a Handler through setActListener, and subclasses use it to send messages back.
 */
package com.im.wdread;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrorix.R;

public class BaseFragment extends Fragment {
	protected View mMain;
	protected ImageView mBack;
	protected Handler mActListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs before initView so that subclasses can prepare state the view setup reads.
        // An override of initView that skips super must assign mMain itself, or null is returned.
        initData();
        initView(inflater);
        return mMain;
    }
    protected void initData(){}
    protected void initView(LayoutInflater inflater){
        // With a null parent, the root's layout params from the XML are not applied until the view
        // is attached by the fragment machinery.
        mMain = inflater.inflate(R.layout.layout_frag_wd,null);
        mBack = (ImageView)mMain.findViewById(R.id.iv_wd_close);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void setActListener(Handler handler){
        this.mActListener = handler;
    }
    protected void finish(){
    	// popBackStackImmediate returns false when there was nothing to pop, and only then is the
    	// hosting activity finished. The null check covers a detached fragment.
    	if(!getFragmentManager().popBackStackImmediate()&&getActivity()!=null){
    		getActivity().finish();
    	}
    }
}
