/*
 * Shows a story's roles in a grid, loads them over HTTP, plays a timed highlight sweep, and then
 * lets the user pick a role. onCreate reads the Intent extras and posts the request.
 * onReceiveHttpData parses the reply with Gson, fills listRoles, which the adapter shares, and
 * starts MyHandler. MyHandler calls showAnimDoing every 250 ms, which steps startParPosition and
 * startChiPosition. Item views call back into showItem, which records the career and highlights
 * the item, and then showItemData, which stores the role and opens SceneEnterPlayInfoActivity. An
 * EventBus FINISH event or result code 100 with RESULT_OK closes the screen.
 */
package com.velrorix.newdevelop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.WorldRoleJsonBean;
import com.velrorix.newdevelop.adapter.SceneSelectRoleAdapter;
import com.velrorix.newdevelop.customview.SelectRoleItemView;
import com.velrorix.newdevelop.event.AuthGloablEvent;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.customview.NoScrollGridView;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectRoleActivity extends TTBaseActivity implements View.OnClickListener, SelectRoleItemView.SelectRoleItemCallBack {
    /**
     * UI
     */
    private ImageView iv_back;
    private ImageView iv_bg;
    private NoScrollGridView gridView;
    private ExpandableTextView expandableTextView;
    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<WorldRoleJsonBean.RolelistsBean> listRoles = new ArrayList<>();
    private SceneSelectRoleAdapter adapter;
    private MyHandler handler;
    private ImageLoader imageLoader;
    //数据
    private WorldRoleJsonBean worldRoleJsonBean;
    private WorldRoleJsonBean.RolelistsBean.RoledetailBean mSelectRole;
    private String groupId;
    private String storyId;
    private String storyTitle;
    private String currentCareer;
    /**
     * 动画
     */
    private final int  SHOW_ANIM_START = 0;
    private final int SHOW_ANIM_DOING = 1;
    private final int SHOW_ANIM_END = 2;
    /**
     * Cursor of the sweep: the parent is an index into listRoles, and the child is 0 or 1 within
     * that role's details.
     */
    private int startParPosition = 0;
    private int startChiPosition = 0;

    /**
     * 启动
     *
     * @param activity
     * @param storyId
     * @param groupId
     */
    public static void openSelf(Activity activity, String storyId, String groupId, String storyTitle) {
        Intent intent = new Intent(activity, SceneSelectRoleActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("TITLE", storyTitle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_select_role);
        initView();
        initData();
        requestHttpData();
        // Registration happens after the views exist; onEventMainThread events are delivered on
        // the main thread until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen clears every highlight, but only once data has arrived and
        // the grid exists.
        if (worldRoleJsonBean != null)
       {
           if (gridView != null)
           {
               hideAllRoleItemSelect();
           }
       }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AuthGloablEvent event) {
        switch (event.type) {
            case FINISH:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * initView
     */
    private void initView() {
        this.iv_back = (ImageView) findViewById(R.id.iv_back_scene_select_role);
        this.iv_bg = (ImageView) findViewById(R.id.iv_scene_select_role);
        this.expandableTextView = (ExpandableTextView) findViewById(R.id.expand_text_view_scene_select_role);
        this.gridView = (NoScrollGridView) findViewById(R.id.gv_scene_select_role);
        // Passing this as SelectRoleItemCallBack is what routes item clicks to showItem and
        // showItemData.
        this.adapter = new SceneSelectRoleAdapter(this, listRoles, this);
        this.gridView.setAdapter(adapter);
        this.imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        this.handler = new MyHandler();
        this.iv_back.setOnClickListener(this);
        this.gridView.setFocusable(false);
    }


    private void initData() {
        this.storyId = getIntent().getStringExtra("STORY_ID");
        this.groupId = getIntent().getStringExtra("GROUP_ID");
        this.storyTitle = getIntent().getStringExtra("TITLE");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_scene_select_role:
                finish();
                break;
        }
    }


    /**
     * Walks only the child views the grid currently holds. The item whose getCurPosition equals
     * parentPositin shows childPosition, and every other item is hidden.
     */
    private void showRoleItemSelect(int parentPositin, int childPosition)
    {
        for (int i = 0; i < gridView.getChildCount(); i ++)
        {
            if (gridView.getChildAt(i).findViewById(R.id.customview_select_role_item) instanceof  SelectRoleItemView)
            {
                SelectRoleItemView selectRoleItemView = (SelectRoleItemView) gridView.getChildAt(i).findViewById(R.id.customview_select_role_item);
                if (selectRoleItemView.getCurPosition() != parentPositin)
                {
                    selectRoleItemView.hideItemSelect();
                }else
                {
                    selectRoleItemView.showItemSelect(childPosition);
                }
            }
        }
    }

    private void hideAllRoleItemSelect()
    {
        for (int i = 0; i < gridView.getChildCount(); i ++)
        {
            if (gridView.getChildAt(i).findViewById(R.id.customview_select_role_item) instanceof  SelectRoleItemView)
            {
                SelectRoleItemView selectRoleItemView = (SelectRoleItemView) gridView.getChildAt(i).findViewById(R.id.customview_select_role_item);
                selectRoleItemView.hideItemSelect();
            }
        }
    }


    private void requestHttpData() {
        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        requestParams.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        requestParams.addParams("storyid", storyId);
        requestParams.addParams("token","110");
        // onError does nothing, so a failed request leaves the grid empty and the sweep never
        // starts.
        OkHttpClientManager.postAsy("http://api.service.example:10001/ChooseWorldRole",
                requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String json) {
                        onReceiveHttpData(json);
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }
                });
    }


    private void onReceiveHttpData(String json) {
        try {
            // Any parse or data exception is swallowed, and the screen keeps whatever it showed
            // before.
            this.worldRoleJsonBean = new Gson().fromJson(json, WorldRoleJsonBean.class);
            if (worldRoleJsonBean != null) {
                expandableTextView.setText(worldRoleJsonBean.getDesc());
                imageLoader.displayImage(worldRoleJsonBean.getStoryimage(), iv_bg);
                listRoles.clear();
                listRoles.addAll(worldRoleJsonBean.getRolelists());
                adapter.notifyDataSetChanged();
                // The sweep starts 1000 ms after the data arrives; SHOW_ANIM_START then waits
                // another 250 ms before the first step.
                handler.sendEmptyMessageDelayed(SHOW_ANIM_START,1000);
            }
        } catch (Exception e) {

        }

    }
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case SHOW_ANIM_START:
                    this.sendEmptyMessageDelayed(SHOW_ANIM_DOING,250);
                    break;
                case SHOW_ANIM_DOING:
                    showAnimDoing();
                    break;
            }
        }
    }


    @Override
    public void showItem(int parentPosition, int childPosition) {
        showRoleItemSelect(parentPosition,childPosition);
        // The career comes from the parent row and is read later by showItemData, so showItem must
        // run first for the next screen to open.
        this.currentCareer = listRoles.get(parentPosition).getRolecareer();
    }


    @Override
    public void showItemData(WorldRoleJsonBean.RolelistsBean roleData,int childPosition) {
      // Rejects a null role, or a request for child 1 when the role has fewer than two details.
      // For example, details of size 1 with childPosition 1 shows the toast and stores nothing.
      if (roleData == null || (roleData.getRoledetail().size() < 2 && childPosition == 1))
      {
          Toast.makeText(getApplication(), "这个角色不可用!", Toast.LENGTH_SHORT).show();
      }else
      {
          YXAuthPlayManager.instance().setRoleData(roleData.getRoledetail().get(childPosition));
          UMUtils.markClickEvent(this, "3_1_Role_Selected");
          // The next screen opens only when the career, story id and group id are all non-empty.
          // The role is still stored even if it does not open.
          if (!TextUtil.isEmpty(this.currentCareer) &&
                  !TextUtil.isEmpty(storyId) && !TextUtil.isEmpty(groupId))
          {
              SceneEnterPlayInfoActivity.openSelf(this, currentCareer, storyId, groupId, storyTitle);
          }
          // Dropping the pending messages stops the highlight sweep once a role has been chosen.
          handler.removeCallbacksAndMessages(null);
      }
    }

    /**
     * Each tick either moves to child 1 of the same role, or to child 0 of the next role, and then
     * reschedules itself. For example, with 2 roles the ticks show (0,1), (1,0), (1,1), then hide
     * all at parent 2, and the next tick sends SHOW_ANIM_END. State (0,0) is never shown.
     */
    private void showAnimDoing()
    {
        if (startParPosition < listRoles.size())
        {
            if (startChiPosition == 0)
            {
                startChiPosition = 1;
                showRoleItemSelect(startParPosition,startChiPosition);
            }else
            {
                startChiPosition = 0;
                startParPosition ++ ;
                if (startParPosition < listRoles.size())
                {
                    showRoleItemSelect(startParPosition,startChiPosition);
                }else
                {
                    hideAllRoleItemSelect();
                }
            }
            handler.sendEmptyMessageDelayed(SHOW_ANIM_DOING,250);
        }else
        {
            handler.sendEmptyMessage(SHOW_ANIM_END);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            // Only request code 100 with RESULT_OK closes this screen as well; other codes and
            // results are ignored.
            case 100:
                if (resultCode == RESULT_OK)
                {
                    finish();
                }
                break;
        }
    }
}
