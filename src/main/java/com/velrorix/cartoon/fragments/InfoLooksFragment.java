/*
 * Shows the user's look screen: name, intro, interests, level progress, portrait and pet image,
 * all read from the inherited mUserInfo, which must hold level and personinfo. The edit and
 * level-up buttons record a click event and send codes 22 and 23 upward. The top-right button
 * sends message 20, and back closes the screen with RESULT_OK.
 */
package com.velrorix.cartoon.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.utils.UMUtils;

/**
 * 形象管理
 */
public class InfoLooksFragment extends InfoBaseFragment {
    private TextView mName;
    private TextView mIntro;
    private TextView mLevel;
    private TextView mInteresting;
    private TextView mGrades;
    private ProgressBar mUpProgress;
    private ImageView mShow;
    private ImageView mPet;

    @Override
    protected void backClick() {
        // Sets RESULT_OK before finishing so the hosting activity's caller receives a success
        // result.
        getActivity().setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void initViews() {
        mTopBar.setBackgroundColor(Color.parseColor("#FFFEF9F4"));
        setTitle("", "形象管理", "更换");
        // The right-hand button is active from the start because it opens a change flow instead of
        // saving edits.
        setCompleted(true);
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_look_manager, mContainer);
        mName = (TextView) infoView.findViewById(R.id.tv_look_name);
        mIntro = (TextView) infoView.findViewById(R.id.tv_look_intro);
        mLevel = (TextView) infoView.findViewById(R.id.tv_look_level);
        mGrades = (TextView) infoView.findViewById(R.id.tv_look_grades);
        mShow = (ImageView) infoView.findViewById(R.id.iv_look_show);
        mInteresting = (TextView) infoView.findViewById(R.id.tv_look_interesting);
        mUpProgress = (ProgressBar) infoView.findViewById(R.id.tv_look_progress);
        mPet = (ImageView) infoView.findViewById(R.id.iv_look_pet);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPet.getLayoutParams();
        // The pet image is sized to one fifth of the screen width, e.g. 216 px on a 1080 px wide
        // display.
        layoutParams.width = metrics.widthPixels / 5;
        mPet.setLayoutParams(layoutParams);

        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current max, which defaults to 100.
        mUpProgress.setMax(mUserInfo.level.max);
        mUpProgress.setProgress(mUserInfo.level.score);
        mLevel.setText("LV: " + mUserInfo.level.num);
        // Shows raw score over max, e.g. "30/200".
        mGrades.setText(mUserInfo.level.score + "/" + mUserInfo.level.max);
        infoView.findViewById(R.id.iv_look_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMUtils.markClickEvent(getActivity(), "8_management_edit2");
                sendString(22, "");
            }
        });
        infoView.findViewById(R.id.tv_look_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMUtils.markClickEvent(getActivity(), "8_management_levelUp");
                sendString(23, "");
            }
        });

        mName.setText(mUserInfo.personinfo.getNickname());
        mImageLoader.displayImage(mUserInfo.pic, mShow, mImageOptions);
        // The pet image is loaded only when a pet with a non-empty URL exists; otherwise the view
        // keeps its layout image.
        if (mUserInfo.pet != null && !TextUtils.isEmpty(mUserInfo.pet.pet)) {
            mImageLoader.displayImage(mUserInfo.pet.pet, mPet);
        }
        // Intro falls back from the look's own intro to the profile intro, then to the 暂无简介
        // placeholder.
        String intro = mUserInfo.intro;
        if (TextUtils.isEmpty(mUserInfo.intro)){
            intro = mUserInfo.personinfo.getIntro();
        }
        if (!TextUtils.isEmpty(intro)) {
            mIntro.setText(intro);
        } else {
            mIntro.setText("暂无简介");
        }
        if (!TextUtils.isEmpty(mUserInfo.interesting)) {
            mInteresting.setText("兴趣: " + mUserInfo.interesting);
        } else {
            mInteresting.setText("兴趣: 未填写");
        }

    }

    @Override
    protected void completeClick() {
        UMUtils.markClickEvent(getActivity(), "8_management_change");
        sendMessage(20, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
