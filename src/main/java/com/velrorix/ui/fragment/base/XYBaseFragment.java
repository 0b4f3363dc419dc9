/*
 * Base fragment whose only addition is getUmengMark, a hook that returns null unless a subclass
 * overrides it.
 */
package com.velrorix.ui.fragment.base;

import android.support.v4.app.Fragment;

public abstract class XYBaseFragment extends Fragment {

    public XYBaseFragment() {
        super();
    }

    public String getUmengMark(){
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
