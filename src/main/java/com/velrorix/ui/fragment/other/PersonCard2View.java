/*
 * Shows a member's free-text role description and portrait within a story. The JSON passed in is
 * parsed once. When its result is "1" and roleinfo.userroleinfo is non-empty, that text fills the
 * disabled EditText and hasRoleData is set. Every other case, including malformed JSON, shows a
 * fixed placeholder. handleModify only shows one of two toasts chosen by hasRoleData, and
 * enableEdit toggles the text field and its background. As in PersonCard1View, only the
 * five-argument constructor builds the view.
 */
package com.velrorix.ui.fragment.other;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCard2View extends RelativeLayout {
    private View curView;

    private EditText et_content;
    private RoundImage iv_user_head;
    private RelativeLayout rl_bg;

    private String uid;
    private String portrait;
    private String storyId;
    private String json;
    private boolean hasRoleData = false;

    private Context ctx;

    private PersonCard1View.PCardCallBack pCardCallBack;

    public PersonCard2View(Context context) {
        super(context);
    }

    public PersonCard2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonCard2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonCard2View(Context context, String json, String uid, String portrait, PersonCard1View.PCardCallBack pCardCallBack) {
        super(context);
        this.ctx = context;
        this.json = json;
        this.uid = uid;
        this.portrait = portrait;
        this.pCardCallBack = pCardCallBack;

        initRes();
        initData();
    }

    private void initRes() {
        LayoutInflater.from(ctx).inflate(R.layout.fragment_person_card2, this,true);

        et_content = (EditText) this.findViewById(R.id.et_content_framgment2_person_card);

        iv_user_head = (RoundImage) this.findViewById(R.id.iv_user_fragment2_person_card);
        rl_bg = (RelativeLayout) this.findViewById(R.id.rl_framgment2_person_card);

        // Scrolling movement lets a long description scroll inside the field. Editing starts
        // disabled until enableEdit(true) is called.
        et_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        et_content.setEnabled(false);
    }

    private void initData() {
        if (TextUtils.isEmpty(portrait)) {
            portrait = "";
        }
        if (json != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(json);
                // JSONObject.getString throws on a missing key, and the catch turns that into the
                // placeholder text.
                if (obj.getString("result").equals("1")) {
                    String userRleInfo = obj.getJSONObject("roleinfo").getString("userroleinfo");
                    if (!TextUtils.isEmpty(userRleInfo)) {
                        et_content.setText(userRleInfo);
                        hasRoleData = true;
                    } else {
                        et_content.setText("该成员未设置皮表");
                    }
                } else {
                    et_content.setText("该成员未设置皮表");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                et_content.setText("该成员未设置皮表");
            }
        } else {
            et_content.setText("该成员未设置皮表");
        }

        ImageLoaderUtil.getImageLoaderInstance().displayImage(portrait, iv_user_head, ImageLoaderUtil.getOptions(DrawableCache.getInstance(ctx).getDrawable(1)));

        // The portrait opens the user's profile only when a uid was given.
        iv_user_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(uid))
                    IMUIHelper.openUserInfo(ctx, uid);
            }
        });
    }

    /**
     * Sends nothing. storyId is stored, and which toast appears depends only on whether role text
     * was found.
     */
    public void handleModify(String storyId) {
        this.storyId = storyId;

        if (hasRoleData) {
            T.show(ctx, "该剧过于久远,暂不支持修改", Toast.LENGTH_SHORT);
        } else {
            T.show(ctx, "您还没有角色,快去申请一个吧", Toast.LENGTH_SHORT);
        }

    }

    public void enableEdit(boolean value) {
        et_content.setEnabled(value);
        showEditBackground(value);
    }

    /**
     * Switches between two stroked background drawables to show whether the field can be edited.
     */
    private void showEditBackground(boolean value) {
        if (value) {
            rl_bg.setBackgroundResource(R.drawable.shape_rect_stroke_radius_white_grey_979797);
        } else {
            rl_bg.setBackgroundResource(R.drawable.shape_rect_storke_radius_grey_979797);
        }
    }
}
