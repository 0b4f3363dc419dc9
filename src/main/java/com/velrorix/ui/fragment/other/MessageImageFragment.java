/*
 * Page that shows one image message in an ImageView, preferring a local file over the network url.
 * setImageInfo must be called before the view is created; without it the view stays empty.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrorix.R;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.ImageLoaderUtil;

import java.io.File;

/**
 * One picture of the image preview pager (PreviewReadImgActivity): the local file of an image
 * this user sent while it is there, else the image's url.
 */
public class MessageImageFragment extends XYBaseFragment {
    private ImageMessage imageInfo;

    public void setImageInfo(ImageMessage imageInfo) {
        this.imageInfo = imageInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_message_image, container, false);
        if (imageInfo != null) {
            String path = imageInfo.getPath();
            String uri = !TextUtils.isEmpty(path) && new File(path).exists() ? "file://" + path : imageInfo.getUrl();
            ImageLoaderUtil.getImageLoaderInstance().displayImage(uri, imageView,
                    ImageLoaderUtil.getOptions(getResources().getDrawable(R.drawable.tt_message_image_error)));
        }
        return imageView;
    }
}
