/*
 * Binds the two views that HisFamilyE marks with @InjectView: inject looks up each one by id in
 * source and casts it into the target field, and reset sets both fields back to null.
 */
package com.velrorix.ui.activity.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class HisFamilyE$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HisFamilyE target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hisFamilyView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.no_family, "field 'tv_nofamily'");
    target.tv_nofamily = (TextView) view;
  }

  public static void reset(HisFamilyE target) {
    target.listView = null;
    target.tv_nofamily = null;
  }
}
