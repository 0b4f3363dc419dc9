/*
 * Shows a list of type names, one per row. ArrayAdapter's default binding writes each string into
 * the platform's one-line item.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The story types to choose from (CreateStorySelectTypeActivity), one name a row.
 */
public class SelectTypeAdapter extends ArrayAdapter<String> {
    public SelectTypeAdapter(ArrayList<String> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
