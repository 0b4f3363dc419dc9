/*
 * Backs an emoticon grid that shows each entry either as plain text or as a bitmap loaded from
 * assets, chosen by mFaceItem. Callers swap data with setNewData for text mode or setEmoData for
 * image mode. setEmoData also supplies the map that caches decoded bitmaps; without it, image
 * cells show no picture.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.utils.UploadPicHelper;
import com.velrorix.R;

import java.util.HashMap;
import java.util.List;

/**
 * 只负责显示表情的gridview
 */

public class FaceAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    private HashMap<String, Bitmap> mImageCache;
    /**
     * True shows each string as text; false treats each string as an asset name and shows its
     * bitmap.
     */
    private boolean mFaceItem = true;

    public FaceAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public void setNewData(boolean f, List<String> data) {
        mList = data;
        mFaceItem = f;
        notifyDataSetChanged();
    }

    /**
     * The map is used and filled in place, so bitmaps decoded here stay in the caller's map and
     * are shared with whoever else holds it.
     */
    public void setEmoData(boolean f, List<String> data, HashMap<String, Bitmap> images) {
        mList = data;
        mFaceItem = f;
        mImageCache = images;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_grid_items, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_grid_item_face);
            holder.image = (ImageView) convertView.findViewById(R.id.tv_grid_item_emo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both views have their visibility set on every bind, because a recycled cell may still
        // carry the other mode's state.
        if (mFaceItem) {
            holder.text.setText(mList.get(position));
            holder.text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(getFacePic(mList.get(position)));
        }
        return convertView;
    }

    /**
     * Loads lazily: the first request for a name decodes it from assets and stores it. A null
     * decode result is stored too, so containsKey is true afterwards and that name is not retried.
     * With no cache map the result is always null.
     */
    private Bitmap getFacePic(final String facename) {
        Bitmap result = null;
        if (mImageCache != null) {
            if (!mImageCache.containsKey(facename)) {
                Bitmap emo = UploadPicHelper.getImageFromAssetsFile(mContext, facename);
                mImageCache.put(facename, emo);
            }
            result = mImageCache.get(facename);
        }
        return result;
    }

    class ViewHolder {
        TextView text;
        ImageView image;
    }
}
