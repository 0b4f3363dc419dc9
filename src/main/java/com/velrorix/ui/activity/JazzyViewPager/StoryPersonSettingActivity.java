/*
 * Lets the signed-in user edit their character in a story: a role picked from the story's role
 * list, a nickname, a gender, several free-text traits and a portrait chosen by swiping an
 * eight-page image pager. onCreate starts fetching the role list, wires the buttons, loads the
 * image resources and builds the pager, while onResume fetches the saved character each time the
 * screen returns and overwrites the local fields. One shared EditText and one PickerView serve
 * every field: the int tag records which field the text box holds, and inputEditData copies the
 * box into that field before each switch. The title-bar text button saves the box once more and
 * posts all fields, and a successful reply closes the screen.
 */
package com.velrorix.ui.activity.JazzyViewPager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.JsonBean.Personinfo;
import com.velrorix.JsonBean.PersoninfoJsonBean;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.widget.JazzyViewPager.JazzyViewPager;
import com.velrorix.ui.widget.JazzyViewPager.OutlineContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryPersonSettingActivity extends TTBaseActivity implements View.OnClickListener {

    private View curView;
    @ViewInject(R.id.pibiaoBtn)
    private ImageView pibiaoBtn;      //皮表
    @ViewInject(R.id.nameBtn)
    private ImageView nameBtn;       //备注名称
    @ViewInject(R.id.genderBtn)
    private ImageView genderBtn;      //设置性别
    @ViewInject(R.id.shuxingBtn)
    private ImageView shuxingBtn;    //属性
    @ViewInject(R.id.xihaoBtn)
    private ImageView xihaoBtn;      //喜好
    @ViewInject(R.id.qitaBtn)
    private ImageView qitaBtn;       //其他 人物特别
    @ViewInject(R.id.waimaoBtn)
    private ImageView waimaoBtn;      //外貌
    @ViewInject(R.id.xinggeBtn)
    private ImageView xinggeBtn;      //性格

    @ViewInject(R.id.inputEdit)
    private EditText inputEdit;
    @ViewInject(R.id.selectView)
    private PickerView selectView;

    /**
     * Which field the shared text box is editing: 0 for the role picker, 1 nickname, 3 property, 4
     * favourite, 5 character, 6 appearance, 7 other; inputEditData stores the box only for 1 and 3
     * to 7.
     */
    private int tag = 0;
    /**
     * Id of the chosen role, sent as roleid; it is filled from the saved character and replaced
     * whenever a title is picked, and the save button refuses to post while it is empty.
     */
    private String pbId = "";       //当前皮表选择
    private List<String> genderData = new ArrayList<String>(); //性别数据源
    private List<String> pbiaodata = new ArrayList<>();       //皮表数据源
    /**
     * Maps each role title shown in the picker back to its id; a repeated title keeps the id of
     * its last occurrence while the list shows the title twice.
     */
    private Map<String, String> pbiaoId = new HashMap<>();     //皮表ID
    private PickerView.onSelectListener roleListener;          //皮表选择
    private JazzyViewPager mJazzy;

    private ImageView[] mImageViews;
    private ImageView[] indicator_img; //引导图片资源
    private List<Integer> mImageUrls = new ArrayList<>();
    private int mImageUrl = 0;
    private String genderStr = "";
    /**
     * Start page of the pager and the dot first shown as selected, read from the intent extra with
     * a default of 0.
     */
    private int JazzyNum;
    private String storyId = "";
    private String groupId = "";
    /**
     * Logged-in user id, sent as uid in all three requests and also as pid when reading the saved
     * character.
     */
    private String uid = LoginManager.getInstance().getLoginUid(this);
    /**
     * 人物设置获取到的数据 开始
     */
    private String roletitle = "";
    /**
     * Gender as a code string, "0", "1" or "2", matching positions 0, 1 and 2 of genderData in the
     * picker.
     */
    private String sex = "";
    private String property = "";             //属性
    private String character = "";            //性格
    private String appearance = "";           //外貌
    private String portrait = "";             //portrait
    private String favourite = "";            //喜好
    private String other = "";                   //其他 人物特别
    private String nickname = "";               //备注
    /**
     * Portrait value sent to the server, built as "image" plus a pager position, for example
     * "image5" after swiping to page 5.
     */
    private String jazzyPosition = "";
    /**
     * 人物设置获取到的数据 结束
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curView = View.inflate(this, R.layout.activity_story_person_setting, topContentView);
        storyId = getIntent().getStringExtra("STORY_ID");
        groupId = getIntent().getStringExtra("GROUP_ID");
        JazzyNum = getIntent().getIntExtra("JazzyNum", 0);

        // Must come before initRes, which calls methods on the annotated views; until injection
        // those fields are null.
        ViewUtils.inject(this, topContentView);
        // The request is asynchronous, so the role list may still be empty when the user first
        // taps the role button; onClick shows a hint in that case.
        getStoryRoles();                              //获取皮表
        initRes();                                      //初始化Res
        // Must run before setupJazziness: MainAdapter sizes its arrays from mImageUrls when it is
        // constructed, and instantiateItem reads each page's drawable from it.
        initImgData();                               //初始化 图片
        setupJazziness(JazzyViewPager.TransitionEffect.ZoomIn);//初始化Jazzyviewpager

    }

    /**
     * Fills mImageUrls with eight drawable ids in page order; the count matches the adapter's
     * fixed page count of 8 and the eight indicator dots.
     */
    private void initImgData() {
        //图片数据写死
        this.mImageUrl = R.drawable.figure_img_one;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_01;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_02;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_03;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_04;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_05;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_06;
        this.mImageUrls.add(mImageUrl);
        this.mImageUrl = R.drawable.figure_img_07;
        this.mImageUrls.add(mImageUrl);
    }

    /**
     * Posts uid and story id, and on a reply whose result is "1" appends each role's title to the
     * picker list and maps the title to its id. A parsing error is printed and ends the loop,
     * keeping the roles already read; a transport failure shows its message in a long toast.
     */
    private void getStoryRoles() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("storyid", storyId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetStoryRoles",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj.getString("result").equals("1")) {
                                JSONArray array = obj.getJSONArray("roles");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj_item = array.getJSONObject(i);
                                    String title = obj_item.getString("title");
                                    String id = obj_item.getString("id");

                                    pbiaodata.add(title);
                                    pbiaoId.put(title, id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(StoryPersonSettingActivity.this.getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values typed before leaving the screen are replaced by the
        // server's saved copy once the reply arrives.
        GetStoryPersonInfo();  //人物信息查询
    }

    /**
     * Asks for the logged-in user's saved character and, on result "1", copies every field of the
     * reply into the activity's fields, including pbId. A failed request leaves the fields as they
     * were.
     */
    private void GetStoryPersonInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("storyid", storyId);
        params.addBodyParameter("pid", uid);      //本地登陆的ID

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetStoryPersonInfo",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PersoninfoJsonBean bean = new Gson().fromJson(responseInfo.result, PersoninfoJsonBean.class);

                        if (bean.getResult().equals("1")) {
                            Personinfo personinfo = bean.getPersoninfo();
                            pbId = personinfo.getRoleid();
                            roletitle = personinfo.getRoletitle();
                            sex = personinfo.getGender();
                            property = personinfo.getProperty();
                            character = personinfo.getCharacter();
                            appearance = personinfo.getAppearance();
                            portrait = personinfo.getPortrait();
                            favourite = personinfo.getFavourite();
                            other = personinfo.getOther();
                            nickname = personinfo.getNickname();
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {

                    }
                });
    }

    /**
     * Sets up the title bar, routes all eight field buttons and the right title text to onClick,
     * and fills genderData in the order that the gender codes 0, 1 and 2 index.
     */
    private void initRes() {
        this.setLeftButton(R.drawable.back_default_btn);
        this.setTitle("人物设置");
        this.setRighTitleText("设置");

        pibiaoBtn.setOnClickListener(this);
        nameBtn.setOnClickListener(this);
        genderBtn.setOnClickListener(this);
        shuxingBtn.setOnClickListener(this);
        xihaoBtn.setOnClickListener(this);
        xinggeBtn.setOnClickListener(this);
        waimaoBtn.setOnClickListener(this);
        qitaBtn.setOnClickListener(this);


        righTitleTxt.setOnClickListener(this);

        genderData.add("女");
        genderData.add("男");
        genderData.add("双");

        //选择皮表后获取当前选中的ID
        roleListener = new PickerView.onSelectListener() {
            @Override
            public void onSelect(String pibiaoEdit) {
                pbId = pbiaoId.get(pibiaoEdit);
            }
        };
        selectView.setOnSelectListener(roleListener);
    }


    /**
     * ViewPagersettings
     *
     * @param effect ViewPager的动画特效
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
        mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(new MainAdapter());
        mJazzy.setPageMargin(0);
        mJazzy.setCurrentItem(JazzyNum);

        initIndicator();    //initIndicator

        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Clears all eight dots and then marks the dot for the new page; page 5, for
                // example, marks dot 5 and sets jazzyPosition to "image5". The modulo keeps the
                // index within the eight dots.
                for (int i = 0; i < indicator_img.length; i++) {
                    indicator_img[i].setBackgroundResource(R.drawable.action_setting_dot_white);
                }
                indicator_img[position % 8].setBackgroundResource(R.drawable.action_setting_dot_blue);
                jazzyPosition = "image" + position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 引导图片
     */
    private void initIndicator() {
        // Builds eight 40 by 40 pixel dots, matching the page count, and adds them to the
        // indicator layout. Only the dot at JazzyNum starts blue, so a JazzyNum of 8 or more
        // starts with no dot selected.
        indicator_img = new ImageView[8];
        View v = findViewById(R.id.indicator);
        for (int i = 0; i < indicator_img.length; i++) {
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(40, 40);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            indicator_img[i] = imgView;
            if (i == JazzyNum) {
                indicator_img[i].setBackgroundResource(R.drawable.action_setting_dot_blue);
            } else {
                indicator_img[i].setBackgroundResource(R.drawable.action_setting_dot_white);
            }
            ((ViewGroup) v).addView(indicator_img[i]);
        }
    }

    /**
     * Each field button first calls inputEditData while tag still names the field being left, so
     * the text typed there is stored before the box is cleared or refilled and tag moves to the
     * new field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pibiaoBtn:
                inputEditData();
                // With tag 0, later saves skip the text box, which here only shows the role title
                // as a hint.
                tag = 0;
                inputEdit.setText("");
                selectView.setOnSelectListener(roleListener);
                // The list is empty when the role request has not answered yet, has failed or
                // returned no roles.
                if (pbiaodata.size() != 0 && pbiaodata != null) {      //判断是否有皮表

                    // With a saved role, the box shows its title as a read-only hint (TYPE_NULL)
                    // and a tap on the box swaps in the picker; without a saved role, the picker
                    // is shown at once.
                    if (!roletitle.isEmpty()) {

                        selectView.setData(pbiaodata);
                        inputEdit.setVisibility(View.VISIBLE);
                        selectView.setVisibility(View.GONE);
                        inputEdit.setHint(roletitle);
                        inputEdit.setInputType(InputType.TYPE_NULL);
                        inputEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag check stops a tap from opening the picker after another
                                // field button has made the box editable again, since this
                                // listener stays attached to the box.
                                if (tag == 0) {
                                    inputEdit.setVisibility(View.GONE);
                                    selectView.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                    } else {     //有皮表 但设置里的皮表为空
                        selectView.setData(pbiaodata);
                        inputEdit.setVisibility(View.GONE);
                        selectView.setVisibility(View.VISIBLE);
                    }


                } else {    //没有皮表
                    inputEdit.setVisibility(View.VISIBLE);
                    selectView.setVisibility(View.GONE);
                    inputEdit.setHint("请去主线人物中添加皮表!");
                }

                break;
            case R.id.nameBtn:
                inputEditData();
                HideSelect();
                if (!nickname.isEmpty()) {
                    inputEdit.setText(nickname);
                } else {
                    inputEdit.setHint("请输入你在这里的名称");
                }

                tag = 1;
                break;
            // The gender case does not change tag, so its trailing inputEditData stores the text
            // still in the box once more into the field edited last.
            case R.id.genderBtn:          //性别

                inputEdit.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
                selectView.setData(genderData);

                // A saved code preselects the matching label; "1", for example, selects position 1
                // of genderData. Any other code leaves the picker's selection as it is.
                if (!sex.isEmpty()) {
                    if (sex.equals("0")) {
                        selectView.setSelected(0);
                    } else if (sex.equals("1")) {
                        selectView.setSelected(1);
                    } else if (sex.equals("2")) {
                        selectView.setSelected(2);
                    }
                }

                // Replaces the role listener, which is why the role case reinstalls it. The chosen
                // label is mapped back to a code: the first label gives "0", the second "1" and
                // any other non-empty label "2", while an empty string leaves sex unchanged.
                selectView.setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String sexStr) {
                        if (!sexStr.isEmpty()) {
                            if (sexStr.equals("女")) {
                                sex = "0";

                            } else if (sexStr.equals("男")) {
                                sex = "1";

                            } else {
                                sex = "2";
                            }

                        }

                    }
                });

                inputEditData();
                break;
            case R.id.shuxingBtn:     //属性
                inputEditData();

                HideSelect();
                if (!property.isEmpty()) {
                    inputEdit.setText(property);
                } else {
                    inputEdit.setHint("请输入你在这里的属性，如1、0、0.5、T、P、H等");
                }


                tag = 3;
                break;
            case R.id.xihaoBtn:    //喜好
                inputEditData();

                HideSelect();
                if (!favourite.isEmpty()) {
                    inputEdit.setText(favourite);
                } else {
                    inputEdit.setHint("请输入您的喜好或者习惯");
                }


                tag = 4;
                break;
            case R.id.xinggeBtn:         //性格
                inputEditData();

                HideSelect();
                if (!character.isEmpty()) {
                    inputEdit.setText(character);
                } else {
                    inputEdit.setHint("请输入你在这里的性格");
                }


                tag = 5;
                break;
            case R.id.waimaoBtn:      //外貌
                inputEditData();

                HideSelect();
                if (!appearance.isEmpty()) {
                    inputEdit.setText(appearance);
                } else {
                    inputEdit.setHint("请输入你在这里的外貌，字数20+");
                }


                tag = 6;
                break;
            case R.id.qitaBtn:       //其他 人物特别
                inputEditData();

                HideSelect();
                if (!other.isEmpty()) {
                    inputEdit.setText(other);
                } else {
                    inputEdit.setHint("请输入你在这里的其他特点，人物特性");
                }

                tag = 7;
                break;
            // Stores the text box one last time, then posts only when a role id is set; otherwise
            // it shows a toast and sends nothing.
            case R.id.right_txt:
                inputEditData();
                if (!pbId.isEmpty()) {
                    if (pbId.isEmpty()) {//用户皮表未设置
                        showToast("皮表不能为空");
                        break;
                    }
                    SettingRoleInStory();//设置人物
                } else {
                    showToast("设置不能为空");
                }

                break;
        }
    }

    /**
     * Switches to free-text mode: hides the picker, restores normal keyboard input after the role
     * case set TYPE_NULL, and clears the box before the caller fills in the field's current value
     * or a hint.
     */
    private void HideSelect() {
        selectView.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEdit.setText("");
    }

    /**
     * Copies the trimmed text of the box into the field named by tag. Empty or blank text leaves
     * the field unchanged, so a field can't be cleared here, and tag values without a case store
     * nothing.
     */
    private void inputEditData() {
        switch (tag) {
            case 1:                //备注名称
                String nameEd = inputEdit.getText().toString().trim();
                if (!nameEd.isEmpty()) {
                    nickname = nameEd;
                }

                break;
            case 3:              //属性
                String shuxingStr = inputEdit.getText().toString().trim();
                if (!shuxingStr.isEmpty()) {
                    property = shuxingStr;
                }

                break;
            case 4:           //喜好
                String xihaoStr = inputEdit.getText().toString().trim();
                if (!xihaoStr.isEmpty()) {
                    favourite = xihaoStr;
                }

                break;
            case 5:        //性格
                String xinggeStr = inputEdit.getText().toString().trim();
                if (!xinggeStr.isEmpty()) {
                    character = xinggeStr;
                }

                break;
            case 6:     //外貌
                String waimaoStr = inputEdit.getText().toString().trim();
                if (!waimaoStr.isEmpty()) {
                    appearance = waimaoStr;
                }
                break;
            case 7:     //其他 人物特别
                String qitaStr = inputEdit.getText().toString().trim();
                if (!qitaStr.isEmpty()) {
                    other = qitaStr;
                }
                break;
        }
    }

    /**
     * 设置人物信息
     */
    private void SettingRoleInStory() {
        // Posts every field, with the group id from the intent and jazzyPosition as the portrait.
        // Only a reply whose result equals "1" shows the success toast and finishes the activity;
        // parse errors are printed and a transport failure is ignored.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("storyid", storyId);
        params.addBodyParameter("groupid", groupId);  //此ID 是通过跳转传递过来的
        params.addBodyParameter("roleid", pbId);
        params.addBodyParameter("nickname", nickname);      //在这里的名称

        params.addBodyParameter("gender", sex);
        params.addBodyParameter("property", property);
        params.addBodyParameter("character", character);
        params.addBodyParameter("appearance", appearance);
        params.addBodyParameter("other", other);     //其他 人物特别
        params.addBodyParameter("favourite", favourite);

        params.addBodyParameter("portrait", jazzyPosition);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/SettingRoleInStory",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj.get("result").equals("1")) {
                                showToast("设置成功");
                                StoryPersonSettingActivity.this.finish();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {

                    }
                });
    }

    /**
     * Supplies the eight image pages to the JazzyViewPager and registers each created page with
     * the pager, so that the pager and destroyItem can find the page by position.
     */
    private class MainAdapter extends PagerAdapter {
        View[] mViews;

        public MainAdapter() {
            Log.d("Mainaapter", "init is called");
            // Both arrays take their length from mImageUrls, which is why initImgData must have
            // run before this adapter is built.
            mImageViews = new ImageView[mImageUrls.size()];
            mViews = new View[mImageUrls.size()];
        }

        @Override
        public int getCount() {
            // Fixed at 8, and instantiateItem indexes mImageUrls with the position, so the list
            // must hold at least eight entries.
            return 8;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager may wrap a page in an OutlineContainer; in that case the object returned
            // by instantiateItem is the container's first child rather than the view passed in.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = View.inflate(StoryPersonSettingActivity.this, R.layout.page, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.figure_img_bg);
            imageView.setImageResource(mImageUrls.get(position));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Registers the page under its position; destroyItem later looks it up with
            // findViewFromObject to remove it.
            mJazzy.setObjectForPosition(v, position);

            // Every page creation rewrites jazzyPosition from the pager's current item at that
            // moment, so a portrait value exists even without a swipe; with a current item of 3 it
            // becomes "image3".
            jazzyPosition = "image" + mJazzy.getCurrentItem();
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that was recorded for the position, rather than the passed object,
            // which may be a wrapped child.
            container.removeView(mJazzy.findViewFromObject(position));
        }
    }
}
