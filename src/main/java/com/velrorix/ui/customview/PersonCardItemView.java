/*
 * Form row for a person card: a label, an editable value and an optional round avatar. setData
 * fills the label, with a full-width colon appended, and the value. The four-argument form also
 * shows the avatar, loads it and opens that user's profile on tap. Callers read the value back
 * trimmed through isDataInflate and getItemData, and switch between viewing and editing with
 * enableEdit, requestEditFocus and showEditBackground.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;

public class PersonCardItemView extends RelativeLayout {
    private TextView tv_nature;
    private EditText et_content;
    private RoundImage iv_headImg;
    private RelativeLayout rl_bg;

    public PersonCardItemView(Context context) {
        super(context);
        initRes(context);
    }

    public PersonCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes(context);
    }

    public PersonCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRes(context);
    }

    private void initRes(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_lv_person_card, this, true);
        tv_nature = (TextView) findViewById(R.id.tv_main_item_person_card);
        et_content = (EditText) findViewById(R.id.et_content_item_person_card);
        iv_headImg = (RoundImage) findViewById(R.id.iv_user_person_card);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_main_item_person_card);
    }

    public void setData(String natureName, String natureContent) {
        tv_nature.setText(natureName + "：");
        et_content.setText(natureContent);
    }



    public void setData(String natureName, String natureContent, String imgUrl, final String uid) {
        tv_nature.setText(natureName + "：");
        et_content.setText(natureContent);
        iv_headImg.setVisibility(VISIBLE);
        // A null URL becomes an empty string, so displayImage always receives a non-null URI.
        String imgUrl_ = TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
        ImageLoaderUtil.getImageLoaderInstance().displayImage(
                imgUrl_,
                iv_headImg,
                ImageLoaderUtil.getOptions(DrawableCache.getInstance(getContext()).getDrawable(1)));
        iv_headImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty uid the tap is ignored.
                if (!TextUtils.isEmpty(uid)) {
                    IMUIHelper.openUserInfo(getContext(), uid);
                }
            }
        });
    }

    public boolean isDataInflate() {
        // True only when the value has non-whitespace text: "  " gives false.
        return et_content != null && !TextUtils.isEmpty(et_content.getText().toString().trim());
    }

    public String getItemData() {
        return et_content.getText().toString().trim();
    }

    public void enableEdit(boolean isEnabledEdit) {
        et_content.setEnabled(isEnabledEdit);
    }

    public void requestEditFocus() {
        et_content.requestFocus();
        // Puts the cursor after the existing text so typing appends. Empty text skips the call.
        if (!TextUtils.isEmpty(et_content.getText().toString())) {
            et_content.setSelection(et_content.getText().toString().length());
        }
    }

    public void showEditBackground(boolean isShowEditBg) {
        if (isShowEditBg) {
            // true selects the edit background, false the plain read-only one.
            rl_bg.setBackgroundResource(R.drawable.shape_rect_stroke_radius_white_grey_979797);
        } else {
            rl_bg.setBackgroundResource(R.drawable.shape_rect_storke_radius_grey_979797);
        }
    }
}
