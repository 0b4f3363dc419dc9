/*
 * Settings page with three checkboxes bound through CheckboxConfigHelper to the NOTIFICATION,
 * SOUND and VIBRATION dimensions of the logged-in user's preferences under the "Global" key. The
 * view is inflated into the base fragment's topContentView once and reused afterwards. initRes
 * sets the title and back button, then gives the helper the user's preferences before initOptions
 * binds the checkboxes.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.im.basemng.LoginManager;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;
import com.velrorix.ui.fragment.base.TTBaseFragment;
import com.velrorix.ui.helper.CheckboxConfigHelper;
import com.velrorix.utils.UMUtils;

public class SettingFragment extends TTBaseFragment {
    /**
     * View
     */
    private CheckBox notificationNoDisturbCheckBox;
    private CheckBox notificationGotSoundCheckBox;
    private CheckBox notificationGotVibrationCheckBox;

    private View curView = null;
    CheckboxConfigHelper checkBoxConfiger = new CheckboxConfigHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView, the cached view is removed from its old parent so it can be
        // returned again without being rebuilt.
        if (curView != null) {
            // 防止重复add curView时出现"curView already has parent"的问题
            ((ViewGroup) curView.getParent()).removeView(curView);
        } else {
            curView = inflater.inflate(R.layout.tt_fragment_setting, topContentView);
            initRes();
        }
        return curView;

    }


    @Override
    protected void initHandler() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initOptions() {

        notificationNoDisturbCheckBox = (CheckBox) curView
                .findViewById(R.id.NotificationNoDisturbCheckbox);
        notificationGotSoundCheckBox = (CheckBox) curView
                .findViewById(R.id.notifyGotSoundCheckBox);
        notificationGotVibrationCheckBox = (CheckBox) curView
                .findViewById(R.id.notifyGotVibrationCheckBox);

        // Each checkbox is tied to one ConfigurationSp dimension under the "Global" key.
        checkBoxConfiger.initCheckBox(notificationNoDisturbCheckBox, "Global", ConfigurationSp.CfgDimension.NOTIFICATION);
        checkBoxConfiger.initCheckBox(notificationGotSoundCheckBox, "Global", ConfigurationSp.CfgDimension.SOUND);
        checkBoxConfiger.initCheckBox(notificationGotVibrationCheckBox, "Global", ConfigurationSp.CfgDimension.VIBRATION);

        // The only listener added here records a click event through UMUtils when this checkbox is
        // unchecked.
        notificationNoDisturbCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isChecked) {
                            UMUtils.markClickEvent(getActivity(), "8_news_close");
                        }
                    }
                });

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void initRes() {
        setTopTitle(getActivity().getString(R.string.setting_page_name));
        setTopLeftButton(R.drawable.back_default_btn);
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button closes the hosting activity.
                getActivity().finish();
            }
        });
        checkBoxConfiger.init(LoginManager.getInstance().getUserSp(getActivity()));
        initOptions();
    }

}
