/*
 * Shows the logged-in user's own profile page. It posts the login id to the server, parses the
 * reply with Gson, and fills the header views and the four counts. Four tabs (stories, books,
 * topics, likes) swap the contents of the single list `mystorys`, which `HomePageAdapter`
 * displays. `currentSelected` records the active tab so that a row click opens the matching detail
 * screen. Data loads in `onCreate`, again on resume when `IMApplication.IS_REFRESH` is set, and
 * after the profile edit screen returns with request code 1.
 */
package com.velrorix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.JsonBean.HomeInfo;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.ui.activity.MySettingActivity;
import com.velrorix.ui.activity.PersonalInfoActivity;
import com.velrorix.ui.activity.SelectStoryClassActivity;
import com.velrorix.ui.activity.add.ReleaseTopicActivity;
import com.velrorix.ui.activity.family.HisBook;
import com.velrorix.ui.activity.topic.StoryDetailsActivity;
import com.velrorix.ui.activity.topic.TopicContent;
import com.velrorix.ui.adapter.HomePageAdapter;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.MyListView;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    @InjectView(R.id.iv_home_setting)
    ImageView ivHomeSetting;
    @InjectView(R.id.tv_word_num)
    TextView tvWordNum;

    @InjectView(R.id.ll_home_top_bg)
    RelativeLayout homeTopbg;

    @InjectView(R.id.iv_home_head_img)
    CircularImage ivHomeHeadImg;
    @InjectView(R.id.iv_home_edit)
    TextView ivHomeEdit;
    @InjectView(R.id.tv_home_name)
    TextView tvHomeName;
    @InjectView(R.id.iv_sex_icon)
    ImageView ivSexIcon;

    @InjectView(R.id.tv_id)
    TextView tvId;
    @InjectView(R.id.tv_introduce)
    TextView tvIntroduce;


    @InjectView(R.id.tv_story_num)
    TextView tvStoryNum;
    @InjectView(R.id.ll_home_story)
    LinearLayout llHomeStory;
    @InjectView(R.id.tv_book_num)
    TextView tvBookNum;
    @InjectView(R.id.ll_home_book)
    LinearLayout llHomeBook;
    @InjectView(R.id.tv_topic_num)
    TextView tvTopicNum;
    @InjectView(R.id.ll_home_topic)
    LinearLayout llHomeTopic;
    @InjectView(R.id.like_num)
    TextView tvLikeNum;
    @InjectView(R.id.ll_home_like)
    LinearLayout llHomeLike;

    @InjectView(R.id.homelist)
    MyListView homelist;
    @InjectView(R.id.ll_edit_story_btn)
    LinearLayout editStoryBtn;

    @InjectView(R.id.ll_blue)
    LinearLayout llBlue;
    private LinearLayout mLineartwo;

    @InjectView(R.id.tv_story_des)
    TextView tvStoryDes;
    @InjectView(R.id.tv_edit_des)
    TextView tvEditDes;
    @InjectView(R.id.iv_test_user)
    ImageView ivTesterUser;
    @InjectView(R.id.iv_signed_user)
    ImageView ivSignedUser;
    @InjectView(R.id.tv_desc)
    TextView tvDes;

    /**
     * The one backing list shared with the adapter. Tabs and responses clear it and refill it in
     * place and never reassign it, so the adapter built in `onActivityCreated` keeps seeing the
     * current rows.
     */
    private List<HomeInfo.PersoninfoEntity.MyHomeEntity> mystorys = new ArrayList<HomeInfo.PersoninfoEntity.MyHomeEntity>();
    private HomePageAdapter adapter;
    /**
     * Stays null until the first reply with result "1". Until then every tab click breaks out
     * without changing anything.
     */
    private HomeInfo.PersoninfoEntity personinfo;
    /**
     * The login id as a string. It is sent as both uid and personid so the server returns this
     * user's own page, and it is passed as CREATOR_ID when a type "1" item is opened.
     */
    private String loginId;

    @InjectView(R.id.tv_title_1)
    TextView tvTitle1;
    @InjectView(R.id.tv_title_2)
    TextView tvTitle2;
    @InjectView(R.id.tv_title_3)
    TextView tvTitle3;
    @InjectView(R.id.tv_title_4)
    TextView tvTitle4;

    /**
     * The active tab, 1 to 4 (stories, books, topics, likes), set only through `setSelected` and
     * read by `onItemClick`.
     */
    private int currentSelected=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_home_page, container, false);
        // Must run before `initRes` and `setSelected`, because both use the injected view fields.
        ButterKnife.inject(this, view);
        initRes();
        mLineartwo=(LinearLayout)view.findViewById(R.id.ll_blue);
        // Starts on the stories tab, so the first reply's story list matches the highlighted
        // title.
        setSelected(1);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only here, after the view exists, and wraps `mystorys`.
        adapter = new HomePageAdapter(getActivity(), mystorys);
        homelist.setAdapter(adapter);

        homelist.setOnItemClickListener(this);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `+ ""` turns the id returned by `getLoginId` into a String for the request body.
        loginId = IMLoginManager.instance().getLoginId() + "";
        // The request starts before any view is inflated. The response handler relies on the
        // `tvId` check to skip filling views that are not there.
        ReqHomeInfo();
    }

    /**
     * Marks one tab title and its count as selected and clears the other three pairs, e.g.
     * `setSelected(3)` selects `tvTitle3` and `tvTopicNum`. A tag outside 1 to 4 still updates
     * `currentSelected` but changes no view.
     */
    private void setSelected(int tag){
        currentSelected=tag;
        switch (tag){
            case 1:
                tvTitle1.setSelected(true);
                tvTitle2.setSelected(false);
                tvTitle3.setSelected(false);
                tvTitle4.setSelected(false);
                tvStoryNum.setSelected(true);
                tvBookNum.setSelected(false);
                tvTopicNum.setSelected(false);
                tvLikeNum.setSelected(false);
                break;
            case 2:
                tvTitle2.setSelected(true);
                tvTitle1.setSelected(false);
                tvTitle3.setSelected(false);
                tvTitle4.setSelected(false);
                tvStoryNum.setSelected(false);
                tvBookNum.setSelected(true);
                tvTopicNum.setSelected(false);
                tvLikeNum.setSelected(false);
                break;
            case 3:
                tvTitle3.setSelected(true);
                tvTitle2.setSelected(false);
                tvTitle1.setSelected(false);
                tvTitle4.setSelected(false);
                tvStoryNum.setSelected(false);
                tvBookNum.setSelected(false);
                tvTopicNum.setSelected(true);
                tvLikeNum.setSelected(false);
                break;
            case 4:
                tvTitle4.setSelected(true);
                tvTitle2.setSelected(false);
                tvTitle3.setSelected(false);
                tvTitle1.setSelected(false);
                tvStoryNum.setSelected(false);
                tvBookNum.setSelected(false);
                tvTopicNum.setSelected(false);
                tvLikeNum.setSelected(true);
                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The flag is shared app-wide. It is cleared before requesting, so the next resume does
        // not reload again unless something sets it back to true.
        if (IMApplication.IS_REFRESH) {
            IMApplication.IS_REFRESH = false;
            ReqHomeInfo();
        }
    }

    private void ReqHomeInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("personid", loginId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPersonInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A successful reply also clears the flag, so a reload triggered elsewhere is not
                // repeated on the next resume.
                IMApplication.IS_REFRESH=false;
                onReceiveHomeInfoResponse(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The callback can arrive after the fragment has left its activity. A Toast needs
                // that activity as context, so the failure is then dropped.
                if (getActivity() == null) {
                    return;
                }
                showToast("2131034267");
            }
        });
    }

    private void onReceiveHomeInfoResponse(String result) {
        Gson gson = new Gson();
        HomeInfo homeinfo = gson.fromJson(result, HomeInfo.class);
        // Only a result of "1" is handled. Any other result leaves the page and `personinfo` as
        // they were.
        if (homeinfo.getResult().equals("1")) {
            personinfo = homeinfo.getPersoninfo();
            // `tvId` is null once `onDestroyView` has run `ButterKnife.reset`. The new data is
            // still kept in `personinfo` but is not drawn.
            if (tvId == null) {
                return;
            }
            onResAddData(personinfo);
        }
    }

    private void onResAddData(HomeInfo.PersoninfoEntity personinfo) {
        // Refills the shared list with the stories list. Clearing and adding instead of assigning
        // keeps the adapter's reference valid.
        mystorys.clear();
        mystorys.addAll(personinfo.getMystorys());
        // With no stories, the list is hidden and the empty-state block is shown with the story
        // prompt.
        if (mystorys==null||mystorys.size()==0){
            editStoryBtn.setVisibility(View.VISIBLE);
            homelist.setVisibility(View.GONE);
            tvStoryDes.setText("你还没有发布过剧");
            tvEditDes.setText("写剧本");
            tvEditDes.setVisibility(View.VISIBLE);
            tvDes.setVisibility(View.VISIBLE);
        }else{
            editStoryBtn.setVisibility(View.GONE);
            homelist.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        // Header text fields come straight from the entity.
        tvId.setText(personinfo.getId());
        tvWordNum.setText(personinfo.getWordcount());
        tvHomeName.setText(personinfo.getNickname());
        // Gender "1" picks the blue icon, background and edit-text colour. Any other value picks
        // the pink set.
        if (personinfo.getGender().equals("1")) {
            ivSexIcon.setImageResource(R.drawable.home_man_icon);
            homeTopbg.setBackgroundResource(R.drawable.bg_info_blue);
            ivHomeEdit.setTextColor(getResources().getColor(R.color.blue));
        } else {
            ivSexIcon.setImageResource(R.drawable.home_woman_icon);
            homeTopbg.setBackgroundResource(R.drawable.bg_info_pink);
            ivHomeEdit.setTextColor(getResources().getColor(R.color.pink));
        }
        //认证类型：签约用户（1）、测试用户（2）、签约测试用户（3）
        String type = personinfo.getType();
        // A null type leaves both badges in whatever visibility they already had.
        if (type != null) {
            if (type.equals("1") || type.equals("3")) {
                ivSignedUser.setVisibility(View.VISIBLE);
            }else{
                ivSignedUser.setVisibility(View.INVISIBLE);
            }
            if (type.equals("2") || type.equals("3")) {
                ivTesterUser.setVisibility(View.VISIBLE);
            }else{
                ivTesterUser.setVisibility(View.INVISIBLE);
            }
        }
        String intro = personinfo.getIntro();
        // A null or empty intro shows the placeholder text instead of a blank line.
        if (intro == null || intro.equals("")) {
            tvIntroduce.setText("暂无简介");
        } else {
            tvIntroduce.setText(personinfo.getIntro());
        }

        // Each count is the size of its list, or "0" when the list is null. For example, three
        // favourites show "3".
        if (personinfo.getMyfavor()!=null&&personinfo.getMyfavor().size()>=0){
            tvLikeNum.setText(personinfo.getMyfavor().size()+"");
        }else{
            tvLikeNum.setText("0");
        }

        if (personinfo.getMyselfstorys()!=null&&personinfo.getMyselfstorys().size()>=0){
            tvBookNum.setText(personinfo.getMyselfstorys().size() + "");
        }else{
            tvBookNum.setText("0");
        }

        if (personinfo.getMytopics()!=null&&personinfo.getMytopics().size()>=0){
            tvTopicNum.setText(personinfo.getMytopics().size()+"");
        }else{
            tvTopicNum.setText("0");
        }

        // Taken from `mystorys`, which at this point holds the stories list copied above, not the
        // list of whichever tab is highlighted.
        tvStoryNum.setText("" + mystorys.size());
        // `BitmapUtils` loads the portrait into the circular view. If loading fails, the default
        // head icon is shown.
        BitmapUtils bu = new BitmapUtils(getActivity());
        bu.configDefaultLoadFailedImage(R.drawable.home_head_icon);
        bu.display(ivHomeHeadImg	, personinfo.getPortrait());
    }

    private void initRes() {
        // Registers this fragment as click handler for six views: settings, edit, and the four tab
        // blocks that `onClick` switches on.
        homelist.setSelected(false);
        ivHomeSetting.setOnClickListener(this);
        ivHomeEdit.setOnClickListener(this);

        llHomeBook.setOnClickListener(this);
        llHomeStory.setOnClickListener(this);
        llHomeTopic.setOnClickListener(this);
        llHomeLike.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields. The pending HTTP callback relies on this through its
        // `tvId` null check.
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_setting:
                IMUIHelper.openActivity(getActivity(), MySettingActivity.class);
                break;
            case R.id.iv_home_edit:
                // Request code 1 is what `onActivityResult` matches to reload the page after
                // editing.
                startActivityForResult(new Intent(getActivity(), PersonalInfoActivity.class), 1);
                break;
            case R.id.ll_home_story:
                // Each tab first checks that a reply has arrived, then highlights itself and
                // copies its own list into `mystorys`. The empty-state text and the target of the
                // write button differ per tab.
                if (personinfo == null) break;
                setSelected(1);
                mystorys.clear();
                mystorys.addAll(personinfo.getMystorys());
                if (mystorys==null||mystorys.size()==0){
                    editStoryBtn.setVisibility(View.VISIBLE);
                    homelist.setVisibility(View.GONE);
                    tvStoryDes.setText("你还没有发布过剧");
                    tvEditDes.setText("写剧本");
                    tvEditDes.setVisibility(View.VISIBLE);
                    tvDes.setVisibility(View.VISIBLE);
                    // A new listener replaces any earlier one each time this tab is shown empty,
                    // so the button always opens this tab's editor.
                    tvEditDes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                startActivity(new Intent(getActivity(), SelectStoryClassActivity.class));
                        }
                    });
                }else{
                    editStoryBtn.setVisibility(View.GONE);
                    homelist.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ll_home_book:
                if (personinfo == null) break;
                setSelected(2);
                mystorys.clear();
                mystorys.addAll(personinfo.getMyselfstorys());
                if (mystorys==null||mystorys.size()==0){
                    editStoryBtn.setVisibility(View.VISIBLE);
                    homelist.setVisibility(View.GONE);
                    tvStoryDes.setText("你还没有发布故事");
                    tvEditDes.setText("写故事");
                    tvEditDes.setVisibility(View.VISIBLE);
                    tvDes.setVisibility(View.VISIBLE);
                    // On the books tab, the write button opens the screen that
                    // `IMUIHelper.openZiXiActivity` starts.
                    tvEditDes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IMUIHelper.openZiXiActivity(getActivity());
                        }
                    });
                }else{
                    editStoryBtn.setVisibility(View.GONE);
                    homelist.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ll_home_topic:
                if (personinfo == null) break;
                setSelected(3);
                mystorys.clear();
                mystorys.addAll(personinfo.getMytopics());
                if (mystorys==null||mystorys.size()==0){
                    editStoryBtn.setVisibility(View.VISIBLE);
                    homelist.setVisibility(View.GONE);
                    tvStoryDes.setText("你还没有参与话题");
                    tvEditDes.setText("写话题");
                    tvEditDes.setVisibility(View.VISIBLE);
                    tvDes.setVisibility(View.VISIBLE);
                    // On the topics tab, the write button opens the topic release screen.
                    tvEditDes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ReleaseTopicActivity.class));
                        }
                    });
                }else{
                    editStoryBtn.setVisibility(View.GONE);
                    homelist.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ll_home_like:
                if (personinfo == null) break;
                setSelected(4);
                mystorys.clear();
                mystorys.addAll(personinfo.getMyfavor());
                if (mystorys==null||mystorys.size()==0){
                    editStoryBtn.setVisibility(View.VISIBLE);
                    homelist.setVisibility(View.GONE);
                    tvStoryDes.setText("你还没有收藏喜欢");
                    // The likes tab hides the write prompt and its description, since there is
                    // nothing to create here.
                    tvEditDes.setVisibility(View.GONE);
                    tvDes.setVisibility(View.GONE);
                }else{
                    editStoryBtn.setVisibility(View.GONE);
                    homelist.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }


    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 1 whatever the result code, so a cancelled edit still refreshes
        // the page.
        if (requestCode == 1) {
            ReqHomeInfo();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the adapter's list, which is the same `mystorys` the current tab
        // filled.
        HomeInfo.PersoninfoEntity.MyHomeEntity mh = adapter.getMystorys().get(position);
        String type=mh.getType();
        // Stories and books open by story id, topics by topic id, and likes by the entry's own id.
        // Each case except topics passes the item type on to `startActivity(String, String)`.
        switch (currentSelected){
            case 1:
            case 2:
                startActivity(mh.getStoryid(), type);
                break;
            case 3:
                Intent it = new Intent(getActivity(), TopicContent.class);
                it.putExtra("TOPIC_ID", mh.getTopicid());
                // Topics always open the topic screen directly, so the type is not consulted.
                getActivity().startActivity(it);
                break;
            case 4:
                startActivity(mh.getId(),type);
                break;
        }
    }

    /**
     * Chooses the screen from the type. Empty or "0" opens `StoryDetailsActivity`, "1" opens
     * `HisBook` with this user as creator, and any other value opens `TopicContent`. For example,
     * a liked item of type "2" opens the topic screen with that id as TOPIC_ID.
     */
    private void startActivity(String id,String type) {
            if (TextUtils.isEmpty(type)) {
                Intent intent = new Intent(getActivity(), StoryDetailsActivity.class);
                intent.putExtra("STORY_ID", id);
                startActivity(intent);
            }
            else if (type.equals("1")) {
                // `CREATOR_ID` is always the login id here, because the page only lists the user's
                // own items.
                Intent intent = new Intent(getActivity(), HisBook.class);
                intent.putExtra("STORY_ID", id);
                intent.putExtra("CREATOR_ID", loginId);
                startActivity(intent);
            }
            else if (type.equals("0")){
                Intent intent = new Intent(getActivity(), StoryDetailsActivity.class);
                intent.putExtra("STORY_ID", id);
                startActivity(intent);
            }
            else {
                Intent it = new Intent(getActivity(), TopicContent.class);
                it.putExtra("TOPIC_ID", id);
                getActivity().startActivity(it);
            }
    }

}
