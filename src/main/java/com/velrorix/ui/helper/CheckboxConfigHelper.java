/*
 * Helper that ties a CheckBox to one ConfigurationSp value; init must supply the store before
 * initCheckBox is called.
 */
package com.velrorix.ui.helper;

import android.view.View;
import android.widget.CheckBox;

import com.velrorix.DB.sp.ConfigurationSp;

/**
 * Binds a settings checkbox to one value of the user's ConfigurationSp: the box shows the stored
 * value, and each click stores the new one. It listens to clicks, so the caller keeps its own
 * OnCheckedChangeListener on the same box.
 */
public class CheckboxConfigHelper {
    private ConfigurationSp configMgr;

    public void init(ConfigurationSp configMgr) {
        this.configMgr = configMgr;
    }

    public void initCheckBox(final CheckBox checkBox, final String key, final ConfigurationSp.CfgDimension dimension) {
        // Setting the checked state in code fires no click, so this first read is not written
        // back.
        checkBox.setChecked(configMgr.getCfg(key, dimension));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read inside the click, after the box has toggled, so the new state
                // is stored.
                configMgr.setCfg(key, dimension, checkBox.isChecked());
            }
        });
    }
}
