/*
 * Hosts the profile-editing screens as fragments swapped in one container, fl_info_fragment. The
 * INFO_USER_SHOW extra picks the first screen, and after that the fragments send messages to
 * mHandler, whose codes choose the next screen through open(). The same handler starts the
 * head-image flow: the gallery pick returns under request 2, a camera capture under 1, and either
 * goes to the crop activity under 69. The cropped file at mCropUri is then decoded, saved,
 * uploaded and handed to the edit fragment. mCropUri, mGender and mLevel are the state shared
 * across these steps.
 */
package com.velrorix.cartoon;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velrorix.R;
import com.velrorix.cartoon.fragments.InfoBaseFragment;
import com.velrorix.cartoon.fragments.InfoEditFragment;
import com.velrorix.cartoon.fragments.InfoGenderFragment;
import com.velrorix.cartoon.fragments.InfoInterestFragment;
import com.velrorix.cartoon.fragments.InfoLooksFragment;
import com.velrorix.cartoon.fragments.InfoTypeFragment;
import com.velrorix.cartoon.fragments.InfoUpFragment;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InfoEditActivity extends TTBaseNewFragmentActivity {

	/**
	 * Static and overwritten in onCreate with the login uid plus ".png", so every instance sees
	 * the value set by the most recent onCreate.
	 */
	public static String LOCAL_HEAD_IMG_NAME = ".png";

    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * NONE has the value 0, which matches Activity.RESULT_CANCELED and is compared against
     * resultCode. PHOTOHRAPH and PHOTOZOOM are the request codes 1 and 2 passed to
     * startActivityForResult.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    private static final int REQUEST_CAMERA = 100;

	private Logger logger = Logger.getLogger(InfoEditActivity.class);
	
	private FragmentManager mFragmentManager;
	private InfoUpFragment mUpFragment;
	private InfoTypeFragment mTypeFragment;
	private InfoGenderFragment mGenderFragment;
	private InfoLooksFragment mLookFragment;
	private InfoEditFragment mEditFragment;
	private InfoInterestFragment mFavorFragment;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	/**
	 * Crop output target, computed once so the crop request and the decode in the 69 branch use
	 * the same Uri.
	 */
	private Uri mCropUri;
	
	private ArrayList<UserInfoModel.ShowType> mListM = new ArrayList<>();
	private ArrayList<UserInfoModel.ShowType> mListF = new ArrayList<>();
	
	private boolean firstSet = false;
	/**
	 * Level gate: above 0, message 20 moves on to gender selection and type 2 also builds the
	 * gender and type fragments; at 0 or below, message 20 opens the upgrade fragment instead.
	 */
	private int mLevel = 1;
	private int mGender = 0;
	private int mType = 0;
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any crop result arrives, because the 69 branch saves under this name;
		// uid "42" gives "42.png".
		LOCAL_HEAD_IMG_NAME = LoginManager.getInstance().getLoginUid(this)+".png";

		setContentView(R.layout.activity_info_base);
		
		mUid = LoginManager.getInstance().getLoginUid(this);
		
		mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
		// The same placeholder is shown while loading, on failure and for an empty Uri.
		Drawable drawable = DrawableCache.getInstance(this).getDrawable(1);

		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, and IN_SAMPLE_INT decodes at
		// an integer subsample, which keeps thumbnails small in memory.
		mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(drawable)
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
		initViews();

		mCropUri = UpImgUtil.getCacheUri(this, null);
		
	}
	
	private void initViews(){

		mFragmentManager = getSupportFragmentManager();
		
		// 0 starts on the edit screen, 1 on the looks screen, 2 on the upgrade screen, and any
		// other value on gender selection. Only the fragments reachable from that start are
		// created; the rest stay null.
		int type = getIntent().getIntExtra("INFO_USER_SHOW", 0);
		
		// The edit and interest fragments are created for every start, because messages 10, 11 and
		// 22 and the crop result refer to them directly.
		mEditFragment = new InfoEditFragment();
		mEditFragment.setEventListener(mHandler);
		mFavorFragment = new InfoInterestFragment();
		mFavorFragment.setEventListener(mHandler);
		
		FragmentTransaction tran = mFragmentManager.beginTransaction();
		if(type == 0){
			// The first screen is added without addToBackStack, so pressing back on it finishes
			// the activity.
			tran.replace(R.id.fl_info_fragment, mEditFragment).commit();
		}else if(type == 1){
			mLookFragment = new InfoLooksFragment();
			mLookFragment.setImageLoader(mImageLoader, mImageOptions);
			mLookFragment.setEventListener(mHandler);
			mGenderFragment = new InfoGenderFragment();
			mGenderFragment.setEventListener(mHandler);
			mTypeFragment = new InfoTypeFragment();
			mTypeFragment.setEventListener(mHandler);
			mTypeFragment.setImageLoader(mImageLoader,mImageOptions);
			tran.replace(R.id.fl_info_fragment, mLookFragment).commit();
		}else if(type == 2){
			mUpFragment = new InfoUpFragment();
			mUpFragment.setEventListener(mHandler);
			tran.replace(R.id.fl_info_fragment, mUpFragment).commit();
			if(mLevel > 0){
				mGenderFragment = new InfoGenderFragment();
				mGenderFragment.setEventListener(mHandler);
				mTypeFragment = new InfoTypeFragment();
				mTypeFragment.setEventListener(mHandler);
				mTypeFragment.setImageLoader(mImageLoader,mImageOptions);
			}
		}else{
			mGenderFragment = new InfoGenderFragment();
			mGenderFragment.setEventListener(mHandler);
			mTypeFragment = new InfoTypeFragment();
			mTypeFragment.setEventListener(mHandler);
			mTypeFragment.setImageLoader(mImageLoader,mImageOptions);
			tran.replace(R.id.fl_info_fragment, mGenderFragment).commit();
		}

	}
	
	/**
	 * A null fragment makes this a no-op. animH picks a horizontal slide, otherwise the fade/album
	 * animations. Each call pushes onto the back stack, so after gender then open(mTypeFragment,
	 * null, true), back returns to gender.
	 */
	private void open(InfoBaseFragment fragment,String tag,boolean animH){
		if(fragment != null){
			FragmentTransaction tran = mFragmentManager.beginTransaction();
			if(animH){
				tran.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			}else{
				tran.setCustomAnimations(R.anim.tt_album_enter, R.anim.tt_fade_exit, R.anim.tt_fade_enter, R.anim.tt_album_exit);
			}
			tran.replace(R.id.fl_info_fragment, fragment);
			tran.addToBackStack(tag);
			tran.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {

			// Message codes from the fragments: 0 picks a head image, 10 to 11 handle interests,
			// 20 to 24 move between the looks, gender, type, edit and upgrade screens, and 23
			// opens the help page.
			switch (msg.what) {
			case 0:
				showHeadImgDialog();
				break;
			case 10:
				// The comparison goes through toString, so both the Integer 1 and the String "1"
				// open the interest screen.
				if(msg.obj != null && msg.obj.toString().equals("1")){
					open(mFavorFragment,null,false);
				}
				break;
			case 11:
				if(msg.obj != null){
					mEditFragment.setFavor(msg.obj.toString());
				}
				break;
				case 20:
					if(mLevel >0 ){
						open(mGenderFragment,"look",false);
					}else{
						open(mUpFragment,null,true);
					}
					break;
				case 21:
					// An obj that is not an Integer keeps the previous mGender (0 at first), but
					// the type screen still opens with that value.
					if(msg.obj != null && msg.obj instanceof Integer){
						mGender = (Integer) msg.obj;
					}
					mTypeFragment.setGender(mGender);
					open(mTypeFragment,null,true);
					break;
				case 22:
					open(mEditFragment,null,false);
					break;
				
				//帮助
				case 23:
					Intent intent = new Intent(InfoEditActivity.this, WebViewFragmentActivity.class);
					// The login uid is appended as the userId query parameter.
					intent.putExtra("WEBVIEW_URL", "http://star.app.example/2d/how_to_upgrade.html?userId=" + mUid);
					startActivity(intent);
					break;
				case 24:
					open(mGenderFragment,null,true);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Upload name built in the 69 branch: uid, underscore, timestamp and ".png".
	 */
	private String upPicName;
	

    /**
     * 获取相册图片
     */
	private void showHeadImgDialog() {
		// On API 23 and above without the storage grant, this requests permission under code 101
		// and returns without opening the picker. Only a later message 0 made after the grant gets
		// past this check.
		if (Build.VERSION.SDK_INT >= 23) {
			int checkCallPhonePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
				return;
			}
		}

		Intent intent = null;

		try {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			// Request 2 equals PHOTOZOOM, so the picked image's Uri goes straight on to cropping.
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			// With no gallery app to handle the intent, the exception text is shown as a toast.
			T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Only REQUEST_CAMERA has a case here; any other request code falls through without
		// action.
		switch(requestCode){
			case REQUEST_CAMERA:{
				getImageFromCamera();
				break;
			}
		}
	}
    /**
     * 拍照获取图片
     */
    private void getImageFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the temp.jpg cache Uri. The PHOTOHRAPH branch rebuilds that same
		// Uri instead of reading data, because with EXTRA_OUTPUT the result intent may carry no
		// data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, UpImgUtil.getCacheUri(this, "temp.jpg"));
		startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any step returns here, before the call to super.onActivityResult.
        if (resultCode == NONE) {
            return;
        }
        // 拍照
        switch (requestCode) {
            case PHOTOHRAPH:
                startPhotoZoom(UpImgUtil.getCacheUri(this, "temp.jpg"));

                break;
            case PHOTOZOOM:
                if (data == null) {
                    break;
                }
                startPhotoZoom(data.getData());
                break;
            // 69 is the request code used by startPhotoZoom, and the cropped image is read from
            // mCropUri.
            case 69:
                // 处理剪切请求的返回值
                if (mCropUri != null) {
                    Bitmap photo = decodeUriAsBitmap(mCropUri);
                    // A null bitmap, from a missing or undecodable file, shows a toast and skips
                    // saving and uploading.
                    if(photo == null){
                        Toast.makeText(this, "请打开手机文件权限", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    UpImgUtil upImgUtil = new UpImgUtil();
                    Date dd = new Date();
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
                    upPicName = mUid+"_"+dateformat.format(dd)+".png";
                    upImgUtil.setFilePath(LOCAL_HEAD_IMG_NAME, upPicName);
                    upImgUtil.saveHeadImg(photo);
                    upImgUtil.upLoadPicture(new HeadImgListener() {
                        @Override
                        public void notifyImgUploadFinished(String picUrl) {
                            // Runs when the upload reports back, and passes the saved bitmap
                            // together with the returned URL to the edit fragment.
                            mEditFragment.setPhoto(upImgUtil.getHeadImg(),picUrl);
                        }
                    });

                    mEditFragment.startUpload();
                }
                break;
            default:
                break;
        }

        // Reached for every result that was not cancelled, so FragmentActivity can still dispatch
        // results to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(Uri uri) {

		// Starts from the default crop config, then sets the input and the mCropUri output, a 1:1
		// aspect ratio and a 400×400 maximum. The result returns under request code 69.
		Bundle configBundle = RnCropActivity.getDefaultConfig();
		configBundle.putParcelable("com.yalantis.ucrop.InputUri", uri);
		configBundle.putParcelable("com.yalantis.ucrop.OutputUri", mCropUri);
		configBundle.putFloat("com.yalantis.ucrop.AspectRatioX", 1); // 设置宽高比例
		configBundle.putFloat("com.yalantis.ucrop.AspectRatioY", 1);
		configBundle.putInt("com.yalantis.ucrop.MaxSizeX", 400); //设置宽最大值
		configBundle.putInt("com.yalantis.ucrop.MaxSizeY", 400); //设置高最大值
		Intent intent = new Intent(this, RnCropActivity.class);
		intent.putExtras(configBundle);
		startActivityForResult(intent, 69);
	}

	/**
	 * 把相册中选择的图片Uri转换成Bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued fragment messages so none are handled after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);		
	}

	@Override
	public void onBackPressed() {
		// Backing out while the looks screen is showing reports RESULT_OK to the caller. From any
		// other screen no result is set here.
		if(mLookFragment != null && mLookFragment.isResumed()){
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
}
