/*
 * Draws an avatar as a round head image loaded through Universal Image Loader, with up to four
 * corner badges whose URLs are built from a decor string. Each constructor stores the context,
 * then calls the overridable initView to inflate and bind views, then initRes to get the loader
 * and build options, so subclasses can swap the layout and keep the loading. loadImage clears the
 * badges and uses the default avatar for an empty uri; otherwise it loads the badges and a
 * 58X58-sized head. Each badge view's tag holds the uri it expects, and mLoadListener uses that
 * tag to drop results that no longer match.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.DensityUtil;
import com.velrorix.utils.HeadImgUtils;
import com.velrorix.utils.ImageLoaderUtil;

/**
 * Title :覆盖 Header
 * Description : 用于 同一处理更改左下角图片
 */
public class CustomHeadImage extends RelativeLayout {

    protected ImageLoader imageLoader;
    protected DisplayImageOptions loaderOptions;
    /**
     * Options for the badge images: cached in memory and on disk, decoded as RGB_565.
     */
    protected DisplayImageOptions mMaskLoader;

    protected Context context;
    protected RoundImage img_head;
    protected ImageView img_vip;
    protected ImageView img_custom_service;
    protected ImageView img_lt;
    protected ImageView img_lb;


    public CustomHeadImage(Context context) {
        super(context);
        // context is assigned before initView because the inflate there, including in subclass
        // overrides, reads this field.
        this.context = context;
        initView();
        initRes();
    }

