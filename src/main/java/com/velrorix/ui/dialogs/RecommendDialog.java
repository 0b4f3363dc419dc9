/*
 * Invitation-sharing dialog for a story group. The static getShareData fetches share text
 * asynchronously and caches the raw response in SystemConfigSp. Each new dialog reads that cache
 * in its constructor and renders a title and intro lines through setDialogData. Call setShareData
 * before the share buttons are used, since it supplies the title, content, image, link and ids
 * they send.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ShareUtil;

import org.json.JSONObject;

public class RecommendDialog extends SimpleDialog implements View.OnClickListener {

    private String sTitle;
    private String sContent;
    private String sImgUrl;
    private String sUrl;
    private String sGroupid;
    private String sStoryid;

    private ShareUtil helper;
    /**
     * Default share text, replaced by the "invite_share" value whenever the cached config parses
     * that far.
     */
    private String shareSina = "#语C群宣# 欢迎加入《%s》剧组，剧情简介：%s。点击查看详情：这里是链接";

    public RecommendDialog(Activity act) {
        super(act, R.layout.layout_story_recommend);
        helper = new ShareUtil(act);

        String info = SystemConfigSp.instance().
                getStrConfig(SystemConfigSp.SysCfgDimension.DATA_SHARE);
        // Reads whatever getShareData last cached, so a fetch that finishes after this line only
        // affects dialogs built later.
        setDialogData(info);

        mDialog.findViewById(R.id.tv_recommend_friend).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_qq).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_zone).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_wb).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_recommend_wx).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recommend_friend:
                IMUIHelper.openInvitedGroupMembersActivity(mDialog.getContext(), sGroupid, sStoryid, "");
                break;
            case R.id.tv_recommend_qq:
                // The two shareQQorZone calls differ only in the boolean. After setShareData
                // receives "X", the title sent is "邀请你参加语C《X》剧组".
                helper.shareQQorZone(true, "邀请你参加语C" + sTitle + "剧组",
                        sContent, sImgUrl, sUrl);
                break;
            case R.id.tv_recommend_zone:
                helper.shareQQorZone(false, "邀请你参加语C" + sTitle + "剧组",
                        sContent, sImgUrl, sUrl);
                break;
            case R.id.tv_recommend_wb:
                helper.shareWeixin(true, "邀请你参加语C" + sTitle + "剧组",
                        sContent, sImgUrl, sUrl);
                break;
            case R.id.tv_recommend_wx:
                helper.shareWeixin(false, "邀请你参加语C" + sTitle + "剧组",
                        sContent, sImgUrl, sUrl);
                break;
            default:
                break;
        }
        // Every click dismisses the dialog after its action, including the close icon, which falls
        // to the default branch.
        mDialog.dismiss();
    }

    public void setShareData(String ShareTitleStr, String ShareContentStr,
                   String ShareImgUrl, String ShareUrlStr, String GroupId, String storyid) {
        // Wraps the title in 《》, so "X" is stored as "《X》". The story id is also pushed to the
        // share helper.
        sTitle = "《" + ShareTitleStr + "》";
        sContent = ShareContentStr;
        sImgUrl = ShareImgUrl;
        sUrl = ShareUrlStr;
        sGroupid = GroupId;
        sStoryid = storyid;
        helper.mCurentStoryId = storyid;
    }

    /**
     * Expects JSON shaped {"result":{"invite_share","invite_title","invite_intro"}}. An empty or
     * null string changes nothing and leaves the layout's own text. Parse errors are swallowed,
     * but fields read before the failure keep their new values: if invite_title is missing,
     * shareSina is still updated while the title stays blank.
     */
    public void setDialogData(String data) {
        String sT = "";
        String sW = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                JSONObject jo = (JSONObject) json.get("result");
                shareSina = jo.getString("invite_share");
                sT = jo.getString("invite_title");
                sW = jo.getString("invite_intro");
            } catch (Exception e) {
            }

            TextView title = (TextView)mDialog.findViewById(R.id.tv_share_title);
            // Runs even after a failed parse, which clears the title to the empty string.
            title.setText(sT);

            if (!TextUtils.isEmpty(sW)) {
                TextView word0 = (TextView)mDialog.findViewById(R.id.tv_share_word0);
                TextView word1 = (TextView)mDialog.findViewById(R.id.tv_share_word1);
                TextView word2 = (TextView)mDialog.findViewById(R.id.tv_share_word2);
                // Up to three lines are shown and extra lines are dropped; for example, "a\nb"
                // fills two views and hides the third.
                String[] l = sW.split("\n");
                if (l.length > 2) {
                    word0.setText(l[0]);
                    word1.setText(l[1]);
                    word2.setText(l[2]);
                } else if (l.length == 2) {
                    word0.setText(l[0]);
                    word1.setText(l[1]);
                    word2.setVisibility(View.GONE);
                } else if (l.length == 1) {
                    word0.setText(l[0]);
                    word1.setVisibility(View.GONE);
                    word2.setVisibility(View.GONE);
                } else {//error
                    word0.setVisibility(View.GONE);
                    word1.setVisibility(View.GONE);
                    word2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fire-and-forget fetch. The raw response body is stored unparsed, and failures are ignored,
     * leaving any earlier cache in place.
     */
    public static void getShareData() {
        String url = "http://star.example/api/v2/share/text";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>()
        {
            @Override
            public void onResponse(String response) {
                SystemConfigSp.instance().
                        setStrConfig(SystemConfigSp.SysCfgDimension.DATA_SHARE, response);
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

}
