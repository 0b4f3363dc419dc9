/*
 * Gender step of a flow: two checkable options, of which at most one is checked. Next passes the
 * choice to the host Handler as message type 21, with the gender boxed as the message object.
 * mGender outlives view recreation, so onResume restores the checks and the button style.
 */
package com.velrorix.cartoon.fragments;

import android.view.LayoutInflater;
import android.view.View;

import com.velrorix.R;
import com.velrorix.ui.widget.CheckableView;
import com.velrorix.utils.UMUtils;

public class InfoGenderFragment extends InfoBaseFragment {

    private CheckableView mMale,mFemale;
    /**
     * The next button's background turns pink once a gender is chosen.
     */
    private View mNext;
    // -1 none chosen, 0 female, 1 male
    private int mGender = -1;

    @Override
    protected void initViews() {
        setTitle("取消","","");
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_show_gender,mContainer);

        mMale = (CheckableView) infoView.findViewById(R.id.iv_show_male);
        mMale.refresh("男",R.drawable.ic_show_male);
        mMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking one option and unchecking the other keeps the pair exclusive.
                mMale.setChecked(true);
                mFemale.setChecked(false);
                mGender = 1;
                mNext.setBackgroundResource(R.drawable.pink_rect_radius_solid_shape);
            }
        });
        mFemale = (CheckableView) infoView.findViewById(R.id.iv_show_female);
        mFemale.refresh("女",R.drawable.ic_show_female);
        mFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFemale.setChecked(true);
                mMale.setChecked(false);
                mGender = 0;
                mNext.setBackgroundResource(R.drawable.pink_rect_radius_solid_shape);
            }
        });

        mNext = infoView.findViewById(R.id.iv_show_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no choice nothing is sent, but the click event is still logged.
                if (mGender == 1 || mGender == 0){
                    // gender chosen, go to the next step
                    sendMessage(21,mGender);
                }
                UMUtils.markClickEvent(getActivity(), "8_gender_next");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


        // Views rebuilt after a back-stack return start unchecked, so the stored choice is applied
        // again here.
        mMale.setChecked(mGender == 1);
        mFemale.setChecked(mGender == 0);
        if (mGender == 0 || mGender == 1){
            mNext.setBackgroundResource(R.drawable.pink_rect_radius_solid_shape);
        }

    }
}
