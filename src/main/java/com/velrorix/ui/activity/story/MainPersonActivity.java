/*
 * Shows the main-line roles of a story and lets an admin delete them or open the editor to add or
 * change one. onResume reloads the roles from the server each time the screen comes to the front,
 * refills sceneslist and installs a fresh adapter. The inner adapter draws each role, or one
 * placeholder row when the list is empty. The title-bar button flips isDleteMode, which the
 * adapter reads when binding rows and showDeleteList applies to rows already on screen. Deleting
 * is a chain: a row's delete icon records deletePosition, a confirm dialog calls deleteRole, and a
 * successful reply removes that index from the shared list.
 */
package com.velrorix.ui.activity.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.entity.MainPersonEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPersonActivity extends TTBaseActivity {

    private Logger logger = Logger.getLogger(MainPersonActivity.class);
    private ListView mainPersionList;
    private MianPersonAdapter adapter;
    private View footView;
    private ImageView iv_add;
    private EditText introContent;
    private String storyid;
    private String uid;
    /**
     * The same list object is handed to every adapter built in initDate, so removals in deleteRole
     * show up after notifyDataSetChanged without rebuilding the adapter.
     */
    private ArrayList<MainPersonEntity> sceneslist = new ArrayList<>();
    private boolean IS_ADMIN = false;
    /**
     * True while delete icons are shown. Row click listeners read it at tap time and getView reads
     * it at bind time, so rows bound later match the current mode.
     */
    private boolean isDleteMode = false;
    /**
     * Holds -1 until a delete icon is tapped. It is set before the dialog opens and read later in
     * deleteRole's callback to pick the row to remove.
     */
    private int deletePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are only set up when the base class reports no restart is needed.
        if (!super.isNeedRestart()) {
            initRes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means roles added or edited in
        // MainPersonAddActivity appear once the user returns to this screen.
        initDate();
    }

    private void initRes() {
        LayoutInflater.from(this).inflate(R.layout.activity_persion_main, topContentView);
        // The footer carries the add button. It is attached to the list but hidden until the first
        // successful load makes it visible.
        footView = LayoutInflater.from(this).inflate(R.layout.footview_add_main_person, null);
        iv_add = (ImageView) footView.findViewById(R.id.iv_add_main_person);
        mainPersionList = (ListView) findViewById(R.id.mainPersionList);
        mainPersionList.addFooterView(footView);
        footView.setVisibility(View.GONE);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("主线角色");
        introContent = (EditText) findViewById(R.id.introContent);
        storyid = getIntent().getStringExtra("storyid");
        uid = getIntent().getStringExtra("creatorid");
        righTitleTxt.setTextColor(Color.parseColor("#4a4a4a"));

        IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN", false);
        if (IS_ADMIN) {
            setRighTitleText("删除");
            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving delete mode restores the "删除" label and shows the add footer again.
                    // Entering it needs at least one role; otherwise a toast says there is nothing
                    // to delete. The footer is hidden while deleting, so the add button can't be
                    // reached in that mode.
                    if (isDleteMode) {
                        righTitleTxt.setText("删除");
                        footView.setVisibility(View.VISIBLE);
                        isDleteMode = false;
                        showDeleteList(isDleteMode);
                    } else {
                        if (sceneslist != null && sceneslist.size() > 0) {
                            righTitleTxt.setText("完成");
                            footView.setVisibility(View.GONE);
                            isDleteMode = true;
                            showDeleteList(isDleteMode);
                        } else {
                            T.show(MainPersonActivity.this, "没有要删除的角色", Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
        // No "modify" extra is passed, so the editor opens in create mode.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPersonActivity.this, MainPersonAddActivity.class);
                intent.putExtra("STORY_ID", storyid);
                intent.putExtra("IS_ADMIN", IS_ADMIN);
                startActivity(intent);
            }
        });
    }

    private void initDate() {
        // Without both ids no request is sent and the list keeps what it already showed.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(storyid)) {
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("storyid", storyid);
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetStoryRoles", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing so a reload does not append duplicates. If
                // result is not "1", the list stays empty and the adapter shows its placeholder
                // row.
                MainPersonActivity.this.sceneslist.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    if (result.equals("1")) {
                        JSONArray roles = object.getJSONArray("roles");
                        for (int i = 0; i < roles.length(); i++) {
                            JSONObject obj = roles.getJSONObject(i);
                            MainPersonEntity personEntity = new MainPersonEntity();
                            // Each field is read with get(...).toString(), so numeric JSON values
                            // become strings. A missing key throws, and the catch only logs, so
                            // the adapter is not replaced on that load.
                            personEntity.setId(obj.get("id").toString());
                            personEntity.setTitle(obj.get("title").toString());
                            personEntity.setIntro(obj.get("intro").toString());
                            personEntity.setNum(obj.get("num").toString());
                            sceneslist.add(personEntity);
                        }
                    }
                    // A new adapter is built on every load but wraps the same sceneslist instance.
                    MianPersonAdapter adapter = new MianPersonAdapter(sceneslist, MainPersonActivity.this);
                    MainPersonActivity.this.adapter = adapter;
                    footView.setVisibility(View.VISIBLE);
                    mainPersionList.setAdapter(MainPersonActivity.this.adapter);
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // On network failure the exception text is shown and the list is left unchanged.
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Binds the activity's role list. It reads the outer isDleteMode and writes the outer
     * deletePosition from its click listeners.
     */
    private class MianPersonAdapter extends BaseAdapter {

        private ArrayList<MainPersonEntity> sceneslist;
        private boolean IS_NULL = false;
        private Context context;

        public MianPersonAdapter(ArrayList<MainPersonEntity> sceneslist, Context con) {
            this.sceneslist = sceneslist;
            this.context = con;
        }

        @Override
        public int getCount() {
            // An empty list still reports one row so that a placeholder appears. IS_NULL is set
            // here and read by getView; for example, 0 roles gives a count of 1.
            if (sceneslist == null || sceneslist.size() == 0) {
                IS_NULL = true;
                return 1;
            } else {
                return sceneslist.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the entity; click handlers look up sceneslist directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = (View) View.inflate(context, R.layout.mian_story_item, null);
                holder = new ViewHolder(convertView);//添加holder标记
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();//取出holder
            }
            // The placeholder row hides the arrow and delete icon and gets no click listeners.
            if (IS_NULL) {
                holder.tv_main_name.setText("暂无内容");
                holder.iv_arror.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.GONE);
            } else {
                // The role fields are captured as finals for the listeners. Listeners are reset on
                // every bind, so a recycled view always acts on the role it currently shows.
                final String roleId = sceneslist.get(position).getId();
                final String title = sceneslist.get(position).getTitle();
                final String intro = sceneslist.get(position).getIntro();
                final String num = sceneslist.get(position).getNum();
                if (TextUtils.isEmpty(title)) {
                    holder.tv_main_name.setText("没有内容");
                } else {
                    holder.tv_main_name.setText(sceneslist.get(position).getTitle());
                }
                holder.rl_btm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isDleteMode) {
                            openMainPersonAddActivity(roleId, num, title, intro);
                        }
                    }
                });
                // The position is stored on the icon and read back on click. For example, tapping
                // the icon of the third row sets deletePosition to 2.
                holder.iv_delete.setTag(position);
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePosition = Integer.valueOf(v.getTag().toString());
                        showDeleteDialog(roleId, title);
                    }
                });
                // Mode styling is applied on each bind, so rows scrolled into view match
                // isDleteMode.
                if (isDleteMode) {
                    holder.iv_arror.setVisibility(View.GONE);
                    holder.iv_delete.setVisibility(View.VISIBLE);
                    holder.rl_btm.setClickable(false);
                } else {
                    holder.iv_arror.setVisibility(View.VISIBLE);
                    holder.iv_delete.setVisibility(View.GONE);
                    holder.rl_btm.setClickable(true);
                }
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout rl_btm;
            TextView tv_main_name;
            ImageView iv_arror;
            ImageView iv_delete;

            ViewHolder(View view) {
                rl_btm = (RelativeLayout) view.findViewById(R.id.rl_btm);
                tv_main_name = (TextView) view.findViewById(R.id.tv_main_story_name);
                iv_arror = (ImageView) view.findViewById(R.id.iv_main_story_name_btm);
                iv_delete = (ImageView) view.findViewById(R.id.iv_delete_main_person);
            }
        }
    }

    /**
     * Sends the role's fields under the keys the editor reads (roleid, num, title, content).
     * modify=true makes an admin editor use the modify endpoint and send roleid.
     */
    private void openMainPersonAddActivity(String roleId, String num, String title, String intro) {
        Intent intent = new Intent(this, MainPersonAddActivity.class);
        intent.putExtra("roleid", roleId);
        intent.putExtra("num", num);
        intent.putExtra("IS_ADMIN", IS_ADMIN);
        intent.putExtra("title", title);
        intent.putExtra("content", intro);
        intent.putExtra("modify", true);
        intent.putExtra("STORY_ID", storyid);
        startActivity(intent);
    }

    /**
     * 删除模式切换
     *
     * @param show 是否显示删除按钮
     */
    private void showDeleteList(boolean show) {

        // Only child views currently attached to the list are updated here; rows bound afterwards
        // get their styling from getView. Exceptions during the update are ignored.
        if (sceneslist != null && sceneslist.size() > 0) {
            for (int i = 0; i < sceneslist.size(); i++) {
                View view = mainPersionList.getChildAt(i);
                try {
                    if (view != null) {
                        if (show) {
                            view.findViewById(R.id.iv_main_story_name_btm).setVisibility(View.GONE);
                            view.findViewById(R.id.iv_delete_main_person).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.rl_btm).setClickable(false);
                        } else {
                            view.findViewById(R.id.iv_main_story_name_btm).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.iv_delete_main_person).setVisibility(View.GONE);
                            view.findViewById(R.id.rl_btm).setClickable(true);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private void showDeleteDialog(final String roleId, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainPersonActivity.this);
        builder.setTitle("提示");
        // The role title is placed in the question. The positive button starts the server delete;
        // the negative button only closes the dialog.
        builder.setMessage("确定要删除\"" + title + "\"这个角色吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRole(roleId);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

    /**
     * Posts uid, the role id and a fixed token value.
     */
    private void deleteRole(String roldId) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("roleid", roldId);
        params.addParams("token", "110");
        OkHttpClientManager.postAsy("http://api.app.example:10001/DeleteRole", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String short_Result = jsonObject.getString("result");
                    // On "1", the recorded index is removed from the shared list, the adapter is
                    // refreshed, and delete styling is reapplied because the screen stays in
                    // delete mode. On any other result, the server's describe text is shown. Parse
                    // and network failures both show a retry toast.
                    if (short_Result.equals("1")) {
                        if (deletePosition != -1) {
                            sceneslist.remove(deletePosition);
                            adapter.notifyDataSetChanged();
                            showDeleteList(true);
                        } else {
                            T.show(getApplicationContext(), "删除失败,请稍候重试", Toast.LENGTH_SHORT);
                        }
                    } else {
                        String des = jsonObject.getString("describe");
                        T.show(getApplicationContext(), des, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    T.show(getApplicationContext(), "删除失败,请稍候重试", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), "删除失败,请稍候重试", Toast.LENGTH_SHORT);
            }
        });
    }
}
