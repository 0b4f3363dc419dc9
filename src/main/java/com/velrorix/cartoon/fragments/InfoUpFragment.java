/*
 * Shows the user's level and score progress, with one button whose action depends on the level.
 * initViews takes mUserInfo from mHelper when it is unset, then fills the level text. For a level
 * above 0 it also sets the progress and switches the tip and button texts. mHelper's cos info,
 * when present, is applied last and overrides that progress. A click logs an event, then sends
 * message 23 at level 0 and 24 otherwise.
 */
package com.velrorix.cartoon.fragments;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.utils.UMUtils;

public class InfoUpFragment extends InfoBaseFragment {

    private TextView mLevel;
    private TextView mGrades;
    private ProgressBar mGrade;
    private TextView mUpgrade;
    private TextView mTip0;
    private TextView mTip1;


    @Override
    protected void initViews() {
        // Falls back to mHelper's copy when no user info was supplied earlier.
        if(mUserInfo == null) {
            mUserInfo = mHelper.getUserInfo();
        }
        setTitle("取消", "", "");
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_show_up, mContainer);
        mLevel = (TextView) infoView.findViewById(R.id.tv_up_level);
        mGrades = (TextView) infoView.findViewById(R.id.tv_up_grades);
        mGrade = (ProgressBar) infoView.findViewById(R.id.pb_up_grade);
        mTip0 = (TextView) infoView.findViewById(R.id.tv_up_tip0);
        mTip1 = (TextView) infoView.findViewById(R.id.tv_up_tip1);
        mUpgrade = (TextView) infoView.findViewById(R.id.tv_up_upgrade);
        mUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo.level.num == 0)
                {
                    UMUtils.markClickEvent(getActivity(), "8_underLevel1_levelUp");
                    sendMessage(23, 0);
                }
                else
                {
                    UMUtils.markClickEvent(getActivity(), "8_aboveLevel1_create");
                    sendMessage(24, 0);
                }
            }
        });
        mTopBar.setBackgroundColor(Color.parseColor("#FFF2F2F3"));
        if(mUserInfo != null) {
            mLevel.setText("LV:"+mUserInfo.level.num);
        } else {
            mLevel.setText("");
        }
        // At level 0 the bar keeps its layout defaults unless cos info sets it below.
        if(mUserInfo != null && mUserInfo.level.num > 0) {
            mGrade.setMax(mUserInfo.level.max);
            mGrade.setProgress(mUserInfo.level.score);
        }

        if (mUserInfo != null && mUserInfo.level.num > 0)
        {
            mTip0.setText("您已达到创建新形象标准");
            mTip1.setText("立即创建吧！");
            mUpgrade.setText("立即创建");
        }

        UserInfoModel.InfoType info = mHelper.getCosInfo();
        // Applied after the user-info values, so these score and max figures win; the score text
        // is set only here.
        if(info != null) {
            mGrades.setText(info.level.score + "/" + info.level.max);
            mGrade.setMax(info.level.max);
            mGrade.setProgress(info.level.score);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
