/*
 * Opens a list screen from a serializable "list" extra of ImageItem objects. It shows that list's
 * text in a long toast and fills a ListView through an inner adapter.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.ui.adapter.album.ImageItem;

import java.util.ArrayList;

public class ImageListViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelistview);
        ArrayList<ImageItem> imgs = (ArrayList<ImageItem>)getIntent().getSerializableExtra("list");
        // The extra must be present, since toString is called on it directly.
        Toast.makeText(getApplicationContext(),imgs.toString(),Toast.LENGTH_LONG).show();
        ListView imgListview = (ListView) findViewById(R.id.imgListView);
        ListViewImgAdapter adapter = new ListViewImgAdapter();
        imgListview.setAdapter(adapter);
    }

    /**
     * The adapter always reports ten rows. Each getView inflates a new image row and returns it
     * without binding any data. getItem and getItemId return null and 0 for every position.
     */
    private class ListViewImgAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
             View v = View.inflate(getApplicationContext(),R.layout.activity_friend_chat_list_img_item,null);
            ImageView view=(ImageView)v.findViewById(R.id.chat_list_img);

            return  v;
        }
    }
}
