package com.im.layouts;

import android.support.v4.app.Fragment;

/**
 *
 * 实际自己的Fragment由这个类继承
 */
public class BaseFragment extends Fragment {
}
