/*
 * Hosts the multi-page flow for creating or editing a novel: a create page, a props picker, a text
 * editor, a role page and a read preview. All pages share one Handler, mHandler, which is both the
 * listener given to each page and the place where network callbacks post results, so page changes
 * and UI updates happen in handleMessage. When the activity starts with a novel id, it loads the
 * novel info, then the roles, then the text, each step triggered by the message of the one before.
 * Cover images are picked, cropped into mCropUri, uploaded, and the resulting URL is sent back to
 * the create page.
 */
package com.im.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.wdread.NovelCreateFragment;
import com.im.wdread.NovelEditFragment;
import com.im.wdread.NovelReadFragment;
import com.im.wdread.NovelResponse;
import com.im.wdread.NovelRoleFragment;
import com.im.wdread.PropType;
import com.im.wdread.PropsFragment;
import com.im.wdread.WdCreate;
import com.im.wdread.WdEntity;
import com.im.wdread.WdNovelInfo;
import com.im.wdread.WdRolesResult;
import com.im.wdread.WdTextResult;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.activity.WebJSSDKActivity;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the page instances for the activity's lifetime, so each page keeps its state while it is
 * on or off the screen.
 */
public class FragmentWdAct extends TTBaseNewFragmentActivity {
    private FragmentManager mFragmentManager;
    private InputMethodManager mInputView;
    private View mPbLoading;
    //----------------------fragments
    private NovelCreateFragment novelCreateFragment;
    private PropsFragment propsFragment;
    private NovelEditFragment novelEditFragment;
    private NovelRoleFragment novelRoleFragment;
    private NovelReadFragment novelReadFragment;
    //------------------------photos
    private Uri mCropUri;
    /**
     * Set as the picker intent's MIME type so only images are offered.
     */
    private final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request code for the gallery pick; onActivityResult sends its result to crop, which uses
     * request code 69.
     */
    private final int PHOTOZOOM = 2;
    /**
     * Intent extra key carrying the id of an existing novel; a non-empty value switches the
     * activity into edit mode.
     */
    private String Wd_Novel_Edit = "Wd_Novel_Edit";
    //-------------------------data
    private List<PropType> mPropsData;
    /**
     * Starts as the id from the intent and can be replaced by message 1001; every request URL and
     * role page uses the current value.
     */
    private String mNovelId;
    /**
     * Maps role keys to role names; key "0" is always added at start, and server roles and roles
     * added by message 1007 join it.
     */
    private HashMap<String, String> mMapRoles;
    /**
     * True only when started with a novel id, and cleared after the first open of the edit page,
     * so roles and text are fetched once.
     */
    private boolean mEditStatus = false;
    /**
     * Builds all pages and gives each the shared handler, shows the create page without a
     * back-stack entry, and in edit mode starts loading the novel info with the spinner shown
     * until message 1 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made again below with their listeners, so the pages the system saved
        // (which have none) are not restored.
        super.onCreate(null);
        setContentView(R.layout.layout_fragment_act);
        mPbLoading = findViewById(R.id.rl_chat_loading);
        //---------new
        novelCreateFragment = new NovelCreateFragment();
        novelCreateFragment.setActListener(mHandler);
        propsFragment = new PropsFragment();
        propsFragment.setEventListener(mHandler);
        novelEditFragment = new NovelEditFragment();
        novelEditFragment.setActListener(mHandler);
        novelRoleFragment = new NovelRoleFragment();
        novelRoleFragment.setActListener(mHandler);
        novelReadFragment = new NovelReadFragment();
        novelReadFragment.setActListener(mHandler);
        //-----------------------
        mInputView = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mCropUri = UpImgUtil.getCacheUri(this, null);
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.beginTransaction().replace(R.id.fl_trans_act, novelCreateFragment).commit();
        mNovelId = getIntent().getStringExtra(Wd_Novel_Edit);
        if (!TextUtils.isEmpty(mNovelId)) {
            mEditStatus = true;
            getNovelInfo();
            novelCreateFragment.setNovelId(mNovelId);
            mPbLoading.setVisibility(View.VISIBLE);
        }
        // Fetches the prop categories that getProps and the props page use.
        if (mPropsData == null) {
            getItems();
        }
        // The role map is passed to the edit page by reference, so later additions from getWdRoles
        // and message 1007 are visible to it without another call.
        mMapRoles = new HashMap<>();
        mMapRoles.put("0", "旁白");
        novelEditFragment.setRoleMap(mMapRoles);
    }
    /**
     * Reports page start and page end to the analytics library, paired in onResume and onPause,
     * under the simple class name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    /**
     * Reports every permission as granted below API 23. From 23 on, it asks the base class only
     * after finding ContextWrapper.checkSelfPermission by reflection; if that lookup throws, the
     * exception is swallowed and the result stays granted.
     */
    @TargetApi(23)
    @Override
    public int checkSelfPermission(String permission) {
        int checkResult = PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT < 23) {
            return checkResult;
        }

