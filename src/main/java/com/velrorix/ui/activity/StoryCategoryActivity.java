/*
 * Lists the names of the categories passed in the intent extra "category". A tap opens
 * StoryListSearchActivity in SEARCH mode for that category's id and name. The list view is built
 * in code and added under the base title bar.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrorix.JsonBean.StoryClass;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.StoryListSearchActivity;

import java.util.ArrayList;

/**
 * 类别: all story categories, handed over by WorldFragment ("更多"); a category opens its story list.
 */
public class StoryCategoryActivity extends TTBaseActivity implements AdapterView.OnItemClickListener {
    private ArrayList<StoryClass.ListEntity> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view work when the base class has already sent the app back to its
        // launcher.
        if (super.isNeedRestart()) {
            return;
        }
        setLeftButton(R.drawable.back_default_btn);
        setTitle("类别");
        categories = getIntent().getParcelableArrayListExtra("category");
        // Names are added in the same order as categories, so one list position indexes both lists
        // in onItemClick.
        ArrayList<String> names = new ArrayList<>();
        for (StoryClass.ListEntity category : categories) {
            names.add(category.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        topContentView.addView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoryClass.ListEntity category = categories.get(position);
        StoryListSearchActivity.startActivity(this, category.getId(), "", category.getName(), StoryListSearchActivity.Type.SEARCH);
    }
}
