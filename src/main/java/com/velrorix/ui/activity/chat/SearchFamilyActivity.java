/*
 * Searches families by name and lists the matches, then opens a different screen depending on
 * whether the user is already a member. A query is sent to the SearchFamily endpoint either when
 * the search button is pressed or on every text change. The JSON family list is copied into
 * familyList, which the adapter displays in place. Tapping an item picks FamilyDetailsActivity or
 * FamilyDataActivity based on the entry's "ismember" value.
 */
package com.velrorix.ui.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.DB.entity.FamilyListEntity;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;
import com.velrorix.ui.adapter.SearchFamilyAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFamilyActivity extends Activity {

    @ViewInject(R.id.et_search)
    private EditText editTextSearch;
    @ViewInject(R.id.tv_search)
    private TextView searchFamilyBtn;
    @ViewInject(R.id.iv_back)
    private ImageView back;
    @ViewInject(R.id.lv_search)
    private ListView lv_search;

    private ProgressBar progressBar;
    private SearchFamilyAdapter mFamilyAdapter;
    /**
     * Owned by this activity and shared with the adapter; it is always cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<FamilyListEntity> familyList = new ArrayList<FamilyListEntity>();
    private String searchContent;

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built over the same list on each resume. The text watcher relies on
        // this having run before the user types.
        mFamilyAdapter = new SearchFamilyAdapter(familyList, this);
        lv_search.setAdapter(mFamilyAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        initCurView();

    }

    private void initCurView() {
        progressBar=(ProgressBar)findViewById(R.id.progress_bar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the button path trims the input and shows the progress bar.
                searchContent =editTextSearch.getText().toString().trim();
                if (TextUtils.isEmpty(searchContent)){
                    Toast.makeText(SearchFamilyActivity .this, "请输入内容", Toast.LENGTH_SHORT).show();
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    searchFamilyReq(searchContent);
                }
            }
        });
        // 已加入的家族进入家族详情，未加入的进入家族资料（可申请加入）
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes familyList directly, because the list view has no
                // header rows.
                FamilyListEntity family = familyList.get(position);
                if (family.getIsMember().equals("1")) {
                    // Members go to the details screen with the id prefixed by "2_"; other users
                    // get the plain id together with TYPE_NOT_MEMBER.
                    FamilyDetailsActivity.openSelf(SearchFamilyActivity.this, "2_" + family.getId(),
                            FamilyDetailsActivity.FAMILY_INFO_FROM_OTHER);
                } else {
                    Intent intent = new Intent(SearchFamilyActivity.this, FamilyDataActivity.class);
                    intent.putExtra("FamilyDataActivity_Type", IntentConstant.FamilyDataActivityType.TYPE_NOT_MEMBER);
                    intent.putExtra("family_id", family.getId());
                    startActivity(intent);
                }
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Untrimmed, and a request is sent for every change. When several responses
                // overlap, whichever arrives last decides the list.
                String key = charSequence.toString();
                // Clearing the field empties the list locally without asking the server.
                if (key.isEmpty()) {
                    familyList.clear();
                    mFamilyAdapter.notifyDataSetChanged();
                } else {
                    searchFamilyReq(key);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    //查询家族并刷新列表
    private void searchFamilyReq(String searchCont) {
        // Concatenating with "" turns the login uid into a string.
        String uid = "" + LoginManager.getInstance().getLoginUid(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("cond", searchCont);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/SearchFamily", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Cleared before parsing, whatever the outcome, so a failed or non-"1"
                        // reply leaves familyList empty.
                        familyList.clear();
                        try {
                            JSONObject obj=new JSONObject(responseInfo.result);
                            if (obj.getString("result").equals("1")){
                                JSONArray array=obj.getJSONArray("familylist");
                                // An empty "familylist" array hides the spinner, refreshes the
                                // now-empty list and tells the user that no family exists.
                                if (array.length()==0){
                                    progressBar.setVisibility(View.GONE);
                                    mFamilyAdapter.notifyDataSetChanged();
                                    Toast.makeText(SearchFamilyActivity.this, "家族不存在！", Toast.LENGTH_SHORT).show();
                                }else {
                                    for (int i=0;i<array.length();i++){
                                        Log.e("arr_length", "" + i);
                                        JSONObject jsonObject=array.getJSONObject(i);
                                        FamilyListEntity familyEntity=new FamilyListEntity();
                                        // Appending "" turns numeric or string JSON values into
                                        // text. A missing key throws, which ends the loop, and the
                                        // entries already added stay in familyList.
                                        familyEntity.setId(jsonObject.get("id") + "");
                                        familyEntity.setName(jsonObject.get("name").toString());
                                        familyEntity.setPortrait(jsonObject.get("portrait").toString());
                                        familyEntity.setIntro(jsonObject.get("intro") + "");
                                        familyEntity.setIsMember(jsonObject.get("ismember") + "");
                                        familyList.add(familyEntity);
                                    }
                                    // The adapter is only notified after every entry has been
                                    // added.
                                    progressBar.setVisibility(View.GONE);
                                    mFamilyAdapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure familyList keeps its previous contents.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SearchFamilyActivity.this, "查询失败请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
