/*
 * Profile editing screen, prefilled from the current user info. It watches the nickname, gender,
 * favor and intro fields, and on every change styles the top-bar action through
 * setCompleted(checkChange()). Picking a photo or a favor happens in the host: clicks send Handler
 * messages 0 and 10, and the host answers through startUpload, setPhoto and setFavor. Completing
 * sends two requests. The second request's reply hides the progress bar and closes the screen.
 * When isCosState is true, the photo and gender rows are hidden and intro and interesting are
 * written back into mUserInfo; otherwise gender and portrait are also sent and the result is
 * RESULT_OK.
 */
package com.velrorix.cartoon.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectDialog;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.HeadImgUtils;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

public class InfoEditFragment extends InfoBaseFragment {

    private EditText mIntro,mUsername;
    private TextView mFavor,mGender;
    private RoundImage mPersonIcon;
    private ProgressBar mUpLoading,mDataSetting;

    /**
     * Set only by setPhoto, together with mPhotoNew. Null or empty means the portrait was not
     * replaced.
     */
    private String mPhotoUrl;
    /**
     * Filled by setFavor, or from mUserInfo.interesting in initViews when still empty. onResume
     * copies it into mFavor.
     */
    private String mCurInteresting = "";
    /**
     * The intro shown when the screen opened, used as the baseline for change detection.
     */
    private String mOldIntro;
    /**
     * Kept so that a recreated view shows the newly chosen bitmap rather than reloading the stored
     * portrait.
     */
    private Bitmap mPhotoNew;
    /**
     * Baseline gender: 0 is shown as 女 and any other value as 男, in initViews and checkChange
     * alike.
     */
    private int oldGender = 0;

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every watched field runs the full comparison again, so the right action's style
            // always follows the current state of all fields.
            setCompleted(checkChange());
        }
    };

    /**
     * && binds tighter than ||, so each line is its own test and any true line counts as a change.
     * Nickname counts only if non-empty and different; portrait only if a new URL exists;
     * interesting only if non-empty and different; intro is compared directly, so clearing it
     * counts; gender compares the shown text with the baseline. Example: emptying the nickname
     * while editing the intro still returns true, but completeClick then rejects the empty name.
     */
    private boolean checkChange(){
        return (mUsername.getText().length() > 0) && !TextUtils.equals(mUsername.getText().toString(),mUserInfo.personinfo.getNickname())          //nick
                || !TextUtils.isEmpty(mPhotoUrl) && !TextUtils.equals(mPhotoUrl,mUserInfo.personinfo.getPortrait())               //icon
                || (mUserInfo != null && !TextUtils.isEmpty(mCurInteresting) && !TextUtils.equals(mCurInteresting,mUserInfo.interesting)) // interesting
                || !TextUtils.equals(mIntro.getText().toString(), mOldIntro)// intro
                || !TextUtils.equals(mGender.getText().toString(),(oldGender==0?"女":"男"));     // gender
    }

    public void setFavor(String favor) {
        mCurInteresting = favor;
    }

    public void setPhoto(Bitmap photo,String photoUrl) {
        // Both a bitmap and a URL are needed to accept the photo. stopUpload runs in every case,
        // so a failed upload still hides the spinner.
        if (photo != null && !TextUtils.isEmpty(photoUrl)) {
            mPhotoUrl = photoUrl;
            mPhotoNew = photo;
            mPersonIcon.setImageBitmap(photo);

            // A new photo is a change in itself; there is no watcher on the icon to detect it.
            setCompleted(true);
        }

        stopUpload();
    }

    @Override
    protected void completeClick() {
        String name = mUsername.getText().toString();
        // A non-empty nickname is required even when other fields changed. The else branch picks
        // its toast by which of the two conditions failed.
        if (!TextUtils.isEmpty(name) && checkChange()){
            setData(name);
            closeInput();
        }
        else{
            if (TextUtils.isEmpty(name)){
                Toast.makeText(getActivity(),"请输入昵称",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(getActivity(),"没有任何修改",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void backClick() {
        // The base backClick finishes first, and then the keyboard is hidden.
        super.backClick();
        closeInput();
    }

    @Override
    protected void initViews() {
        mTopBar.setBackgroundColor(Color.parseColor("#FF222222"));
        mTvTitle.setTextColor(Color.parseColor("#ff888787"));
        // A non-empty left string makes setTitle show the close icon; the right text becomes the
        // completion action.
        setTitle("取消","编辑资料","完成");

        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_personinfo,mContainer);

        // In cos state the baseline comes from mUserInfo.sex, otherwise from personinfo's gender.
        oldGender = mUserInfo.sex;
        if (!mUserInfo.isCosState()){
            oldGender = mUserInfo.personinfo.getGender();
        }
        

        mPersonIcon = (RoundImage) infoView.findViewById(R.id.iv_person_icon);
        infoView.findViewById(R.id.changeHeadimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask the host to pick a new photo
                sendString(0,"");
                UMUtils.markClickEvent(getActivity(), "8_edit1_profilePhoto");
            }
        });

        mUsername = (EditText) infoView.findViewById(R.id.et_username);
        mUsername.setText(mUserInfo.personinfo.getNickname());
        mUsername.addTextChangedListener(mWatcher);
        // Focus is cleared so the keyboard does not open on the prefilled nickname.
        mUsername.clearFocus();

        mGender = (TextView) infoView.findViewById(R.id.tv_info_gender);
        mGender.setText(oldGender==0?"女":"男");
        View genderView = infoView.findViewById(R.id.ll_info_gender);
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        // Watching the gender text lets a dialog selection re-run checkChange.
        mGender.addTextChangedListener(mWatcher);

        mFavor = (TextView) infoView.findViewById(R.id.tv_info_favor);
        // Keeps a favor already passed through setFavor before the views were built or rebuilt.
        if (TextUtils.isEmpty(mCurInteresting)){
            mCurInteresting = mUserInfo.interesting;
        }
        infoView.findViewById(R.id.ll_info_favor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask the host to show the favor picker
                sendString(10,"1");
            }
        });
        mFavor.addTextChangedListener(mWatcher);

        mIntro = (EditText) infoView.findViewById(R.id.et_intro);
        // 区分 角色intro 以及 本体intro
        mOldIntro = mUserInfo.personinfo.getIntro();
        if (mUserInfo.isCosState() || TextUtils.isEmpty(mOldIntro)){
            mOldIntro = mUserInfo.intro;
        }
        if (TextUtils.isEmpty(mOldIntro)){
            mOldIntro = mUserInfo.personinfo.getIntro();
        }
        mIntro.setText(mOldIntro);
        // Input is capped at 200 characters, so setText and typing both truncate longer text.
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        mIntro.setFilters(filters);
        mIntro.clearFocus();

        if (!mUserInfo.isCosState()){
            ImageLoader imageLoader = ImageLoaderUtil.getImageLoaderInstance();
            Drawable drawable = DrawableCache.getInstance(getActivity()).getDrawable(1);
            DisplayImageOptions options = ImageLoaderUtil.getOptions(drawable);

             // A bitmap chosen earlier takes priority over loading the stored portrait URL.
             if (mPhotoNew == null){
                imageLoader.displayImage(mUserInfo.personinfo.getPortrait(),mPersonIcon,options);
            }
            else{
                mPersonIcon.setImageBitmap(mPhotoNew);
            }

            // Focus moves to the icon so that no EditText takes it and opens the keyboard.
            mPersonIcon.requestFocus();
        }
        else{
            // Cos state hides the photo row, the gender row and its divider, matching setData,
            // which then sends neither gender nor portrait.
            infoView.findViewById(R.id.ll_info_photo).setVisibility(View.GONE);
            genderView.setVisibility(View.GONE);
            infoView.findViewById(R.id.dv_gender_edit).setVisibility(View.GONE);
        }

        // The watcher is added after the prefill; the first full check happens in onResume.
        mIntro.addTextChangedListener(mWatcher);

        // These bars are bound last, so startUpload and setPhoto work only after initViews has
        // run.
        mUpLoading = (ProgressBar) infoView.findViewById(R.id.pb_pic_upload);
        mDataSetting = (ProgressBar) infoView.findViewById(R.id.pb_set_data);
    }

    private void setData(final String name){
        // The visible progress bar acts as a busy flag: a second completion is ignored while a
        // save runs, and only the second request's callbacks hide the bar again.
        if (mDataSetting.getVisibility() != View.VISIBLE){
            mDataSetting.setVisibility(View.VISIBLE);
            String uid = LoginManager.getInstance().getLoginUid(getActivity());
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid", uid);
            params.addParams("intro", mIntro.getText().toString());//简介
            if (!mUserInfo.isCosState()){
                params.addParams("gender", mGender.getText().toString().equals("女")?"0":"1");//性别
                String subString;
                // The issigned suffix is built from the current portrait through HeadImgUtils and
                // appended once. A URL that already contains it is not sent.
                if (!TextUtils.isEmpty(mPhotoUrl) && !mPhotoUrl.contains("?issigned=")) {
                    subString = "?issigned=" + HeadImgUtils.checkIconDecor(mUserInfo.personinfo.getPortrait());
                    params.addParams("portraitImg", mPhotoUrl + subString);//头像
                }
            }
            params.addParams("nickname",name);                       //nick name

            // This first request's reply never touches the progress bar or closes the screen;
            // those depend only on the second request.
            OkHttpClientManager.postAsy("http://api.host.example:10001/SubmitPersonInfo", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    // A non-empty reply in cos state stores the new nickname in the local
                    // personinfo.
                    if (!TextUtils.isEmpty(response) && mHelper.getUserInfo().isCosState()) {
                        if (mHelper.getUserInfo().isCosState()) {
                            mUserInfo.personinfo.setNickname(name);

                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络错误",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The second request sends favor text and nickname, and adds intro only in cos state.
            String favors = mFavor.getText().toString();//感兴趣的事情
            String url = String.format("http://star.host.example/api/v2/user/%s/cospa",uid);
            OkHttpClientManager.RequestParams maps = new OkHttpClientManager.RequestParams();
            maps.addParams("uid", uid);
            maps.addParams("interesting", favors);
            maps.addParams("nick",name);
            if (mUserInfo.isCosState()){
                maps.addParams("intro", mIntro.getText().toString());//简介
            }

            OkHttpClientManager.putAsy(url, maps.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    // The fragment may have been detached before the reply arrived; everything
                    // here is skipped in that case.
                    if (getActivity() != null) {
                        mDataSetting.setVisibility(View.INVISIBLE);
                        if (!TextUtils.isEmpty(response)) {
                            // Cos state copies favor and intro into mUserInfo; otherwise the
                            // caller is told RESULT_OK. Either way the screen then closes.
                            if (mHelper.getUserInfo().isCosState()) {
                                mUserInfo.interesting = mFavor.getText().toString();
                                mUserInfo.intro = mIntro.getText().toString();
                            }
                            else if (getActivity() != null) {
                                getActivity().setResult(Activity.RESULT_OK);
                            }
                            Toast.makeText(getActivity(), "修改成功",Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getActivity(), "网络错误",Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    if (getActivity() != null) {
                        mDataSetting.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), "网络错误",Toast.LENGTH_SHORT).show();
                    }
                }
            },null);
        }
    }

    private void showGenderDialog(){
        SelectDialog dialog = new SelectDialog(getActivity());
        dialog.setParams(OnDialogSelect.TypesGender, new OnDialogSelect() {
            @Override
            public void onSelect(String mSelectTxt) {
                // Changing the gender text fires the watcher, which re-runs checkChange.
                mGender.setText(mSelectTxt);
            }
        });
        dialog.show();
    }

    public void startUpload(){
        mUpLoading.setVisibility(View.VISIBLE);
    }

    private void stopUpload(){
        mUpLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the host's favor picker shows the value that setFavor stored.
        mFavor.setText(mCurInteresting);
        // An explicit check also covers a photo change, which has no text watcher.
        setCompleted(checkChange());

        closeInput();
    }

    private void closeInput(){

        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
