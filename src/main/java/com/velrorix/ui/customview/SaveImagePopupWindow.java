/*
 * Popup at the bottom of the screen offering preview, save and cancel for one image message. The
 * caller may hand over the page's image list with setList and then calls showPop with the tapped
 * image. onClick always dismisses first and then acts on that image and list.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.T;

import java.util.ArrayList;

/**
 * Bottom menu for a tapped picture: view it full screen among the page's pictures, or save it.
 */
public class SaveImagePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    /**
     * Starts empty so indexOf works even if setList is never called; setList stores the caller's
     * list reference itself.
     */
    private ArrayList<ImageMessage> mList = new ArrayList<>();
    private ImageMessage mImage;

    public SaveImagePopupWindow(Context context) {
        // The last argument makes the popup focusable, so it takes input while shown.
        super(LayoutInflater.from(context).inflate(R.layout.pop_save_image, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        setOutsideTouchable(true);
        // A background is needed for a touch outside to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().findViewById(R.id.tv_pop_preview_image).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_pop_save_image).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_pop_cancel).setOnClickListener(this);
    }

    /**
     * The page's pictures, paged through in the full-screen view.
     */
    public void setList(ArrayList<ImageMessage> list) {
        mList = list;
    }

    public void showPop(View anchor, ImageMessage image) {
        mImage = image;
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Cancel has no branch of its own: the dismiss above is all it does.
        if (v.getId() == R.id.tv_pop_preview_image) {
            // indexOf gives -1 when the tapped image is not in the list, and max turns that into
            // 0; e.g. an empty list opens position "0".
            IMUIHelper.OpenPreviewReadImaActivity(mContext, mList, String.valueOf(Math.max(0, mList.indexOf(mImage))));
        } else if (v.getId() == R.id.tv_pop_save_image) {
            // Saving needs a url, so a null image (showPop not yet called) or an empty url shows
            // the failure toast instead.
            if (mImage != null && !TextUtils.isEmpty(mImage.getUrl())) {
                ImageUtil.saveUrlImage(mContext, mImage.getUrl(), null);
            } else {
                T.show(mContext, "保存失败", Toast.LENGTH_SHORT);
            }
        }
    }
}
