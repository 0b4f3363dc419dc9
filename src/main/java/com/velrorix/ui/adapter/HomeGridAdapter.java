/*
 * Lays out home-page entries three per list row. Each row fills its cells from the flat list at
 * position * 3 + i and hides the unused ones. One click listener, the adapter itself, serves all
 * cells. It reads the cell's tag index and opens the entry's URL, either as a "yuxi:" intent with
 * the uid added or in WebJSSDKActivity with query parameters. It then logs an analytics event
 * chosen by keywords in the URL and by mSelfPage. setCartoonStatus switches icon source and
 * colours for rows bound after it is called.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrorix.R;
import com.velrorix.entity.HomeGridEntity;
import com.velrorix.newdevelop.activity.WebJSSDKActivity;
import com.velrorix.utils.UMUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Each array holds one slot per cell in a row. line uses only its first two slots, the
     * separators between the three cells.
     */
    public class ViewHolder {
        View[] item = new View[3];
        View[] line = new View[3];
        TextView[] title = new TextView[3];
        TextView[] subtitle = new TextView[3];
        ImageView[] icon = new ImageView[3];
        TextView[] notify = new TextView[3];
    }

    /**
     * A private copy that setList refills, so later changes to the caller's list do not show until
     * setList is called again.
     */
    private List<HomeGridEntity> mList = new ArrayList<>();
    private boolean mStatusCartoon = false;
    /**
     * Chooses the "8_" prefix for analytics event ids when true and the "9_" prefix when false.
     */
    private boolean mSelfPage = true;
    private String mUid;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public HomeGridAdapter(Context context, String uid, ImageLoader imageLoader) {
        mUid = uid;
        mContext = context;
        mImageLoader = imageLoader;
        // resetViewBeforeLoading(false) lets a recycled icon keep its old bitmap until the new one
        // arrives. The tag check in onLoadingComplete then makes sure only the current URL's image
        // is shown.
        mImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(false).build();
    }

    /**
     * One-way and with no notifyDataSetChanged, so it affects only rows bound after this call, and
     * nothing turns it back off.
     */
    public void setCartoonStatus() {
        mStatusCartoon = true;
    }

    public void setList(List<HomeGridEntity> list, boolean isSelf) {
        mSelfPage = isSelf;
        // A null list simply clears the grid.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows of three: 7 entries give (7+2)/3 = 3 rows, 6 give 2, and 0 give
        // 0.
        return (mList.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row number itself, not an entity. Row contents are read from mList by index.
        return position;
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
            convertView = View.inflate(parent.getContext(), R.layout.layout_grid_home, null);

            holder.item[0] = convertView.findViewById(R.id.rl_grid_item0);
            holder.title[0] = (TextView) convertView.findViewById(R.id.iv_grid_title0);
            holder.subtitle[0] = (TextView) convertView.findViewById(R.id.iv_grid_subtitle0);
            holder.icon[0] = (ImageView) convertView.findViewById(R.id.iv_grid_icon0);
            holder.notify[0] = (TextView) convertView.findViewById(R.id.iv_grid_notify0);

            holder.item[1] = convertView.findViewById(R.id.rl_grid_item1);
            holder.title[1] = (TextView) convertView.findViewById(R.id.iv_grid_title1);
            holder.subtitle[1] = (TextView) convertView.findViewById(R.id.iv_grid_subtitle1);
            holder.icon[1] = (ImageView) convertView.findViewById(R.id.iv_grid_icon1);
            holder.notify[1] = (TextView) convertView.findViewById(R.id.iv_grid_notify1);

            holder.item[2] = convertView.findViewById(R.id.rl_grid_item2);
            holder.title[2] = (TextView) convertView.findViewById(R.id.iv_grid_title2);
            holder.subtitle[2] = (TextView) convertView.findViewById(R.id.iv_grid_subtitle2);
            holder.icon[2] = (ImageView) convertView.findViewById(R.id.iv_grid_icon2);
            holder.notify[2] = (TextView) convertView.findViewById(R.id.iv_grid_notify2);

            holder.line[0] = convertView.findViewById(R.id.iv_grid_line0);
            holder.line[1] = convertView.findViewById(R.id.iv_grid_line1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        for (int i = 0; i < 3; i++) {
            // Maps a row and cell to its flat index. For example, row 2, cell 1 gives 2 * 3 + 1 =
            // 7.
            int index = position * 3 + i;
            if (index < mList.size()) {
                // The flat index stored here is what onClick reads to find the entry.
                holder.item[i].setTag(index);
                holder.item[i].setOnClickListener(this);
                holder.item[i].setVisibility(View.VISIBLE);
                final HomeGridEntity item = mList.get(index);
                holder.title[i].setText(item.title);
                holder.subtitle[i].setText(item.subtitle);

                String url = item.icon;
                // Cartoon mode takes q_icon instead of icon and greys the text. If q_icon is
                // empty, the icon is hidden even when icon is set.
                if (mStatusCartoon) {
                    url = item.q_icon;
                    holder.title[i].setTextColor(Color.parseColor("#FF9E9DA5"));
                    holder.subtitle[i].setTextColor(Color.parseColor("#FF9E9DA5"));
                }
                // INVISIBLE rather than GONE keeps the cell's layout space, so titles stay aligned
                // across cells.
                if (TextUtils.isEmpty(url)) {
                    holder.icon[i].setVisibility(View.INVISIBLE);
                } else {
                    // The URL is stored on the view so the load callback can tell whether this
                    // view still wants this image.
                    holder.icon[i].setTag(url);
                    holder.icon[i].setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(url,
                            holder.icon[i], mImageOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Rows are recycled, so a load may finish after the view has
                                    // been rebound to another URL. That stale image is then
                                    // dropped.
                                    if (view != null && view.getTag() != null) {
                                        ImageView icon = ((ImageView) view);
                                        if (imageUri.equals(view.getTag())) {
                                            icon.setImageBitmap(loadedImage);
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }

                // 显示红点开关
                holder.notify[i].setVisibility(View.INVISIBLE);
            } else {
                // Cells past the end of the list are hidden. For example, with 7 entries, row 2
                // shows index 6 and hides cells 1 and 2.
                holder.item[i].setVisibility(View.INVISIBLE);
            }
        }
        if (mStatusCartoon) {
            holder.line[0].setBackgroundColor(Color.parseColor("#FF3A3A3A"));
            holder.line[1].setBackgroundColor(Color.parseColor("#FF3A3A3A"));
            convertView.setBackgroundColor(Color.parseColor("#FF100A27"));
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getTag() != null) {
            // The tag is always the Integer set in getView, so unboxing it to int works.
            int index = (int) v.getTag();
            // Guards against the list having shrunk since the row was bound.
            if (index < mList.size()) {
                HomeGridEntity item = mList.get(index);
                if (item != null && !TextUtils.isEmpty(item.url)) {
                    // For the "yuxi:" scheme, the adapter's uid is added as a final path segment
                    // and the URL is opened with ACTION_VIEW.
                    if (item.url.startsWith("yuxi:")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(item.url + "/" + mUid));
                        mContext.startActivity(i);
                    } else {
                        Intent intent = new Intent(mContext, WebJSSDKActivity.class);
                        // Adds the adapter's uid, the logged-in uid as rid, and the current time
                        // in milliseconds to the URL.
                        intent.putExtra("WEBVIEW_URL",
                            item.url + "?uid=" + mUid + "&rid=" + LoginManager.getInstance().getLoginUid(mContext) + "&time=" + System.currentTimeMillis());
                        mContext.startActivity(intent);
                    }
                    markUm(item.url);
                }
            }
        }
    }

    /**
     * Each keyword is tested separately, so one URL can log several events. For example, a URL
     * containing both "family" and "level" logs both the family and the level events.
     */
    private void markUm(String url) {
        if (url.contains("my_drama")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_flim" : "9_flim");
        }

        if (url.contains("self_drama")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_readme" : "9_readme");
        }

        if (url.contains("topic")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_topic" : "9_topic");
        }

        if (url.contains("family")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_family" : "9_family");
        }

        if (url.contains("collection")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_save" : "9_save");
        }

        if (url.contains("like")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_like" : "9_like");
        }

        if (url.contains("level")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_level" : "9_level");
        }

        if (url.contains("applyRoles")) {
            UMUtils.markClickEvent(mContext, mSelfPage ? "8_apply" : "9_apply");
        }
    }
}
