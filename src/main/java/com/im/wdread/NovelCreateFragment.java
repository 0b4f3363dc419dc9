/*
 * A form for creating a novel or editing its basic info: cover image, title, type chosen from a
 * two-option dialog, and categories chosen by the host. Every text change goes through
 * mTextWatcher, which marks the data dirty and lets checkCreateInfo switch the next-button icon.
 * The host is reached through mActListener with FlagWdRead codes and answers by calling setProps,
 * setImage/setImageUrl and setNovelInfo. Tapping next validates the form, then either sends a
 * create or update request and forwards the resulting id, or, when nothing changed, simply asks
 * the host to open the editor.
 */
package com.im.wdread;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.activitys.FragmentWdAct;
import com.im.apiutils.ClientManager;
import com.im.entity.WdNovel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class NovelCreateFragment extends BaseFragment implements
        View.OnClickListener {
    private ImageView mCreate, mWdBg;
    private View mImageUp;
    private Dialog mSelectDialog;
    /**
     * A non-empty mNovelId means an existing novel is being edited, which selects the update
     * endpoint and the edit header. mImageUrl holds the uploaded cover URL, which the form
     * requires.
     */
    private String mNovelId, mImageUrl;
    private TextView mTvTitle, mTvType, mTvProps, mNotiMsg;
    private EditText mEtTitle, mEtType, mEtProps;
    /**
     * Set by any field change or new image, and cleared after loading or saving; it decides
     * between sending a request and just moving on.
     */
    private boolean mDataChange = false;

    @Override
    protected void initView(LayoutInflater inflater) {
        super.initView(inflater);
        // Adds the form into the ll_wd_main container of the frame that super.initView just
        // inflated into mMain.
        inflater.inflate(R.layout.layout_items_newnovel,
                (ViewGroup) mMain.findViewById(R.id.ll_wd_main));
        mNotiMsg = (TextView) mMain.findViewById(R.id.tv_noti_msg);
        mCreate = (ImageView) mMain.findViewById(R.id.iv_wd_right);
        mCreate.setOnClickListener(this);

        mWdBg = (ImageView) mMain.findViewById(R.id.iv_bg_photo);
        mImageUp = mMain.findViewById(R.id.pb_pic_upload);
        mMain.findViewById(R.id.rl_pic_bg).setOnClickListener(this);

        View item_opera_name = mMain.findViewById(R.id.item_opera_name);
        mTvTitle = (TextView) item_opera_name.findViewById(R.id.tv_item_title);
        mTvTitle.setText("小说名");
        mEtTitle = (EditText) item_opera_name.findViewById(R.id.ev_item_edit);
        mEtTitle.setVisibility(View.VISIBLE);
        mEtTitle.setHint("必填");
        mEtTitle.addTextChangedListener(mTextWatcher);

        View item_opera_type = mMain.findViewById(R.id.item_opera_type);
        item_opera_type.setOnClickListener(this);
        item_opera_type.findViewById(R.id.iv_item_label).setVisibility(
                View.VISIBLE);
        mTvType = (TextView) item_opera_type.findViewById(R.id.tv_item_title);
        mTvType.setText("类别");
        mEtType = (EditText) item_opera_type.findViewById(R.id.ev_item_edit);
        mEtType.setVisibility(View.VISIBLE);
        mEtType.setOnClickListener(this);
        mEtType.setHint("必选");
        mEtType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        // Not focusable, so no keyboard input reaches the field; its text comes only from the
        // dialog.
        mEtType.setFocusable(false);
        mEtType.addTextChangedListener(mTextWatcher);

        View item_opera_props = mMain.findViewById(R.id.item_opera_props);
        item_opera_props.setOnClickListener(this);
        item_opera_props.findViewById(R.id.iv_item_label).setVisibility(
                View.VISIBLE);
        mTvProps = (TextView) item_opera_props.findViewById(R.id.tv_item_title);
        mTvProps.setText("类目");
        mEtProps = (EditText) item_opera_props.findViewById(R.id.ev_item_edit);
        mEtProps.setVisibility(View.VISIBLE);
        mEtProps.setHint("必选");
        mEtProps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActListener != null) {
                    // When categories are already set, their text is sent as obj, for example
                    // "X、Y", so the host can preselect them.
                    if (mEtProps.getText().length() > 0) {
                        mActListener.obtainMessage(FlagWdRead.Flag_Types_Open,
                                mEtProps.getText().toString()).sendToTarget();
                    } else
                        mActListener.sendEmptyMessage(FlagWdRead.Flag_Types_Open);
                }
            }
        });
        mEtProps.setFocusable(false);
        mEtProps.addTextChangedListener(mTextWatcher);

        mMain.findViewById(R.id.ll_new_des).setVisibility(View.INVISIBLE);

        // mNovelId is read here, so setNovelId changes the header only if it is called before the
        // view is created.
        if (!TextUtils.isEmpty(mNovelId)) {
            mBack.setImageResource(R.drawable.back_default_btn);
            ((TextView) mMain.findViewById(R.id.tv_wd_title)).setText("修改基本信息");
        }
    }

    /**
     * Null or empty ids are ignored, so an id already set is never cleared here.
     */
    public void setNovelId(String novelId) {
        if (!TextUtils.isEmpty(novelId)) {
            this.mNovelId = novelId;
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Programmatic setText calls trigger this too; setNovelInfo therefore resets the flag
            // after filling the fields.
            mDataChange = true;
            checkCreateInfo();
        }
    };

    /**
     * Each missing item adds a "\n"-prefixed line, and an empty result means the form is complete.
     * For example, a missing title and type gives "\n请输入小说名\n请选择类别", and onClick drops the leading
     * newline with substring(1).
     */
    private String checkCreateInfo() {
        String msg = "";
        if (TextUtils.isEmpty(mImageUrl))
            msg += "\n请选择小说图片";
        if (mEtTitle.getText().toString().trim().length() <= 0)
            msg += "\n请输入小说名";
        if (mEtType.getText().toString().trim().length() <= 0)
            msg += "\n请选择类别";
        if (mEtProps.getText().toString().trim().length() <= 0)
            msg += "\n请选择类目";
        if (TextUtils.isEmpty(msg)) {
            mCreate.setImageResource(R.drawable.navbar_icon_nextstept_h);
        } else
            mCreate.setImageResource(R.drawable.navbar_icon_nextstept);
        return msg;
    }

    private void showSelectDialog() {
        // The dialog is built once and reused; its option texts and listeners are set again on
        // every call.
        if (mSelectDialog == null) {
            mSelectDialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);
            mSelectDialog.setCanceledOnTouchOutside(true);
            mSelectDialog.setContentView(R.layout.dialog_photo_select);
        }
        TextView one = (TextView) mSelectDialog
                .findViewById(R.id.tv_select_camera);
        one.setText("原创");
        one.setOnClickListener(this);
        TextView two = (TextView) mSelectDialog
                .findViewById(R.id.tv_select_album);
        two.setText("同人");
        two.setOnClickListener(this);

        if (!mSelectDialog.isShowing()) {
            mSelectDialog.show();
        }
    }

    public void setProps(String props) {
        mEtProps.setText(props);
    }

    public void setImage(Bitmap bmp) {
        // The upload indicator stays visible until setImageUrl delivers the URL. Until then
        // mImageUrl is unchanged, so the form still counts the image as missing.
        mImageUp.setVisibility(View.VISIBLE);
        mWdBg.setImageBitmap(bmp);
    }

    public void setImageUrl(String image) {
        // An empty URL is ignored and leaves the indicator showing.
        if (!TextUtils.isEmpty(image)) {
            mDataChange = true;
            this.mImageUrl = image;
            mImageUp.setVisibility(View.INVISIBLE);
            checkCreateInfo();
        }
    }

    /**
     * Index 0 of category is the type, and indices 1 and 2 are categories joined with "、". For
     * example, ["原创","X","Y"] gives type 原创 and categories "X、Y". A list of size 1 leaves the
     * categories untouched, and the list must not be empty.
     */
    public void setNovelInfo(WdNovelInfo data) {
        if (!TextUtils.isEmpty(data.surface_plot)) {
            this.mImageUrl = data.surface_plot;
            ImageLoader.getInstance().displayImage(mImageUrl, mWdBg);
        }
        mEtTitle.setText(data.name);
        mEtType.setText(data.category.get(0));
        // 读取类目
        if (data.category.size() == 3) {
            mEtProps.setText(data.category.get(1) + "、" + data.category.get(2));
        } else if (data.category.size() == 2) {
            mEtProps.setText(data.category.get(1));
        }
        checkCreateInfo();
        // The setText calls above fired the watcher, so the flag is cleared here; loaded data left
        // unchanged then skips the save.
        mDataChange = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_camera:
                mEtType.setText("原创");
                mSelectDialog.dismiss();
                break;
            case R.id.tv_select_album:
                mEtType.setText("同人");
                mSelectDialog.dismiss();
                break;
            case R.id.iv_wd_right:
                // While a notice is on screen, for its 2000 ms, taps on next do nothing.
                if (mNotiMsg.getVisibility() != View.VISIBLE) {
                    String msg = checkCreateInfo();
                    if (TextUtils.isEmpty(msg)) {
                        // With nothing changed, no request is sent and Flag_Edit_Open goes out
                        // with no obj.
                        if (mDataChange)
                            createNovel();
                        else {
                            mActListener.sendEmptyMessage(FlagWdRead.Flag_Edit_Open);
                        }
                    } else {
                        mNotiMsg.setVisibility(View.VISIBLE);
                        mNotiMsg.setText(msg.substring(1));
                        mNotiMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNotiMsg.setVisibility(View.INVISIBLE);
                            }
                        }, 2000L);
                    }
                }
                ((FragmentWdAct) getActivity()).hideInput(mEtTitle);
                break;
            case R.id.rl_pic_bg:
                if (mActListener != null)
                    mActListener.sendEmptyMessage(FlagWdRead.Flag_Edit_Photo);
                break;
            case R.id.item_opera_type:
                showSelectDialog();
                break;
            case R.id.item_opera_props:
                if (mActListener != null) {
                    if (mEtProps.getText().length() > 0) {
                        mActListener.obtainMessage(FlagWdRead.Flag_Types_Open,
                                mEtProps.getText().toString()).sendToTarget();
                    } else
                        mActListener.sendEmptyMessage(FlagWdRead.Flag_Types_Open);
                }
                break;
        }
    }

    private void createNovel() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", mEtTitle.getText().toString());
        // The type and categories are joined the same way setNovelInfo splits them, for example
        // "原创、X、Y", before the activity's getProps converts the string.
        String category = mEtType.getText().toString() + "、"
                + mEtProps.getText().toString();
        params.put("surface_plot", mImageUrl);
        params.put("category", ((FragmentWdAct) getActivity()).getProps(category));
        String url = "http://api.example/api/v3/udon/novel/create";
        // With an id, the request carries it and goes to the update endpoint instead of create.
        if (!TextUtils.isEmpty(mNovelId)) {
            params.put("id", mNovelId);
            url = "http://api.example/api/v3/udon/novel/update";
        }
        ClientManager.getInstance().put(url, params,
                new ClientManager.ClientResponse<WdNovel>() {
					@Override
					public Type getType() {
						return WdNovel.class;
					}

					@Override
					public void onSucess(WdNovel result) {
						// Only an ok result clears the dirty flag and, on create, keeps the
						// returned id, so a later tap without edits skips the request. The id is
						// sent as obj of Flag_Edit_Open.
						if (result.isResultOk()) {
							mDataChange = false;
							if (mActListener != null) {
								if (TextUtils.isEmpty(mNovelId))
									mNovelId = result.getId();
								mActListener
										.obtainMessage(
												FlagWdRead.Flag_Edit_Open, mNovelId)
										.sendToTarget();
							}
						}
					}

					@Override
					public void onError(int errorCode, String message) {
					}

					@Override
					public void onFailed(Request request, IOException e) {
					}
				});
    }
}
