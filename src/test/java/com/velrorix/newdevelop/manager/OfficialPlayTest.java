package com.velrorix.newdevelop.manager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultOfficialGroup;
import com.im.entity.EnResultOfficialPermission;
import com.velrorix.newdevelop.JsonBean.EnterOfficialPermissionJsonBean;
import com.velrorix.newdevelop.JsonBean.RandomPlayJsonBean;
import com.velrorix.newdevelop.JsonBean.SceneInfoJsonBean;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The official story calls of YXAuthPlayManager and the scene screens, as they send them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfficialPlayTest {
    private String storyId;
    private String[] groups;
    private String roleId;

    @Before
    public void seed() throws Exception {
        LocalBackend.start();
        Calls.login("管理员");
        JSONObject reply = new JSONObject(Calls.put("http://app.example/admin/official", JsonParser.parseString(
                "{title:'江湖',desc:'刀光剑影',roles:[{rolecareer:'剑客',gender:'男',roledesc:'快剑',"
                        + "plots:['为父报仇']}],scenes:[{scenename:'客栈',groupname:'一号客栈'},"
                        + "{scenename:'客栈',groupname:'二号客栈'}],plot:{plottile:'开篇',plotcontent:'风起'}}"),
                String.class));
        storyId = reply.getString("storyid");
        groups = new Gson().fromJson(reply.getJSONArray("groupids").toString(), String[].class);
        roleId = reply.getJSONArray("roleids").getString(0);
    }

    @Test
    public void aRoleTakenInAScenePassesTheChatGateAndShowsInTheScene() throws Exception {
        String uid = Calls.login("小白");
        EnResultOfficialGroup group = Calls.get("http://app.example/api/v3/official/chooseValidGroup?officialId="
                + storyId, EnResultOfficialGroup.class);
        assertEquals(groups[0], group.getGroup());
        EnResultOfficialPermission before = permission(groups[0]);
        assertTrue(before.canEnter());
        assertFalse(before.beMember());
        assertEquals("0", chatGate(groups[0]).getIscanenter());

        RandomPlayJsonBean plot = new Gson().fromJson(Calls.post("http://api.service.example:10001/RandomChangePlot",
                "uid", uid, "storyid", storyId, "token", "110", "roleid", roleId), RandomPlayJsonBean.class);
        assertEquals("为父报仇", plot.getRoleplot());
        HashMap<String, String> role = new HashMap<>();
        role.put("storyid", storyId);
        role.put("groupid", groups[0]);
        role.put("roleid", roleId);
        role.put("rolename", "云中客");
        role.put("roleplot", plot.getRoleplot());
        role.put("join", "1");
        assertTrue(Calls.put("http://star.service.example/api/v3/official/confirmRole", role, EnResultBase.class)
                .isResultOk());

        EnResultOfficialPermission after = permission(groups[0]);
        assertTrue(after.beMember());
        assertEquals("云中客", after.getRoleInfo().getRolename());
        assertEquals("剑客", after.getRoleInfo().getRolecareer());
        assertEquals("1", chatGate(groups[0]).getIscanenter());
        assertEquals("0", chatGate(groups[1]).getIscanenter());
        SceneInfoJsonBean scene = new Gson().fromJson(Calls.post("http://api.example:10001/SceneInfo",
                "uid", uid, "groupid", groups[0], "storyid", storyId, "token", "110"), SceneInfoJsonBean.class);
        assertEquals("一号客栈", scene.getGroupname());
        assertEquals("云中客", scene.getMemberslist().get(0).getRolename());

        // the next player is sent to the scene with fewer players
        Calls.login("小黑");
        assertEquals(groups[1], Calls.get("http://app.example/api/v3/official/chooseValidGroup?officialId="
                + storyId, EnResultOfficialGroup.class).getGroup());
    }

    @Test
    public void aSceneCanBeLeftTwiceADay() throws Exception {
        Calls.login("过客");
        HashMap<String, String> role = new HashMap<>();
        role.put("storyid", storyId);
        role.put("groupid", groups[0]);
        role.put("roleid", roleId);
        role.put("rolename", "过客");
        role.put("join", "1");
        String quit = "http://app.example/api/v3/official/quit?officialId=" + storyId + "&groupId=" + groups[0];
        for (int left = 1; left >= 0; left--) {
            Calls.put("http://star.service.example/api/v3/official/confirmRole", role, EnResultBase.class);
            assertEquals(left, exitable());
            assertTrue(Calls.get(quit, EnResultBase.class).isResultOk());
            assertFalse(permission(groups[0]).beMember());
        }
        Calls.put("http://star.service.example/api/v3/official/confirmRole", role, EnResultBase.class);
        assertEquals(-1, exitable());
        assertFalse(Calls.get(quit, EnResultBase.class).isResultOk());
        assertTrue(permission(groups[0]).beMember());
    }

    private EnResultOfficialPermission permission(String group) throws Exception {
        return Calls.get("http://app.example/api/v3/official/getEnterOfficialStoryPermission?officialId=" + storyId
                + "&groupId=" + group, EnResultOfficialPermission.class);
    }

    /** The RPC gate that the guide view and the banner ask before opening the chat page. */
    private EnterOfficialPermissionJsonBean chatGate(String group) throws Exception {
        return new Gson().fromJson(Calls.post("http://api.app.example:10001/getEnterOfficialStoryPermission",
                "storyid", storyId, "groupid", group), EnterOfficialPermissionJsonBean.class);
    }

    private int exitable() throws Exception {
        return new JSONObject(Calls.get("http://app.example/api/v2/official/" + storyId + "/quit", String.class))
                .getInt("result");
    }
}
