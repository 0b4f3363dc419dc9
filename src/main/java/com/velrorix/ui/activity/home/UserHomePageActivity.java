/*
 * Builds the profile page for one user, whose id arrives in the PERSON_ID extra, by POSTing uid
 * and personid to GetPersonInfo and parsing the reply with Gson into a HomeInfo.PersoninfoEntity.
 * onResAddData fills the header, the counters and the friend and master buttons, and the three
 * tabs (stories, self-stories, topics) share one list through showBelowButtons. onCreate must run
 * initTextList before setSelected(0), and initRes before ReqHomeInfo, because later steps read
 * lists and ids that earlier steps fill. Clicks do nothing until the response has been applied and
 * isDataOk is set. Friend deletion and master/apprentice requests run asynchronously, and their
 * callbacks update masterStatus and the button backgrounds in place.
 */
package com.velrorix.ui.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.basemng.ConversationManager;
import com.im.basemng.FriendGroupManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HomeInfo;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.HomeEntityManager;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.imservice.manager.http.YXMasterAndApprenticeListManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.activity.story.StoryDetailsActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.ui.adapter.HomePageAdapter;
import com.velrorix.ui.customview.CustomHeadImage;
import com.velrorix.ui.widget.MyListView;
import com.velrorix.utils.DialogHelper;
import com.velrorix.utils.HeadImgUtils;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomePageActivity extends TTBaseNewActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra key: openSelf writes the person id under it and initRes reads it back.
	 */
	private static final String PERSON_ID = "PERSON_ID";
	@InjectView(R.id.ll_home_top_bg)
	RelativeLayout llHomeTopBg;
	@InjectView(R.id.iv_home_back)
	ImageView ivHomeBack;
	@InjectView(R.id.tv_edit_des)
	TextView tvEditDes;
	@InjectView(R.id.ll_edit_story_btn)
	LinearLayout editStoryBtn;
	@InjectView(R.id.rel_home_bottom)
	RelativeLayout rel_bottom_homepage;

	@InjectView(R.id.iv_singwriter_user_home)
	ImageView iv_signWriter;

	@InjectView(R.id.tv_more)
	TextView tv_more;
	@InjectView(R.id.tv_home_delete_friend)
	TextView tvHomeDeleteFri;
	@InjectView(R.id.tv_home_add_friend)
	TextView tvHomeAddFriend;
	@InjectView(R.id.tv_home_chat)
	TextView tvHomeChat;
	@InjectView(R.id.tv_home_master)
	TextView tvHomeMaster;
	@InjectView(R.id.iv_home_head_img)
	CustomHeadImage ivHomeHeadImg;
	@InjectView(R.id.iv_sex_icon)
	ImageView ivSexIcon;
	@InjectView(R.id.tv_home_name)
	TextView tvHomeName;
	@InjectView(R.id.tv_collectnum_homepage)
	TextView tv_collectnum;
	@InjectView(R.id.tv_favornum_homepage)
	TextView tv_favormum;
	@InjectView(R.id.tv_familynum_homepage)
	TextView tv_familynum;
	@InjectView(R.id.rel_collect_homepage)
	RelativeLayout rel_collect;
	@InjectView(R.id.rel_family_homepage)
	RelativeLayout rel_family;
	@InjectView(R.id.rel_favor_homepage)
	RelativeLayout rel_favor;

	@InjectView(R.id.tv_story_num)
	TextView storyNum;
	@InjectView(R.id.tv_book_num)
	TextView bookNum;
	@InjectView(R.id.tv_topic_num)
	TextView topicNum;
	@InjectView(R.id.tv_word_num)
	TextView tvWordNum;
	@InjectView(R.id.tv_id)
	TextView tvId;
	@InjectView(R.id.tv_introduce)
	TextView tvIntroduce;
	@InjectView(R.id.ll_home_story)
	LinearLayout llHomeStory;
	@InjectView(R.id.ll_home_book)
	LinearLayout llHomeBook;
	@InjectView(R.id.ll_home_topic)
	LinearLayout llHomeTopic;
	@InjectView(R.id.homelist)
	MyListView homelist;

	@InjectView(R.id.tv_title_user_homepage)
	TextView tvTitle;

	@InjectView(R.id.tv_mstory)
	TextView tvMstory;
	@InjectView(R.id.tv_mbook)
	TextView tvMbook;
	@InjectView(R.id.tv_mtopic)
	TextView tvMtopic;

	@InjectView(R.id.tv_desc)
	TextView tvDes;
	@InjectView(R.id.tv_story_des)
	TextView tvStoryDes;

	/**
	 * Created in initRes over mystorys. showBelowButtons refills that same list object and then
	 * calls notifyDataSetChanged, so mystorys is never reassigned.
	 */
	private HomePageAdapter adapter;

	private HomeInfo.PersoninfoEntity personinfo;

	private String personid;

	/**
	 * Becomes true only at the end of onResAddData. Until then onClick ignores every click, the
	 * back button included.
	 */
	private boolean isDataOk = false;

	private String loginId;

	/**
	 * "0", "1" or "2", matching the javadoc above showMasterStatus. The server sets it first, and
	 * successful master requests then change it locally so the next click takes the matching
	 * action.
	 */
	private String masterStatus;

	/**
	 * Raw server flag: onResAddData treats "0" as not a friend and any other value as a friend.
	 */
	private String isFriend;

	private boolean isMyFridend;

	private String masterOrApprentice;

	private boolean isMine;

	/**
	 * Holds the entries of whichever tab is selected, and onItemClick indexes it by row position
	 * through the adapter.
	 */
	private List<HomeInfo.PersoninfoEntity.MyHomeEntity> mystorys = new ArrayList<HomeInfo.PersoninfoEntity.MyHomeEntity>();

	/**
	 * Parallel to list_num: index 0, 1 and 2 are the story, self-story and topic tabs, and
	 * setItemSelect relies on both lists having the same order and size.
	 */
	private List<TextView> list_title = new ArrayList<TextView>();

	private List<TextView> list_num = new ArrayList<TextView>();

	private Logger logger;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the application
	 * context.
	 */
	public static void openSelf(Context context, String personId) {
		Intent intent = new Intent(context, UserHomePageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PERSON_ID, personId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class's isNeedRestart() reports true, no layout, views, listeners or
		// request are set up.
		if (!super.isNeedRestart()) {
			logger = Logger.getLogger(UserHomePageActivity.class);
			setContentView(R.layout.activity_user_home_page);
			ButterKnife.inject(UserHomePageActivity.this);
			// initTextList must come before setSelected(0), which indexes list_title and list_num,
			// and initRes must come before ReqHomeInfo, which reads loginId and personid.
			initTextList();
			initRes();
			ReqHomeInfo();
			setSelected(0);
		}
	}

	/**
	 * currentSelected is also read by onItemClick, so the highlighted tab and the destination of a
	 * row tap always match.
	 */
	private void setSelected(int tag) {
		currentSelected = tag;
		setItemSelect(currentSelected);
	}

	private int currentSelected = 0;

	private void initTextList() {
		// Default labels for someone else's page; initRes overwrites them when the page is the
		// user's own.
		tvMstory.setText("TA的剧");
		tvMbook.setText("TA的自戏");
		tvMtopic.setText("TA的话题");
		list_title.add(tvMstory);
		list_title.add(tvMbook);
		list_title.add(tvMtopic);

		list_num.add(storyNum);
		list_num.add(bookNum);
		list_num.add(topicNum);

	}

	/**
	 * Clears all three highlights and then sets one. A position outside 0..2 throws
	 * IndexOutOfBoundsException.
	 */
	private void setItemSelect(int position) {
		for (int i = 0; i < list_title.size(); i++) {
			list_title.get(i).setSelected(false);
			list_num.get(i).setSelected(false);
		}

		list_title.get(position).setSelected(true);
		list_num.get(position).setSelected(true);

	}

	private void initRes() {

		// Sent as uid in every request here. ReqHomeInfo sends nothing when it is empty.
		loginId = LoginManager.getInstance().getLoginUid(this);

		// Without the extra only a toast is shown. The adapter and listeners stay unset and
		// personid stays null, so ReqHomeInfo skips the request.
		if (getIntent().getStringExtra(PERSON_ID) != null) {
			personid = getIntent().getStringExtra(PERSON_ID);
			// If loginId is null, equals returns false and the page is treated as someone else's.
			isMine = personid.equals(loginId);

			// On the user's own page the bottom action bar and the more/report button are hidden,
			// and the tab labels switch to the own-page wording.
			if (isMine) {
				rel_bottom_homepage.setVisibility(View.GONE);
				tvMstory.setText("我的剧");
				tvMbook.setText("我的自戏");
				tvMtopic.setText("我的话题");
				tvTitle.setText("我的主页");
				tv_more.setVisibility(View.GONE);
			}
			adapter = new HomePageAdapter(this, mystorys);
			homelist.setAdapter(adapter);
			homelist.setSelected(false);
			homelist.setFocusable(false);
			homelist.setClickable(false);
			homelist.setHeaderDividersEnabled(false);

			// All these views route to onClick below, which switches on the view id.
			ivHomeBack.setOnClickListener(UserHomePageActivity.this);
			tvHomeAddFriend.setOnClickListener(UserHomePageActivity.this);
			tvHomeDeleteFri.setOnClickListener(UserHomePageActivity.this);
			llHomeBook.setOnClickListener(UserHomePageActivity.this);
			llHomeStory.setOnClickListener(UserHomePageActivity.this);
			llHomeTopic.setOnClickListener(UserHomePageActivity.this);
			tvHomeChat.setOnClickListener(UserHomePageActivity.this);
			tvHomeMaster.setOnClickListener(UserHomePageActivity.this);
			tv_more.setOnClickListener(UserHomePageActivity.this);

			homelist.setOnItemClickListener(UserHomePageActivity.this);

			rel_family.setOnClickListener(this);
			rel_collect.setOnClickListener(this);
			rel_favor.setOnClickListener(this);
		} else {
			Toast.makeText(getApplicationContext(), "获取用户信息失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void ReqHomeInfo() {

		// Both ids must be non-empty. Otherwise no request is made and the page stays unfilled
		// with isDataOk false.
		if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(personid)) {
			OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
			params.addParams("uid", loginId);
			params.addParams("personid", personid);
			OkHttpClientManager.postAsy("http://203.0.113.1:10001/GetPersonInfo",
					params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// "1" means success. Any other value shows the server's describe
								// text, and any exception, such as a missing key or bad JSON, is
								// only logged.
								if (jsonObject.getString("result").equals("1")) {
									// The raw string is parsed again with Gson; the JSONObject
									// here is only used to check result and describe.
									onReceiveHomeInfoResponse(response);
								} else {
									T.show(getApplicationContext(), jsonObject.getString("describe"), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								logger.e(e.toString());
							}
						}

						@Override
						public void onError(Request request, Exception e) {
							T.show(getApplicationContext(), R.string.network_err, Toast.LENGTH_LONG);
						}
					});
		}
	}


	private void onReceiveHomeInfoResponse(String result) {

		// Gson maps the whole reply onto HomeInfo, and result is checked again before personinfo
		// is used.
		HomeInfo homeinfo = new Gson().fromJson(result, HomeInfo.class);
		if (homeinfo.getResult().equals("1")) {
			personinfo = homeinfo.getPersoninfo();
			// Passes the parsed profile to HomeEntityManager's shared instance before the nickname
			// may be changed below.
			HomeEntityManager.getInstance().setOtherPersoninfo(personinfo);
            String remarkName = null;
            // A local remark name, when one is non-empty, replaces the server nickname in the
            // entity. The header, the chat title and the deletion toast then all show the remark
            // name.
            if(personinfo!=null &&personinfo.getId()!=null){
                remarkName = RemarkNameManager.getInstance().getNickNameByUserId(personinfo.getId());
            }

			if(remarkName != null && !remarkName.equals("") ){
				personinfo.setNickname(remarkName);
			}
			onResAddData(personinfo);
		}

        // Runs even when result is not "1". loginId is non-null here because ReqHomeInfo only
        // sends when it is non-empty.
        if (loginId.equals(personid) && tvHomeAddFriend != null) {
            tvHomeAddFriend.setVisibility(View.GONE);
        }

	}

	private void onResAddData(HomeInfo.PersoninfoEntity personinfo) {

		// ButterKnife.reset in onDestroy clears the injected views, so a reply arriving after
		// destroy skips all view updates here.
		if (personinfo != null && tvId != null) {
			tvId.setText("语戏号: " + personinfo.getId());
            tvWordNum.setText(personinfo.getWordcount() + "字");
            tvHomeName.setText(personinfo.getNickname());
            isFriend = personinfo.getIsfriend();

            // Any value other than "0" counts as a friend here, while showButtonStatus below tests
            // for "1" and may change the same buttons again.
            if (isFriend.equals("0")) {
                isMyFridend = false;
                tv_more.setText("举报");
                tvHomeDeleteFri.setVisibility(View.GONE);
                tvHomeAddFriend.setVisibility(View.VISIBLE);
                tvHomeChat.setVisibility(View.GONE);

            } else {
                isMyFridend = true;
                tv_more.setText("更多");
                tvHomeAddFriend.setVisibility(View.GONE);
                tvHomeChat.setVisibility(View.VISIBLE);
				tvHomeDeleteFri.setVisibility(View.VISIBLE);
			}

			// Only gender 1 gets the blue theme; any other value, including 0, gets the pink one.
			if (personinfo.getGender() == 1) {
				ivSexIcon.setImageResource(R.drawable.home_man_icon);
				llHomeTopBg.setBackgroundResource(R.drawable.bg_info_blue);
				tvHomeChat
						.setBackgroundResource(R.drawable.iv_btn_send_man_userhome);
			} else {
				ivSexIcon.setImageResource(R.drawable.home_woman_icon);
				llHomeTopBg.setBackgroundResource(R.drawable.bg_info_pink);
				tvHomeChat
						.setBackgroundResource(R.drawable.iv_btn_send_woman_userhome);
			}
            // With an empty portrait the badge keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(personinfo.getPortrait())) {
                String decor = HeadImgUtils.checkIconDecor(personinfo.getPortrait());
                // Takes the first character of the decor as a digit. For example, decor "3x" gives
                // 3 and an empty decor gives 0; a non-digit first character gives some other int
                // that matches neither case.
                int type = TextUtils.isEmpty(decor) ? 0 : decor.charAt(0) - '0';
                // decor types 1 and 3 show the signed-writer badge
                if (type == 1 || type == 3) {
                    iv_signWriter.setVisibility(View.VISIBLE);
                } else {
                    iv_signWriter.setVisibility(View.GONE);
                }
            }

            String intro = personinfo.getIntro();

            if (TextUtils.isEmpty(intro)) {
                tvIntroduce.setText("暂无简介");
            } else {
                tvIntroduce.setText(personinfo.getIntro());
            }

            // Each counter is the size of its list. A null list leaves the counter text from the
            // layout unchanged.
            if (personinfo.getMyfavor() != null) {
                tv_favormum.setText("" + personinfo.getMyfavor().size());
            }

            if (personinfo.getMystorys() != null) {
                storyNum.setText("" + personinfo.getMystorys().size());
            }

            if (personinfo.getMyselfstorys() != null) {
                bookNum.setText("" + personinfo.getMyselfstorys().size());
            }

            if (personinfo.getMytopics() != null) {
                topicNum.setText("" + personinfo.getMytopics().size());
            }

            if (personinfo.getMyfamily() != null) {
                tv_familynum.setText("" + personinfo.getMyfamily().size());
            }
            if (personinfo.getMycollects() != null) {
                tv_collectnum.setText("" + personinfo.getMycollects().size());
            }
            // Each loaded reply resets to the story tab and fills the shared list with the
            // stories.
            showBelowButtons(0);
            ivHomeHeadImg.loadImage(personinfo.getPortrait());
            // Set only after every view above has been filled, so onClick can rely on personinfo
            // being non-null.
            isDataOk = true;
            masterStatus = personinfo.getAddMasterStatus();
            masterOrApprentice = personinfo.getMasterOrApprentice();
            // showButtonStatus can override the chat and delete visibility set above, depending on
            // the master status.
            showButtonStatus(personinfo.getIsfriend().equals("1"), masterStatus);

        }


    }



    @Override
    public void onDestroy() {
        // Clears the injected views before the base teardown, which is why async callbacks
        // null-check tvId and tvHomeAddFriend.
        ButterKnife.reset(UserHomePageActivity.this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click, back included, is ignored until onResAddData has run.
        if (isDataOk) {
            switch (v.getId()) {

                case R.id.iv_home_back:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.tv_more: {
                    // Friends get the friend settings screen and everyone else gets the report
                    // screen, matching the "更多"/"举报" label set in onResAddData.
                    if (isMyFridend) {
                        IMUIHelper.openFriendSettingActivity(this, personid);
                    } else {
                        IMUIHelper.openReportPersonActivity(this, personid);
                    }
                }
                break;
                case R.id.tv_home_delete_friend:
                    showDeleteFriAlert();
                    break;
                case R.id.tv_home_chat:
                    // The conversation title uses personinfo's nickname, which may already be the
                    // local remark name.
                    ActLauncher.openChatActivity(this, YxConversation.obtain(
                            Conversation.ConversationType.PRIVATE, personid, personinfo.getNickname()));
                    break;
                case R.id.tv_home_add_friend:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_add_1");
                    // The dialog only opens for non-friends. Integer.valueOf throws
                    // NumberFormatException if personid is not numeric.
                    if (isFriend.equals("0")) {
                        DialogHelper.showAddFriendDialog(
                                UserHomePageActivity.this,
                                Integer.valueOf(personid),
                                new DialogHelper.DialogListener() {
                            @Override
                            public void addNewItem(String dialogContent) {
                                UMUtils.markClickEvent(UserHomePageActivity.this,
                                        "9_add_2");
                            }
                        });
                    }
                    break;
                case R.id.tv_home_master:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_study");
                    // "0" sends an apply request at once, while "1" and "2" ask for confirmation
                    // first. An empty or other value does nothing.
                    if (!TextUtils.isEmpty(masterStatus)) {
                        if (masterStatus.equals("0")) {// 拜师
                            requestMasterAddOrCancel();
                        } else if (masterStatus.equals("1")) {// 取消拜师
                            showCacnelMasterApplyDialog();
                        } else if (masterStatus.equals("2")) {// 解除师徒关系
                            showDismissMasterRelationDialog();
                        }
                    }
                    break;
                case R.id.rel_family_homepage:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_famliy_1");
                    IMUIHelper.openHisFamilyEActivity(this, "0");
                    break;
                case R.id.rel_collect_homepage:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_save_1");
                    IMUIHelper.openFavorOrCollectActivity(this, "1", "0");
                    break;
                case R.id.rel_favor_homepage:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_like_1");
                    IMUIHelper.openFavorOrCollectActivity(this, "0", "0");
                    break;
                // The three tab clicks pass 0, 1 or 2 to showBelowButtons, which also updates
                // currentSelected.
                case R.id.ll_home_story:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_film_1");
                    showBelowButtons(0);
                    break;
                case R.id.ll_home_book:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_readme_1");
                    showBelowButtons(1);
                    break;
                case R.id.ll_home_topic:
                    UMUtils.markClickEvent(UserHomePageActivity.this, "9_topic_1");
                    showBelowButtons(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Here success is a result of "200", not "1" as in the other requests. A non-"200" reply or
     * unparsable JSON returns silently. On success the private conversation and the friend entry
     * are removed, a toast is shown and the page closes.
     */
    private void deleteFriend() {
        OkHttpClientManager.getAsyn(String.format("http://api.example/api/v3/user/friend/del?uid=%s&type=",
                personid) + "all", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!new JSONObject(response).getString("result").equals("200")) {
                        return;
                    }
                } catch (JSONException e) {
                    return;
                }
                ConversationManager.getInstance().removeConversation(YxConversation.obtain(
                        Conversation.ConversationType.PRIVATE, personid, ""));
                showToast("小主，" + personinfo.getNickname() + "已被打入冷宫");
                FriendGroupManager.getInstance().deleteFriend(personid);
                finish();
            }

            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), R.string.network_err, Toast.LENGTH_LONG);
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {

        // The row position indexes the adapter's list directly, and currentSelected decides which
        // screen the entry opens.
        HomeInfo.PersoninfoEntity.MyHomeEntity mh = adapter.getMystorys().get(
                position);
        String type = mh.getType();

        switch (currentSelected) {
            case 0:
                UMUtils.markClickEvent(UserHomePageActivity.this, "9_film_2");
                // Story-tab entries are routed by their type through the private
                // startActivity(String, String) below.
                startActivity(mh.getStoryid(), type);
                break;
            case 1:
                UMUtils.markClickEvent(UserHomePageActivity.this, "9_readme_2");
                ZiXiDetailsActivity.openSelf(this, mh.getStoryid(), personid);
                break;
            case 2:
                UMUtils.markClickEvent(UserHomePageActivity.this, "9_topic_2");
                SquareCommentActivity.openSelf(this, mh.getTitle(),
                        mh.getTopicid(),
                        SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC);
                // Called after the topic screen is opened, so SquareCommentManager reports false
                // for isStory.
                SquareCommentManager.getInstance().setIsStory(false);
                break;
            default:
                break;
		}

	}

	/**
	 * An overload, distinct from Activity.startActivity(Intent). An empty type or "0" opens story
	 * details, "1" opens the self-story screen with loginId, and any other type, for example "2",
	 * opens the topic comment page with an empty title.
	 */
	private void startActivity(String id, String type) {
		if (TextUtils.isEmpty(type)) {
			StoryDetailsActivity.openSelf(this, id);
		} else if (type.equals("1")) {
			// Passes loginId, whereas the self-story tab in onItemClick passes personid for the
			// same screen.
			ZiXiDetailsActivity.openSelf(this, id, loginId);
		} else if (type.equals("0")) {
			StoryDetailsActivity.openSelf(this, id);
		} else {
			SquareCommentActivity.openSelf(this, "", id,
					SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the positive button calls deleteFriend. The negative button has an empty listener, so
	 * it just closes the dialog.
	 */
	private void showDeleteFriAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除该好友吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFriend();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. For request code 57 the REMARK_NAME extra replaces both the
		// entity's nickname and the header text, so later toasts and chat titles use it too.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 57:
				final String remarkName = data.getStringExtra("REMARK_NAME");
				personinfo.setNickname(remarkName);
				tvHomeName.setText(remarkName);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Shows one tab. A non-empty list for that tab is copied into mystorys and shown. An empty or
	 * null list shows an empty-state message instead, plus a create link when the page is the
	 * user's own.
	 */
	private void showBelowButtons(int position) {

		setSelected(position);

		switch (position) {
		case 0:
			// For example, three stories give three rows and hide the empty state, while zero
			// stories or a null list fall through to the else branch.
			if (personinfo != null && personinfo.getMystorys() != null
					&& personinfo.getMystorys().size() > 0) {
				// Only this tab checks editStoryBtn for null before filling the list.
				if (editStoryBtn != null) {
					mystorys.clear();
					mystorys.addAll(personinfo.getMystorys());
					adapter.notifyDataSetChanged();

					editStoryBtn.setVisibility(View.GONE);
					tvStoryDes.setVisibility(View.GONE);
					homelist.setVisibility(View.VISIBLE);
				}

			} else {
				// On someone else's page only the message is shown; the create link and its
				// description stay hidden.
				if (!isMine) {
					editStoryBtn.setVisibility(View.VISIBLE);
					tvStoryDes.setVisibility(View.VISIBLE);
					tvEditDes.setVisibility(View.GONE);
					tvDes.setVisibility(View.GONE);
					tvStoryDes.setText("他还没有发布过剧");
					homelist.setVisibility(View.GONE);
				} else {

					editStoryBtn.setVisibility(View.VISIBLE);

					homelist.setVisibility(View.GONE);

					tvEditDes.setVisibility(View.VISIBLE);
					tvDes.setVisibility(View.VISIBLE);
					tvStoryDes.setVisibility(View.VISIBLE);
					tvStoryDes.setText("你还没有发布过剧");
					tvEditDes.setText("写剧本");

					// The listener is replaced on every call, so the link always opens the creator
					// for the tab that is currently shown.
					tvEditDes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IMUIHelper
									.openCreateStoryActivity_New(UserHomePageActivity.this);
						}
					});

				}
			}

			break;
		case 1:
			if (personinfo != null && personinfo.getMyselfstorys() != null
					&& personinfo.getMyselfstorys().size() > 0) {

				// Same refill pattern as tab 0: clear, copy, then notify so the adapter redraws
				// from the shared list.
				mystorys.clear();
				mystorys.addAll(personinfo.getMyselfstorys());
				adapter.notifyDataSetChanged();

				editStoryBtn.setVisibility(View.GONE);
				tvStoryDes.setVisibility(View.GONE);
				homelist.setVisibility(View.VISIBLE);

			} else {

				if (!isMine) {
					editStoryBtn.setVisibility(View.VISIBLE);
					tvStoryDes.setVisibility(View.VISIBLE);
					tvEditDes.setVisibility(View.GONE);
					tvDes.setVisibility(View.GONE);
					tvStoryDes.setText("他还没有发布过故事");
					homelist.setVisibility(View.GONE);
				} else {

					editStoryBtn.setVisibility(View.VISIBLE);

					homelist.setVisibility(View.GONE);

					tvEditDes.setVisibility(View.VISIBLE);
					tvDes.setVisibility(View.VISIBLE);
					tvStoryDes.setVisibility(View.VISIBLE);
					tvStoryDes.setText("你还没有发布故事");
					tvEditDes.setText("写故事");
					tvEditDes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IMUIHelper
									.openCreateZiXiActivity(UserHomePageActivity.this);
						}
					});
				}
			}

			break;
		case 2:
			if (personinfo != null && personinfo.getMytopics() != null
					&& personinfo.getMytopics().size() > 0) {

				// Topic entries go into the same list as stories. onItemClick reads getTitle and
				// getTopicid from them when currentSelected is 2.
				mystorys.clear();
				mystorys.addAll(personinfo.getMytopics());
				adapter.notifyDataSetChanged();

				editStoryBtn.setVisibility(View.GONE);
				homelist.setVisibility(View.VISIBLE);
				tvStoryDes.setVisibility(View.GONE);
			} else {
				// Unlike the other tabs, the own-page message here speaks of taking part in a
				// topic rather than posting one.
				if (!isMine) {
					editStoryBtn.setVisibility(View.VISIBLE);
					homelist.setVisibility(View.GONE);
					tvStoryDes.setVisibility(View.VISIBLE);
					tvEditDes.setVisibility(View.GONE);
					tvDes.setVisibility(View.GONE);
					tvStoryDes.setText("他还没有发布过话题");
				} else {

					editStoryBtn.setVisibility(View.VISIBLE);

					homelist.setVisibility(View.GONE);

					tvEditDes.setVisibility(View.VISIBLE);
					tvDes.setVisibility(View.VISIBLE);
					tvStoryDes.setVisibility(View.VISIBLE);
					tvStoryDes.setText("你还没有参与话题");
					tvEditDes.setText("写话题");

					tvEditDes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							IMUIHelper.openTopicActivity(UserHomePageActivity.this);
						}
					});
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Non-friends get the add button and a 52dp left margin on the master button. Friends with
	 * status "2" lose the delete button, and the master and chat buttons get 52dp side margins.
	 * applyDimension converts dp to pixels: at density 2.0, 52dp becomes 104px.
	 */
	private void showButtonStatus(boolean isFriend, String masterStatus) {
		tvHomeMaster.setVisibility(View.VISIBLE);
		if (isFriend) {// 是好友
			if (!TextUtils.isEmpty(masterStatus) && masterStatus.equals("2")) {
				tvHomeDeleteFri.setVisibility(View.GONE);
				tvHomeChat.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvHomeMaster
						.getLayoutParams();
				layoutParams.setMargins((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 52, getResources()
								.getDisplayMetrics()), 0, 0, 0);
				tvHomeMaster.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tvHomeChat
						.getLayoutParams();
				layoutParams2.setMargins(0, 0, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
								getResources().getDisplayMetrics()), 0);
				tvHomeChat.setLayoutParams(layoutParams2);

			} else {
				tvHomeDeleteFri.setVisibility(View.VISIBLE);
				tvHomeChat.setVisibility(View.VISIBLE);
			}
			// Both branches end by setting the master button background from the current status.
			showMasterStatus(masterStatus);
		} else {// 非好友
			tvHomeAddFriend.setVisibility(View.VISIBLE);
			tvHomeDeleteFri.setVisibility(View.GONE);
			tvHomeChat.setVisibility(View.GONE);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvHomeMaster
					.getLayoutParams();
			layoutParams.setMargins((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 52, getResources()
							.getDisplayMetrics()), 0, 0, 0);
			tvHomeMaster.setLayoutParams(layoutParams);

			showMasterStatus(masterStatus);
		}
	}

	/**
	 * 0 未申请 1 申请未成功 2 申请成功
	 */

	private void showMasterStatus(String masterStatus) {
		// An empty or unknown status leaves the background unchanged. For "2", "master" selects
		// the master image, any other non-empty value the apprentice image, and an empty
		// masterOrApprentice leaves the background unchanged.
		if (!TextUtils.isEmpty(masterStatus)) {
			if (masterStatus.equals("0")) {// 拜师
				tvHomeMaster
						.setBackgroundResource(R.drawable.iv_apply_master_home_page);
			} else if (masterStatus.equals("1")) {// 取消拜师
				tvHomeMaster
						.setBackgroundResource(R.drawable.iv_applying_master_home_page);
			} else if (masterStatus.equals("2")) { // 解除师徒关系
				if (!TextUtils.isEmpty(masterOrApprentice)) {
					if (masterOrApprentice.equals("master")) {
						tvHomeMaster
								.setBackgroundResource(R.drawable.iv_master_home_page);
					} else {
						tvHomeMaster
								.setBackgroundResource(R.drawable.iv_apprentice_home_page);
					}
				}
			}
		}
	}

	/**
	 * The confirmation dialog only sends the delete request when the positive button is pressed.
	 */
	private void showDismissMasterRelationDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要解除师徒关系吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								requesetMasterDelete();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * On confirmation requestMasterAddOrCancel runs while masterStatus is still "1", so it picks
	 * the cancel URL.
	 */
	private void showCacnelMasterApplyDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要取消拜师请求吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								requestMasterAddOrCancel();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Picks the URL from masterStatus: "0" applies and "1" cancels. On success it switches
	 * masterStatus between "0" and "1" and swaps the background, so the next click does the
	 * opposite action.
	 */
	private void requestMasterAddOrCancel() {
		String url = null;

		if (!TextUtils.isEmpty(masterStatus)) {

			if (masterStatus.equals("0")) {// 拜师
				url = "http://203.0.113.1:10001/RequireAddMaster";
			} else if (masterStatus.equals("1")) {// 取消拜师
				url = "http://203.0.113.1:10001/CancelAddMaster";
			}
			// token写死
			OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
			params.addParams("uid", loginId);
			params.addParams("masterId", personid);
			params.addParams("token", "110");
			// The callback reads masterStatus when the reply arrives, not when the request was
			// sent.
			OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);

						// "1" is success. Otherwise the server's describe text is shown, and a
						// JSON failure is only printed.
						if (json.getString("result").equals("1")) {
							if (masterStatus.equals("0")) {// 拜师
								T.show(getApplicationContext(), "拜师成功",
										Toast.LENGTH_LONG);
								tvHomeMaster
										.setBackgroundResource(R.drawable.iv_applying_master_home_page);
								masterStatus = "1";
							} else if (masterStatus.equals("1")) {// 取消拜师
								T.show(getApplicationContext(), "取消拜师成功",
										Toast.LENGTH_LONG);
								tvHomeMaster
										.setBackgroundResource(R.drawable.iv_apply_master_home_page);
								masterStatus = "0";
							}

						} else {
							T.show(getApplicationContext(),
									json.getString("describe"),
									Toast.LENGTH_LONG);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Request request, Exception e) {
					T.show(getApplicationContext(), "网络异常,请稍后重试",
							Toast.LENGTH_LONG);
				}
			});
		}
	}

	/**
	 * Ends the relation in whichever direction it exists. On success the status goes back to "0",
	 * and personid is removed from both the apprentice and the master lists.
	 */
	private void requesetMasterDelete() {

		OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
		params.addParams("uid", loginId);
		params.addParams("peerId", personid);
		params.addParams("token", "110");
		OkHttpClientManager.postAsy("http://203.0.113.1:10001/DeleteMasterOrApprentice", params.getParams(),
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);

							if (json.getString("result").equals("1")) {

								T.show(getApplicationContext(), "解除师徒关系成功",
										Toast.LENGTH_LONG);
								tvHomeMaster.setBackgroundResource(R.drawable.iv_apply_master_home_page);
								masterStatus = "0";
								// Both types are removed because this screen does not know which
								// side the peer is on.
								YXMasterAndApprenticeListManager.getInstance().deleteMasterOrApprenticeByUid(
												personid, YXMasterAndApprenticeListManager.Type.APPRENTICE);
								YXMasterAndApprenticeListManager.getInstance().deleteMasterOrApprenticeByUid(
												personid, YXMasterAndApprenticeListManager.Type.MASTER);

							} else {
								T.show(getApplicationContext(),
										json.getString("describe"),
										Toast.LENGTH_LONG);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Request request, Exception e) {
						T.show(getApplicationContext(), "网络异常,请稍后重试",
								Toast.LENGTH_LONG);
					}
				});
	}
}