        try {
            // this method is available in ContextWrapper
            String checkMethodName = "android.content.ContextWrapper";
            Class<?> wrapper = Class.forName(checkMethodName);
            Method checkMethod = wrapper.getDeclaredMethod("checkSelfPermission", String.class);
            // call ContextWrapper.checkSelfPermission(permission)
            if (checkMethod != null) {
                checkResult = super.checkSelfPermission(permission);
            }
        } catch (Exception e) {
            //ignore
        }

        return checkResult;
    }
    //--------------------------------------------------------------------
    private void open(Fragment fragment, String tag) {
        // Adds the page over the current one with a back-stack entry, so back removes it. The
        // isAdded check means a page already shown is not added a second time.
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            tran.setCustomAnimations(R.anim.tt_album_enter, R.anim.tt_fade_exit,
                    R.anim.tt_fade_enter, R.anim.tt_album_exit);
            tran.add(R.id.fl_trans_act, fragment);
            tran.addToBackStack(tag);
            tran.commit();
        }
    }
    /**
     * Same as open but with slide-in-from-right and slide-out-right animations; used for the edit
     * page.
     */
    private void openRight(Fragment fragment, String tag) {
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            tran.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            tran.add(R.id.fl_trans_act, fragment);
            tran.addToBackStack(tag);
            tran.commit();
        }
    }
    /**
     * Swaps the container's content without a back-stack entry, so back does not bring the old
     * page back.
     */
    private void replace(Fragment fragment) {
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            tran.setCustomAnimations(R.anim.tt_album_enter, R.anim.tt_fade_exit,
                    R.anim.tt_fade_enter, R.anim.tt_album_exit);
            tran.replace(R.id.fl_trans_act, fragment);
            tran.commit();
        }
    }
    //----------------------------edit head img
    private void showAddImgDialog() {
        // From API 23 without storage permission, it only requests it with code 101 and returns;
        // the user has to trigger the picker again after granting.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        startActivityForResult(intent, PHOTOZOOM);
    }
    /**
     * Created on the main thread, so it runs on the main looper. Codes 0 to 11 carry results from
     * network or upload callbacks; codes from 1000 up are page requests that open pages or start
     * actions.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 carries the uploaded cover image URL from the upload listener.
                    if (msg.obj != null)
                        novelCreateFragment.setImageUrl(msg.obj.toString());
                    break;
                case 1:
                    // Code 1 comes from getNovelInfo after its delay and ends the loading spinner
                    // started in onCreate.
                    mPbLoading.setVisibility(View.INVISIBLE);
                    if (msg.obj instanceof WdNovelInfo)
                        novelCreateFragment.setNovelInfo((WdNovelInfo) msg.obj);
                    break;
                case 2:
                    // Code 2 carries the server role list; the text is fetched only after the
                    // roles arrive, so the editor can resolve role keys in the lines.
                    if (msg.obj != null) {
                        novelEditFragment.setRoleData((List) msg.obj);
                        getWdText();
                    }
                    break;
                case 3:
                    // Code 3 carries the novel's text lines from getWdText and ends the spinner
                    // started by code 1001.
                    mPbLoading.setVisibility(View.INVISIBLE);
                    if (msg.obj != null)
                        novelEditFragment.setNovelData((List<WdEntity>) msg.obj);
                    break;
                case 4:
                    // Code 4 follows a successful publish: it opens the user's novel list in the
                    // web page activity using the login uid, then closes this activity.
                    Toast.makeText(getApplicationContext(), "申请提交成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), WebJSSDKActivity.class);
                    intent.putExtra("WEBVIEW_URL", "http://novel.example/new/drama/my_novel.html?uid=" + LoginManager.getInstance().getLoginUid(
                            getApplicationContext()));
                    startActivity(intent);
                    finish();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    // Code 11 hands the chosen props string to the create page and pops the props
                    // page off the back stack at once.
                    if (msg.obj != null) {
                        novelCreateFragment.setProps(msg.obj.toString());
                        mFragmentManager.popBackStackImmediate();
                    }
                    break;
                case 1000://props
                    // The category list is passed on every open; it may still be null if getItems
                    // has not answered yet.
                    propsFragment.setProps(mPropsData);
                    if (msg.obj != null)
                        propsFragment.setData(msg.obj.toString());
                    open(propsFragment, "props");
                    break;
                case 1001://edit
                    // In edit mode the first open of the editor loads the roles, which then load
                    // the text through codes 2 and 3. Clearing mEditStatus keeps later opens from
                    // refetching and overwriting edits.
                    if (msg.obj != null)
                        mNovelId = msg.obj.toString();
                    if (mEditStatus && !TextUtils.isEmpty(mNovelId)) {
                        getWdRoles();
                        mEditStatus = false;
                        mPbLoading.setVisibility(View.VISIBLE);
                    }
                    openRight(novelEditFragment, "edit");
                    break;
                case 1002://role
                    // With a role key, the page gets the key and its name from mMapRoles; without
                    // one, empty strings are used for a new role.
                    if (msg.obj != null)
                        novelRoleFragment.setRoleInfo(mNovelId, msg.obj.toString(), mMapRoles.get(msg.obj));
                    else
                        novelRoleFragment.setRoleInfo(mNovelId, "", "");
                    open(novelRoleFragment, "role");
                    break;
                case 1003://read
                    // The read preview opens only when a line list is supplied.
                    if (msg.obj != null) {
                        novelReadFragment.setData((List<WdEntity>) msg.obj);
                        open(novelReadFragment, "read");
                    }
                    break;
                case 1004://save
                    if (msg.obj != null)
                        saveNovel((List<WdEntity>) msg.obj);
                    break;
                case 1005:
                    publishNovel();
                    break;
                case 1007:
                    // Expects a two-item array of key and name. The name is stored only for a new
                    // key, so an existing name is kept, but the editor is told to add the key in
                    // both cases.
                    if (msg.obj != null) {
                        String[] data = (String[]) msg.obj;
                        if (data.length == 2) {
                            if (!mMapRoles.containsKey(data[0]))
                                mMapRoles.put(data[0], data[1]);
                            novelEditFragment.addRole(data[0]);
                        }
                    }
                    break;
                case 1008:
                    if (msg.obj != null)
                        novelEditFragment.deleteRole(msg.obj.toString());
                    break;
                case 1009:
                    showAddImgDialog();
                    break;
            }
        }
    };

    /**
     * Any result other than RESULT_OK, including a cancelled pick or crop, shows the image-read
     * failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTOZOOM:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            crop(uri);
                        }
                    }
                    break;
                case 69:
                    // The crop screen wrote its output to mCropUri. The bitmap goes to the create
                    // page even when it is null; only a non-null bitmap is saved and uploaded.
                    if (mCropUri != null) {
                        Bitmap bitmap = decodeUriAsBitmap(mCropUri);
                        novelCreateFragment.setImage(bitmap);
                        if (bitmap != null) {
                            UpImgUtil upLoader = new UpImgUtil();
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmSS", Locale
                                    .getDefault());
                            // The file name is the login uid, an underscore and the current time,
                            // for example uid 42 gives "42_" plus the formatted time and ".png".
                            String imgPathUri = LoginManager.getInstance().getLoginUid(null) + "_" + format.format(new Date()) + ".png";
                            upLoader.setFilePath(imgPathUri, imgPathUri);
                            upLoader.saveHeadImg(bitmap);
                            upLoader.upLoadPicture(new HeadImgListener() {
                                @Override
                                public void notifyImgUploadFinished(String url) {
                                    // The upload listener posts through mHandler, so setImageUrl
                                    // runs on the main thread.
                                    mHandler.obtainMessage(0, url).sendToTarget();
                                }
                            });
                        }
                    }
                    break;
            }
        } else {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Requests a 5:3 crop capped at 900 by 540, which keeps the same ratio, and writes it to
     * mCropUri. The result comes back as request code 69.
     */
    private void crop(Uri uri) {
        Bundle options = RnCropActivity.getDefaultConfig();
        options.putParcelable("com.yalantis.ucrop.InputUri", uri);
        options.putParcelable("com.yalantis.ucrop.OutputUri", mCropUri);
        options.putFloat("com.yalantis.ucrop.AspectRatioX", 5);
        options.putFloat("com.yalantis.ucrop.AspectRatioY", 3);
        options.putInt("com.yalantis.ucrop.MaxSizeX", 900);
        options.putInt("com.yalantis.ucrop.MaxSizeY", 540);
        Intent intent = new Intent(this, RnCropActivity.class);
        intent.putExtras(options);
        startActivityForResult(intent, 69);
    }
    /**
     * Returns null when the URI cannot be opened; it also returns null if BitmapFactory cannot
     * decode the stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
    //----------------键盘隐藏
    public void hideInput(View v) {
        // Does nothing if the input service was not obtained; the view only supplies the window
        // token.
        if (mInputView != null) {
            mInputView.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Moves the cursor to the end of the existing text after showing the keyboard.
     */
    public void showInput(EditText v) {
        if (mInputView != null) {
            mInputView.showSoftInput(v, 0);
            v.setSelection(v.getText().length());
        }
    }
    //---------------------------------------网络请求
    private void getItems() {
        // Errors are ignored. On success the list is kept in memory and also saved to preferences
        // as "wdProps", which getProps reads when memory is empty.
        String url = "http://novel.example/api/v2/drama/category";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("list")) {
                        mPropsData = new Gson().fromJson(object.getString("list"), new TypeToken<List<PropType>>() {
                        }.getType());
                        SharedPreferenceUtils.saveStringData(getApplicationContext(), "wdProps", object.getString("list"));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Converts a props string of category names into ids. It uses the in-memory list, or else the
     * copy saved in preferences, and replaces every occurrence of each name in list order. For
     * example, with categories A→1 and B→2, "A、B" becomes "1、2" and then "1,2".
     */
    public String getProps(String data) {
        if (mPropsData == null) {
            String dataProps = SharedPreferenceUtils.getStringData(getApplicationContext(), "wdProps", "");
            if (!TextUtils.isEmpty(dataProps)) {
                mPropsData = new Gson().fromJson(dataProps, new TypeToken<List<PropType>>() {
                }.getType());
            }
        }
        if (mPropsData != null) {
            for (PropType pop : mPropsData) {
                if (data.contains(pop.name)) {
                    data = data.replace(pop.name, pop.id);
                }
            }
        }
        // Applied even when no category list is available, so the separators are always commas.
        return data.replaceAll("、", ",");
    }
    /**
     * Fetches the novel's saved details; the result is posted as code 1 after one second, and
     * failures are ignored, so the spinner from onCreate stays.
     */
    @SuppressWarnings("unused")
    public void getNovelInfo() {
        String url = "http://novel.example/api/v3/udon/novel/info?novelId=" + mNovelId;
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<NovelResponse>() {
            @Override
            public Type getType() {
                return NovelResponse.class;
            }

            @Override
            public void onSucess(NovelResponse result) {
                if (result.isResultOk()) {
                    if (result.info != null)
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, result.info), 1000);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                //ignore
            }

            @Override
            public void onFailed(Request request, IOException e) {
                //ignore
            }
        });
    }
    /**
     * Sends the whole line list with the current novel id in one batch. On success the edit page's
     * saveData is called; a rejected result, error code or I/O failure each post code 5.
     */
    @SuppressWarnings("all")
    public void saveNovel(List<WdEntity> list) {
        WdCreate data = new WdCreate();
        data.novel_id = mNovelId;
        data.list = list;
        String url = "http://novel.example/api/v3/udon/text/batchCreate";
        ClientManager.getInstance().put(url, data, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                if (result.isResultOk()) {
                    novelEditFragment.saveData();
                } else {
                    mHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                mHandler.sendEmptyMessage(5);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(5);
            }
        });
    }
    /**
     * Submits the current novel id with an empty info field; only success has an effect, posting
     * code 4, and every failure is silent.
     */
    @SuppressWarnings("all")
    public void publishNovel() {
        String url = "http://novel.example/api/v3/udon/novel/applyToUdon";
        HashMap<String, String> params = new HashMap<>();
        params.put("novel_id", mNovelId);
        params.put("info", "");
        ClientManager.getInstance().put(url, params, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                if (result.isResultOk()) {
                    mHandler.sendEmptyMessage(4);
                }

            }

            @Override
            public void onError(int errCode, String errMsg) {
                //ignore
            }

            @Override
            public void onFailed(Request request, IOException e) {
                //ignore
            }
        });
    }
    /**
     * Loads the novel's text lines and posts them as code 3: after 400 ms if the edit page is
     * resumed, or after 1000 ms if it is not. A null list or any failure posts nothing.
     */
    @SuppressWarnings("unused")
    public void getWdText() {
        String url = "http://novel.example/api/v3/udon/text/list?novelId=" + mNovelId;
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<WdTextResult>() {
            @Override
            public Type getType() {
                return WdTextResult.class;
            }

            @Override
            public void onSucess(WdTextResult result) {
                if (result.isResultOk()) {
                    if (result.list != null) {
                        if (novelEditFragment.isResumed())
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(3, result.list), 400);
                        else
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(3, result.list), 1000);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                //ignore
            }

            @Override
            public void onFailed(Request request, IOException e) {
                //ignore
            }
        });
    }

    /**
     * Loads the roles for the current novel id. Names are merged into mMapRoles before the role
     * list is posted as code 2 after 500 ms, so the map is filled when the editor receives it.
     */
    public void getWdRoles() {
        String url = "http://novel.example/api/v3/udon/role/list?novelId=" + mNovelId;
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<WdRolesResult>() {
            @Override
            public Type getType() {
                return WdRolesResult.class;
            }

            @Override
            public void onSucess(WdRolesResult result) {
                if (result.isResultOk()) {
                    if (result.list != null) {
                        mMapRoles.putAll(result.getRoleMap());
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(2, result.getRoleList()), 500);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                //ignore
            }

            @Override
            public void onFailed(Request request, IOException e) {
                //ignore
            }
        });
    }

    /**
     * Looks for the first key whose name equals the given name and asks the editor whether that
     * key is in use. Returns false when no stored name matches.
     */
    public boolean hasRole(String name) {
        Set<String> keys = mMapRoles.keySet();
        for (String key : keys) {
            if (mMapRoles.get(key).equals(name))
                return novelEditFragment.hasSameRole(key);
        }
        return false;
    }

    /**
     * Passes every key to the base activity unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
