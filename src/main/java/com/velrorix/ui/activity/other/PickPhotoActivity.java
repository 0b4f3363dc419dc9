/*
 * Album picker: lists the phone's picture folders in a Spinner and shows the chosen folder's
 * pictures in a grid. Taps toggle pictures in mSelected, which is kept across folder switches, so
 * one send can mix folders. The send label counts the selection and is confirmable only while
 * something is picked. Sending posts a copy of the selection as an event and finishes the screen
 * with a result.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.velrorix.R;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.adapter.album.AlbumHelper;
import com.velrorix.ui.adapter.album.ImageBucket;
import com.velrorix.ui.adapter.album.ImageItem;
import com.velrorix.utils.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: pictures of the phone's album, folder by folder (AlbumHelper). "发送" hands the ticked ones to the
 * chat that opened the album as a SelectEvent (TYPE_CHAT) and returns RESULT_OK with the caller's
 * SESSION_KEY, if it gave one.
 */
public class PickPhotoActivity extends TTBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Loaded once in onCreate; Spinner positions index into it.
     */
    private List<ImageBucket> mBuckets;
    /**
     * Pictures of the folder on show; it starts empty, so the grid counts 0 when there are no
     * folders.
     */
    private List<ImageItem> mImages = new ArrayList<>();
    /**
     * Ticked pictures in tap order, across all folders; remove and contains go by ImageItem's
     * equals.
     */
    private final ArrayList<ImageItem> mSelected = new ArrayList<>();
    /**
     * Reads mImages and mSelected directly, so each change to them is followed by
     * notifyDataSetChanged.
     */
    private final PhotoAdapter mAdapter = new PhotoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_pick_photo, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("相册");
        setRighTitleText("发送");
        // Starts unconfirmed; the first tick turns it on.
        setRightConfirm(false);
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        GridView grid = (GridView) findViewById(R.id.gv_pick_photo);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);

        mBuckets = AlbumHelper.getHelper(this).getImagesBucketList(false);
        List<String> names = new ArrayList<>();
        for (ImageBucket bucket : mBuckets) {
            // Label with the picture count, for example a folder of 12 pictures shows its name
            // followed by "(12)".
            names.add(bucket.getBucketName() + "(" + bucket.getImageList().size() + ")");
        }
        Spinner folders = (Spinner) findViewById(R.id.sp_pick_photo_bucket);
        folders.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        folders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the grid's list changes; the selection is kept.
                mImages = mBuckets.get(position).getImageList();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (!mBuckets.isEmpty()) {
            // Set right away, so the grid has pictures before the Spinner reports any selection.
            mImages = mBuckets.get(0).getImageList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = mImages.get(position);
        // remove returns true when the picture was ticked, which unticks it; otherwise it is
        // added. Tapping the same picture twice leaves the list as it was.
        if (!mSelected.remove(item)) {
            mSelected.add(item);
        }
        // For example, three ticked pictures give "发送(3)"; none gives plain "发送".
        setRighTitleText(mSelected.isEmpty() ? "发送" : "发送(" + mSelected.size() + ")");
        setRightConfirm(!mSelected.isEmpty());
        mAdapter.notifyDataSetChanged();
    }

    private void send() {
        if (mSelected.isEmpty()) {
            // With nothing ticked, the screen simply stays open.
            return;
        }
        // The chat takes the pictures over (it empties the list it gets), so it gets its own list.
        EventBus.getDefault().post(new SelectEvent(SelectEvent.Event.TYPE_CHAT, new ArrayList<>(mSelected)));
        Intent data = new Intent();
        String sessionKey = getIntent().getStringExtra("SESSION_KEY");
        if (!TextUtils.isEmpty(sessionKey)) {
            // Echoed back only when the caller passed a non-empty key.
            data.putExtra("SESSION_KEY", sessionKey);
        }
        setResult(RESULT_OK, data);
        finish();
        // Replaces the default close animation; it has to come right after finish to apply.
        overridePendingTransition(R.anim.tt_stay, R.anim.tt_album_exit);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are reused, so the image and the check box are both set on every call;
                // this keeps a recycled cell from showing the previous picture's tick.
                convertView = LayoutInflater.from(PickPhotoActivity.this).inflate(R.layout.item_pick_photo, parent, false);
            }
            ImageItem item = mImages.get(position);
            // Uses the thumbnail when there is one, otherwise the full picture.
            String path = TextUtils.isEmpty(item.getThumbnailPath()) ? item.getImagePath() : item.getThumbnailPath();
            ImageLoaderUtil.getImageLoaderInstance().displayImage("file://" + path,
                    (ImageView) convertView.findViewById(R.id.iv_pick_photo),
                    ImageLoaderUtil.getOptions(getResources().getDrawable(R.drawable.pic_item_n)));
            ((CheckBox) convertView.findViewById(R.id.cb_pick_photo)).setChecked(mSelected.contains(item));
            return convertView;
        }
    }
}
