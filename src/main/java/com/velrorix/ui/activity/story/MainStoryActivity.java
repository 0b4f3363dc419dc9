/*
 * Reloads the story's scenes from GetStoryInfo on every onResume, so changes made in
 * MainStoryAddActivity show on return, and lists them through SceneAdapter. The add footer stays
 * hidden until a load succeeds and then shows only for admins. Tapping the footer button opens
 * MainStoryAddActivity for a new scene. Tapping a scene opens it with its id, title, text and
 * modify=true. storyid and IS_ADMIN are passed on unchanged to both.
 */
package com.velrorix.ui.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.entity.MainPersonEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主线剧情: the story's main plot scenes (from GetStoryInfo). A scene opens in MainStoryAddActivity, to read or,
 * for the admin, to change; the admin adds scenes from the foot of the list.
 */
public class MainStoryActivity extends TTBaseActivity implements AdapterView.OnItemClickListener {
    private String storyid;
    /**
     * Decides whether the add footer ever shows, and is forwarded so MainStoryAddActivity knows
     * whether editing is allowed.
     */
    private boolean IS_ADMIN;
    private View footView;
    private final ArrayList<MainPersonEntity> scenes = new ArrayList<>();
    private final SceneAdapter adapter = new SceneAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_story_main, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("主线剧情");
        storyid = getIntent().getStringExtra("storyid");
        IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN", false);
        ListView list = (ListView) findViewById(R.id.lv_main_story);
        // Inflated without a parent, because the ListView adopts it as a footer.
        footView = LayoutInflater.from(this).inflate(R.layout.footview_add_main_person, null);
        footView.findViewById(R.id.iv_add_main_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainStoryActivity.this, MainStoryAddActivity.class);
                intent.putExtra("storyid", storyid);
                intent.putExtra("IS_ADMIN", IS_ADMIN);
                startActivity(intent);
            }
        });
        // Added before setAdapter, which older Android versions require for footers.
        list.addFooterView(footView);
        // Hidden until the first successful load decides whether this user may add.
        footView.setVisibility(View.GONE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here too.
        initData();
    }

    private void initData() {
        // With no storyid nothing is requested, and the footer stays hidden.
        if (TextUtils.isEmpty(storyid)) {
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyid);
        params.addParams("token", "110");
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetStoryInfo", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("1")) {
                        // Cleared only once the result is "1", so a failed reload keeps the scenes
                        // already shown.
                        scenes.clear();
                        JSONArray array = object.getJSONArray("scenes");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            MainPersonEntity scene = new MainPersonEntity();
                            // id is required, and a missing one ends parsing in the catch without
                            // notifying the adapter. title and intro default to empty strings.
                            scene.setId(obj.getString("id"));
                            scene.setTitle(obj.optString("title"));
                            scene.setIntro(obj.optString("intro"));
                            scenes.add(scene);
                        }
                        // Re-evaluated on each successful load.
                        footView.setVisibility(IS_ADMIN ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Shows the server's describe text and leaves the list and footer as they
                        // were.
                        T.show(getApplicationContext(), object.optString("describe"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Shows the raw exception text as a long toast.
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits at position scenes.size() because there is no header. With 3 scenes a
        // tap at position 3 is the footer, and the guard ignores it instead of indexing past the
        // list.
        if (position >= scenes.size()) {
            return;
        }
        MainPersonEntity scene = scenes.get(position);
        Intent intent = new Intent(this, MainStoryAddActivity.class);
        intent.putExtra("storyid", storyid);
        intent.putExtra("sceneid", scene.getId());
        intent.putExtra("name", scene.getTitle());
        intent.putExtra("content", scene.getIntro());
        intent.putExtra("modify", true);
        intent.putExtra("IS_ADMIN", IS_ADMIN);
        startActivity(intent);
    }

    private class SceneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return scenes.size();
        }

        @Override
        public Object getItem(int position) {
            return scenes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent. Rows are reused once created.
                convertView = View.inflate(MainStoryActivity.this, R.layout.mian_story_item, null);
            }
            MainPersonEntity scene = scenes.get(position);
            // A scene added here has no title: its text stands for it.
            ((TextView) convertView.findViewById(R.id.tv_main_story_name))
                    .setText(TextUtils.isEmpty(scene.getTitle()) ? scene.getIntro() : scene.getTitle());
            return convertView;
        }
    }
}
