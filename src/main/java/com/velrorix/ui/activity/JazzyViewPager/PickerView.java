/*
 * Shows a list of strings as single-choice rows and reports the text of each clicked row to one
 * listener. setData installs the list, setSelected checks a row from code, and the click listener
 * set in the constructor turns a clicked position back into its string.
 */
package com.velrorix.ui.activity.JazzyViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Picks one text of a list (the role skins and genders of StoryPersonSettingActivity): the picked text stays
 * checked and is told to the listener.
 */
public class PickerView extends ListView {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private onSelectListener listener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Single choice keeps at most one row checked, so a click moves the check mark to the
        // clicked row.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The cast relies on the adapter holding strings, as the one setData installs
                    // does.
                    listener.onSelect((String) getItemAtPosition(position));
                }
            }
        });
    }

    public void setData(List<String> data) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, data));
    }

    public void setSelected(int position) {
        // Checks the row without calling the listener; position indexes the list given to setData,
        // so call this after it.
        setItemChecked(position, true);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }
}
