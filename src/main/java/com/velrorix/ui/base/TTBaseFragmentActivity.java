/*
 * Abstract base for fragment-hosting screens, adding nothing to FragmentActivity.
 */
package com.velrorix.ui.base;

import android.support.v4.app.FragmentActivity;

public abstract class TTBaseFragmentActivity extends FragmentActivity{
}
