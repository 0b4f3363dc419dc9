/*
 * Shows the people found by a friend search: a round head, a name, and a mark on anyone who is
 * already a friend. The image loader and display options are fetched once in the constructor and
 * reused for every row. A null list counts as empty.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.entity.FriendEntity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 查找好友的结果：头像、昵称，已是好友的标出
 */
public class SearchPersonAdapter extends BaseAdapter {
    private List<FriendEntity> list;
    private Context context;
    /**
     * Fetched once and kept, so getView does not look up the loader for every row.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SearchPersonAdapter(List<FriendEntity> list, Context context) {
        this.list = list;
        this.context = context;
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        options = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(1));
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never calls getItem or getView for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This runs only for a new row. A recycled row keeps its old name, head and mark until
            // the three setters below overwrite them.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_1, null);
        }
        FriendEntity person = list.get(position);
        ((TextView) convertView.findViewById(R.id.friendName)).setText(person.getName());
        imageLoader.displayImage(person.getPortrait(), (RoundImage) convertView.findViewById(R.id.friendAvatar), options);
        ((TextView) convertView.findViewById(R.id.textView)).setText("1".equals(person.getFriend()) ? "已是好友" : "");
        return convertView;
    }
}
