/*
 * Shows a fixed list of twelve story type names in a ListView through SelectTypeAdapter.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velrorix.R;
import com.velrorix.ui.adapter.SelectTypeAdapter;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.util.ArrayList;

public class CreateStorySelectTypeActivity extends TTBaseActivity{
	private ListView selectTypeList;
	private View curView = null;
	private ArrayList<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curView = View.inflate(this, R.layout.activity_select_story_type, topContentView);
		selectTypeList = (ListView) curView.findViewById(R.id.selectTypeList);
		// The order added here is the row order shown, so row positions map to these names in this
		// sequence. Each new activity instance starts from an empty list, so the entries are not
		// repeated.
		list.add("原创现代");
		list.add("漫画");
		list.add("欧美");
		list.add("古风");
		list.add("官斗");
		list.add("BLC");
		list.add("同人");
		list.add("小说");
		list.add("影视");
		list.add("游戏");
		list.add("韩圈");
		list.add("其他");
		SelectTypeAdapter adpter = new SelectTypeAdapter(list,this);
		selectTypeList.setAdapter(adpter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