    public CustomHeadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initRes();
    }

    public CustomHeadImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initRes();
    }

    protected void initView() {
        LayoutInflater.from(context).inflate(R.layout.customview_circleimage_layout, this, true);
        img_head = (RoundImage) findViewById(R.id.iv_head_img);
        img_vip = (ImageView) findViewById(R.id.iv_signed_user);
        img_custom_service = (ImageView) findViewById(R.id.iv_custom_service);
        img_lt = (ImageView) findViewById(R.id.iv_lt);
        img_lb = (ImageView) findViewById(R.id.iv_lb);
    }

    protected void initRes() {
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        // Starts with options built around drawable type 1 from DrawableCache; callers can replace
        // them through either configImageOptions overload.
        configImageOptions(1);
    }

    public void loadImage(String uri) {
        // Tags are cleared first, so a badge load still running for an earlier uri fails the tag
        // check in mLoadListener and leaves the badge empty.
        img_lt.setTag(null);
        img_custom_service.setTag(null);
        img_vip.setTag(null);
        img_lb.setTag(null);
        img_lt.setImageBitmap(null);
        img_custom_service.setImageBitmap(null);
        img_vip.setImageBitmap(null);
        img_lb.setImageBitmap(null);
        if (TextUtils.isEmpty(uri)) {
            setImage(R.drawable.default_user_avatar_btn);
        } else {
            String icon = HeadImgUtils.checkIconDecor(uri);
            decorIcon(icon);
            // Example: a cosimage uri ending in a.jpg?v=2 becomes one ending in a.jpg!58X58, since
            // everything from the last ? on is cut. Without a ?, the suffix is simply appended,
            // and a uri without cosimage passes unchanged.
            if (uri.contains("cosimage") && uri.contains("?")) {
                uri = uri.substring(0, uri.lastIndexOf("?")) + "!58X58";
            } else if (uri.contains("cosimage")) {
                uri = uri + "!58X58";
            }
            imageLoader.displayImage(uri, img_head, loaderOptions);
        }
    }

    /**
     * Loads into any given view with the head options but without badges or tag handling; a null
     * or empty uri is passed on as an empty string.
     */
    public void loadImage(String uri, ImageView view) {
        if (TextUtils.isEmpty(uri)) {
            uri = "";
        }
        if (uri.contains("cosimage") && uri.contains("?")) {
            uri = uri.substring(0, uri.lastIndexOf("?")) + "!58X58";
        } else if (uri.contains("cosimage")) {
            uri = uri + "!58X58";
        }
        imageLoader.displayImage(uri, view, loaderOptions);
    }

    public void setImage(int resId) {
        // Cancels any pending head load first, so a network result that arrives later does not
        // replace this resource.
        imageLoader.cancelDisplayTask(img_head);
        img_head.setImageResource(resId);
    }

    /**
     * 自定义内图标大小
     *
     * @param size
     */
    public void setVipSize(float size) {
        // Example with size 10: the signed-user badge becomes 10 by 10 dp and the custom-service
        // badge 14 dp wide by 10 dp high, each converted to pixels.
        int vipSize = DensityUtil.dip2px(context, size);
        ViewGroup.LayoutParams lp = img_vip.getLayoutParams();
        lp.height = vipSize;
        lp.width = vipSize;
        img_vip.setLayoutParams(lp);
        size += 4;
        int cs = DensityUtil.dip2px(context, size);
        lp = img_custom_service.getLayoutParams();
        lp.height = vipSize;
        lp.width = cs;
        img_custom_service.setLayoutParams(lp);

    }

    public void setHeadMargin(float size) {
        int headSize = DensityUtil.dip2px(context, size);
        // The cast assumes img_head sits directly in a RelativeLayout in the inflated layout; the
        // same margin goes on all four sides.
        LayoutParams lp = (LayoutParams) img_head.getLayoutParams();
        lp.setMargins(headSize, headSize, headSize, headSize);
        img_head.setLayoutParams(lp);
    }

    public void configImageOptions(int type) {
        loaderOptions = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(type));
        // The badge options are rebuilt on every call, although they do not depend on type.
        mMaskLoader = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void configImageOptions(DisplayImageOptions options) {
        // A null argument keeps the current head options, and the badge options are never touched
        // here.
        if (options != null) {
            loaderOptions = options;
        }
    }

    protected void decorIcon(String icon) {
        // Characters 1 to 4 of icon select the top-left, top-right, bottom-right and bottom-left
        // badges, and 48, the character '0', means none. Character 0 is not read, and an icon of
        // four or fewer characters adds no badges. Example: x1020 loads top/left/1.png and
        // bottom/right/2.png only.
        if (icon.length() > 4) {
            char key = icon.charAt(1);
            String uri;
            if (key != 48) {
                uri = "http://img.app.example/corner/top/left/" + key + ".png";
                img_lt.setTag(uri);
                imageLoader.displayImage(uri, img_lt, mMaskLoader, mLoadListener);
            } else {
                img_lt.setImageBitmap(null);
            }

            key = icon.charAt(2);
            if (key != 48) {
                uri = "http://img.app.example/corner/top/right/" + key + ".png";
                img_custom_service.setTag(uri);
                imageLoader.displayImage(uri, img_custom_service, mMaskLoader, mLoadListener);
            }

            key = icon.charAt(3);
            if (key != 48) {
                uri = "http://img.app.example/corner/bottom/right/" + key + ".png";
                img_vip.setTag(uri);
                imageLoader.displayImage(uri, img_vip, mMaskLoader, mLoadListener);
            }

            key = icon.charAt(4);
            if (key != 48) {
                uri = "http://img.app.example/corner/bottom/left/" + key + ".png";
                img_lb.setTag(uri);
                imageLoader.displayImage(uri, img_lb, mMaskLoader, mLoadListener);
            }
        }
    }

    /**
     * Shared by all four badge loads. A failed load sets the tag to an empty string. A finished
     * load shows its bitmap only if the view's tag still equals its uri and the bitmap is
     * non-null; otherwise it blanks the view, so a reused view does not show a badge from an older
     * request.
     */
    private ImageLoadingListener mLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            view.setTag("");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view instanceof ImageView) {
                if(view.getTag() != null && TextUtils.equals(imageUri, view.getTag().toString()) && loadedImage != null) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                } else {
                    ((ImageView) view).setImageBitmap(null);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

}
