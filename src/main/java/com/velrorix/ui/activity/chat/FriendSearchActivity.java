/*
 * Searches users by nickname or ID and lists the matches. Tapping the search label calls
 * SearchPerson, which posts the logged-in uid and the trimmed query to the search endpoint. The
 * response callback parses personlist into FriendEntity objects held in searchPersonList and sends
 * message 1 to MyHandler, which hides the progress bar and binds a new SearchPersonAdapter over
 * that list. Tapping a result opens that user's profile and closes the search, unless the result
 * is the logged-in user. The search label's text color tracks whether the field holds any text.
 */
package com.velrorix.ui.activity.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.entity.FriendEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.adapter.SearchPersonAdapter;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSearchActivity extends TTBaseNewActivity {
    private ListView searchListView;
    private EditText et_search;
    TextView searchFamilyBtn;

    private SearchPersonAdapter mSearchPersonAdapter;
    private List<FriendEntity> searchPersonList;
    private Logger logger = Logger.getLogger(FriendSearchActivity.class);
    private ProgressBar progressBar;
    /**
     * Created during construction on the main thread, so the default Handler constructor binds it
     * to the main looper and handleMessage runs there.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class needs a restart, no layout is set and init never runs.
        if(super.isNeedRestart()){
            return ;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init() {
        searchListView = (ListView) findViewById(R.id.lv_search);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares the chosen user's id string with the login uid; a match means the user
                // picked themselves, which only shows a toast and keeps the search open.
                FriendEntity fe = (FriendEntity) mSearchPersonAdapter.getItem(position);
                if (fe.getId().equals(LoginManager.getInstance().getLoginUid(FriendSearchActivity.this.getApplicationContext()))){
                    Toast.makeText(FriendSearchActivity.this, "不能添加自己为好友!", Toast.LENGTH_SHORT).show();
                }else{
                    IMUIHelper.openUserInfo(FriendSearchActivity.this,fe.getId()+"");
                    finish();
                }

            }
        });
        searchListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The back icon closes with a slide animation override, unlike the result click,
                // which finishes without one.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint("请输入好友昵称或ID号");
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even whitespace alone, gives the active color; clearing the
                // field restores the other color.
                if (s.length() > 0){
                    searchFamilyBtn.setTextColor(Color.parseColor("#FFFF5C9E"));
                }else {
                    searchFamilyBtn.setTextColor(Color.parseColor("#ff888787"));
                }
            }
        });


        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, so the field ignores it and
                // searching happens only through the search label.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });


        searchFamilyBtn = (TextView) findViewById(R.id.tv_search);
        searchFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so closeInput runs right after it is sent, before
                // any result arrives.
                SearchPerson();

                closeInput();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }


    private void SearchPerson(){
        String id = LoginManager.getInstance().getLoginUid(FriendSearchActivity.this);
        String cond = et_search.getText().toString().trim();
        // The query is trimmed first, so input made only of spaces counts as empty and gets a
        // toast with no request sent.
        if (TextUtils.isEmpty(cond)){
            T.show(getApplicationContext(),"输入内容不能为空",Toast.LENGTH_LONG);
        }else {
            findViewById(R.id.iv_shearch_none).setVisibility(View.INVISIBLE);
            // The no-result image is hidden and the progress bar shown before sending; onError,
            // the empty-list branch and the handler each hide the bar again.
            progressBar.setVisibility(View.VISIBLE);
            OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
            requestParams.addParams("uid",id);
            requestParams.addParams("cond",cond);
            OkHttpClientManager.postAsy("http://api.app.example:10001/SearchPerson", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    progressBar.setVisibility(View.GONE);
                    T.show(getApplicationContext(),"查找失败请重试",Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(String  response) {
                    // Each response starts a fresh list, so results never build up across
                    // searches.
                    searchPersonList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("result").equals("1")){
                            JSONArray array = object.getJSONArray("personlist");
                            // An empty personlist returns here without sending a message, after
                            // clearing the results of the previous search from the list view.
                            if (array.length()==0){
                                searchListView.setAdapter(null);
                                progressBar.setVisibility(View.GONE);
                                findViewById(R.id.iv_shearch_none).setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(),"用户不存在！",Toast.LENGTH_SHORT).show();
                                return;
                            }

                            for (int i =0; i<array.length(); i++){
                                Log.e("arr_length",i+"");
                                JSONObject obj = array.getJSONObject(i);
                                FriendEntity friendEntity = new FriendEntity();
                                // id and gender are converted to strings by concatenation, so
                                // numeric JSON values become text. A missing key throws, the catch
                                // below logs it, and no message is sent for that response.
                                friendEntity.setId(obj.get("id")+"");
                                friendEntity.setName(obj.get("name").toString());
                                friendEntity.setGender(obj.get("gender")+"");
                                friendEntity.setPortrait(obj.get("portrait").toString());
                                friendEntity.setFriend(obj.getString("isfriend"));
                                searchPersonList.add(friendEntity);
                            }

                        }else {
                            Toast.makeText(getApplicationContext(),"查找失败请重试",Toast.LENGTH_SHORT).show();
                        }

                        // Reached both after a successful parse and when result is not "1"; in the
                        // second case the list is empty, so the handler binds an empty adapter and
                        // the previous results disappear.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = searchPersonList;
                        myHandler.sendMessage(msg);
                    }catch (Exception e){
                        logger.e(e.toString());
                    }
                }
            });

        }
    }



    /**
     * If the activity has already been collected when a message arrives, the message is dropped
     * without touching any views.
     */
    static class MyHandler extends Handler {
        //弱引用 防止内存泄漏
        WeakReference<FriendSearchActivity> mActivity;

        MyHandler(FriendSearchActivity activity) {
            mActivity = new WeakReference<FriendSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendSearchActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                   case 1 :
                       activity.progressBar.setVisibility(View.GONE);
                       // Builds the adapter from the activity's searchPersonList field rather than
                       // msg.obj; they are the same list unless a later response has already
                       // replaced the field.
                       activity.mSearchPersonAdapter = new SearchPersonAdapter(activity.searchPersonList, activity);
                       activity.searchListView.setAdapter(activity.mSearchPersonAdapter);
                       break;
                    default:
                        break;
                }
            }
        }
    }
}
