package com.velrorix.cartoon.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectDialog;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

/**
 * 引导页
 */
public class InfoGuideFragment extends InfoBaseFragment implements View.OnClickListener {
    /**
     * Templates with one %s each, each ending in a newline; getTopic fills indices 0 to 2 in order
     * to build the introduction text.
     */
    private String[] mTips = {
            "在下%s小可爱一枚\n", "属性%s\n", "混%s圈\n", "%s\n",
    };
    private RoundImage mPersonIcon;
    private EditText mNick;
    private TextView mGender;
    private TextView mInterest;
    private EditText mIntro;
    private String mPhotoUrl;
    private String sNick;
    private String sGender;
    private String mCurInteresting;
    private String sIntro;
    /**
     * Bitmap from the latest successful upload; once set it is shown in place of mPhotoUrl.
     */
    private Bitmap mPhotoNew;
    private ProgressBar mUpLoading;

    @Override
    protected void initViews() {
        mTopBar.setVisibility(View.GONE);
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guide_info, mContainer);
        mUpLoading = (ProgressBar) infoView.findViewById(R.id.pb_pic_upload);
        mPersonIcon = (RoundImage) infoView.findViewById(R.id.iv_person_icon);
        mNick = (EditText) infoView.findViewById(R.id.et_username);
        // Mirrors every nickname edit into sNick, which onClick, setData and getTopic read instead
        // of the EditText.
        mNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sNick = s.toString();
            }
        });
        mGender = (TextView) infoView.findViewById(R.id.tv_info_gender);
        mInterest = (TextView) infoView.findViewById(R.id.tv_info_favor);
        mIntro = (EditText) infoView.findViewById(R.id.et_intro);
        // Mirrors intro edits into sIntro for getTopic; setData reads the intro from the view
        // itself.
        mIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sIntro = s.toString();
            }
        });
        infoView.findViewById(R.id.iv_guide_skip).setOnClickListener(this);
        infoView.findViewById(R.id.iv_guide_next).setOnClickListener(this);
        infoView.findViewById(R.id.ll_info_gender).setOnClickListener(this);
        infoView.findViewById(R.id.ll_info_favor).setOnClickListener(this);
        infoView.findViewById(R.id.changeHeadimg).setOnClickListener(this);

        // Seeds fields from the user model only while no nickname is held, so values edited or set
        // by callers before a view rebuild are not overwritten.
        if (TextUtils.isEmpty(sNick)) {
            if (mUserInfo == null) {
                mUserInfo = UserInfoModel.getInstance().getUserInfo();
            }
            setUser(mUserInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setText fires the watchers, so sNick and sIntro are rewritten with the same text; a null
        // field comes back as an empty string.
        mNick.setText(sNick);
        mGender.setText(sGender);
        mInterest.setText(mCurInteresting);
        mIntro.setText(sIntro);
        ImageLoader imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        Drawable depDrawable = DrawableCache.getInstance(getActivity()).getDrawable(1);
        DisplayImageOptions imageOptions = ImageLoaderUtil.getOptions(depDrawable);
        // A freshly uploaded bitmap wins over the URL, so the new portrait shows without another
        // download.
        if (mPhotoNew == null) {
            imageLoader.displayImage(mPhotoUrl, mPersonIcon, imageOptions);
        } else {
            mPersonIcon.setImageBitmap(mPhotoNew);
        }
        mPersonIcon.requestFocus();
    }

    private void showGenderDialog() {
        SelectDialog selectDialog = new SelectDialog(getActivity());
        selectDialog.setParams(OnDialogSelect.TypesGender, new OnDialogSelect() {
            @Override
            public void onSelect(String value) {
                // Keeps sGender as the source for getTopic; the label is set too because onResume
                // may not run before Next is pressed.
                sGender = value;
                mGender.setText(sGender);
            }
        });
        selectDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeHeadimg:
                sendMessage(0, 0);
                break;
            case R.id.ll_info_gender:
                showGenderDialog();
                break;
            case R.id.ll_info_favor:
                sendString(10, "1");
                break;
            case R.id.iv_guide_skip:
                sendString(12, getTopic(true));
                break;
            case R.id.iv_guide_next:
                // The only required field is the nickname; gender, interest and intro may stay
                // empty.
                if (TextUtils.isEmpty(sNick)) {
                    Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                } else {
                    setData();
                    // The topic is built right after the asynchronous submits start, from the same
                    // field values, without waiting for either response.
                    sendString(12, getTopic(false));
                }
                break;
        }
    }

    public void setUser(UserInfoModel.InfoType info) {
        if (info != null) {
            sNick = info.nick;
            mCurInteresting = info.interesting;
            // Gender code 1 maps to 男 and every other code to 女; setData maps back with 女 to "0"
            // and anything else to "1".
            sGender = info.personinfo.getGender() == 1 ? "男" : "女";
            sIntro = info.personinfo.getIntro();
            mPhotoUrl = info.personinfo.getPortrait();
        }
    }

    /**
     * Called with the joined interest string chosen on the interest screen; onResume later shows
     * it in mInterest.
     */
    public void setFavor(String favor) {
        mCurInteresting = favor;
    }


    private void setData() {
        final String uid = LoginManager.getInstance().getLoginUid(getActivity());
        final String url1 = "http://api.app.example:10001/SubmitPersonInfo";
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("intro", mIntro.getText().toString());
        // Reads the displayed label rather than sGender, so an empty label is sent as "1".
        params.addParams("gender", mGender.getText().toString().equals("女") ? "0" : "1");
        // The portrait parameter is sent only when a URL exists, so a user without a photo does
        // not submit an empty one.
        if (!TextUtils.isEmpty(mPhotoUrl)) {
            params.addParams("portraitImg", mPhotoUrl);
        }
        params.addParams("nickname", sNick);
        OkHttpClientManager.postAsy(url1, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                // On success the cached home info is re-requested so other screens pick up the new
                // profile.
                UserInfoModel.getInstance().reqHomeInfo(true);
            }
        });

        // The interest update is a separate PUT keyed by uid and is skipped entirely when no
        // interest was chosen.
        if (!TextUtils.isEmpty(mCurInteresting)) {
            final String url2 = String.format("http://star.app.example/api/v2/user/%s/cospa", uid);
            OkHttpClientManager.RequestParams maps = new OkHttpClientManager.RequestParams();
            maps.addParams("uid", uid);
            maps.addParams("nick", sNick);
            maps.addParams("interesting", mCurInteresting);
            OkHttpClientManager.putAsy(url2, maps.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String s) {

                }
            }, null);
        }
    }

    public void setPhoto(Bitmap icon, String url) {
        // Accepts the result only when both the bitmap and its URL are present; otherwise the old
        // portrait and URL stay.
        if (icon != null && !TextUtils.isEmpty(url)) {
            mPhotoUrl = url;
            mPersonIcon.setImageBitmap(icon);
            setCompleted(true);
            mPhotoNew = icon;
        }
        // Hides the progress bar whether or not the upload produced a usable result.
        stopUpload();
    }

    public void startUpload() {
        mUpLoading.setVisibility(View.VISIBLE);
    }

    private void stopUpload() {
        mUpLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * @param skip true，表示跳过设置
     */
    private String getTopic(boolean skip) {
        String topic;
        if (skip) {
            topic = "";
        } else {
            String nick = sNick;
            // When there is no user model, or the typed nickname equals the user's id, the
            // placeholder nickname 萌新 is used instead.
            if (mUserInfo == null || sNick.equals(mUserInfo.personinfo.getId())) {
                nick = "萌新";
            }
            StringBuilder builder = new StringBuilder(String.format(mTips[0], nick));
            if (mUserInfo != null && skip) {
                if (mUserInfo.personinfo.getGender() == 0) {
                    builder.append(String.format(mTips[1], "女"));
                } else {
                    builder.append(String.format(mTips[1], "男"));
                }
                if (!TextUtils.isEmpty(mUserInfo.interesting)) {
                    builder.append(String.format(mTips[2], mUserInfo.interesting));
                }
                if (!TextUtils.isEmpty(mUserInfo.personinfo.getIntro())) {
                    builder.append(mUserInfo.personinfo.getIntro());
                }
            } else {
                // Builds from the fields edited on this screen. Example: nick "Tom", gender 女,
                // interest "A、B", intro "hi" gives "在下Tom小可爱一枚\n属性女\n混A、B圈\nhi".
                builder = new StringBuilder(String.format(mTips[0], nick));
                // Any gender value other than 女, including null when never chosen, is written as
                // 男.
                if (TextUtils.equals(sGender, "女")) {
                    builder.append(String.format(mTips[1], "女"));
                } else {
                    builder.append(String.format(mTips[1], "男"));
                }
                if (!TextUtils.isEmpty(mCurInteresting)) {
                    builder.append(String.format(mTips[2], mCurInteresting));
                }
                if (!TextUtils.isEmpty(sIntro)) {
                    builder.append(sIntro);
                }
            }
            topic = builder.toString();
        }
        return topic;
    }

}
