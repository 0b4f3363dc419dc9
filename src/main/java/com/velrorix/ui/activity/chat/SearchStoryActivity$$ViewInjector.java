/*
 * Binds the search screen's four views to SearchStoryActivity fields. The field names differ from
 * the ids: tv_search fills searchFamilyBtn, et_search fills editTextSearch, iv_back fills back,
 * and lv_search fills recyclerView. Each lookup is required and cast to the field's type, and
 * reset nulls all four.
 */
package com.velrorix.ui.activity.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.MyRecyclerView;

public class SearchStoryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SearchStoryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_search, "field 'searchFamilyBtn'");
    target.searchFamilyBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'editTextSearch'");
    target.editTextSearch = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'back'");
    target.back = (ImageView) view;
    // The cast means the lv_search view in the layout must be a MyRecyclerView.
    view = finder.findRequiredView(source, R.id.lv_search, "field 'recyclerView'");
    target.recyclerView = (MyRecyclerView) view;
  }

  public static void reset(SearchStoryActivity target) {
    target.searchFamilyBtn = null;
    target.editTextSearch = null;
    target.back = null;
    target.recyclerView = null;
  }
}
