package com.im.wdread;

import com.im.entity.EnResultBase;
import com.im.entity.WdNovel;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The novel calls of FragmentWdAct and its fragments, as they send them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NovelApiTest {

    @Test
    public void aNovelSavedIsReadBackAndOnlyPublishedWithText() throws Exception {
        LocalBackend.start();
        Calls.login("写手");
        HashMap<String, String> novel = new HashMap<>();
        novel.put("name", "长夜");
        novel.put("surface_plot", "http://img.app.example/upload/cover.png");
        novel.put("category", "原创,悬疑");
        String id = Calls.put("http://api.example/api/v3/udon/novel/create", novel, WdNovel.class).getId();
        assertEquals(Arrays.asList("原创", "悬疑"),
                Calls.get("http://novel.example/api/v3/udon/novel/info?novelId=" + id, NovelResponse.class).info.category);

        HashMap<String, String> role = new HashMap<>();
        role.put("name", "侦探");
        role.put("novel_id", id);
        String roleId = Calls.put("http://app.example/api/v3/udon/role/create", role, WdNovel.class).getId();
        WdNovel again = Calls.put("http://app.example/api/v3/udon/role/create", role, WdNovel.class);
        assertEquals("该角色名已存在", again.getErrMsg());
        assertEquals("侦探", Calls.get("http://novel.example/api/v3/udon/role/list?novelId=" + id,
                WdRolesResult.class).getRoleMap().get(roleId));

        HashMap<String, String> apply = new HashMap<>();
        apply.put("novel_id", id);
        apply.put("info", "");
        String publish = "http://novel.example/api/v3/udon/novel/applyToUdon";
        assertFalse(Calls.put(publish, apply, EnResultBase.class).isResultOk());

        WdCreate text = new WdCreate();
        text.novel_id = id;
        text.list = new ArrayList<>();
        text.list.add(entity("0", "雨夜。"));
        text.list.add(entity(roleId, "凶手就在我们中间。"));
        assertTrue(Calls.put("http://novel.example/api/v3/udon/text/batchCreate", text, EnResultBase.class).isResultOk());
        WdTextResult read = Calls.get("http://novel.example/api/v3/udon/text/list?novelId=" + id, WdTextResult.class);
        assertEquals(2, read.list.size());
        assertEquals(roleId, read.list.get(1).role_id);
        assertEquals("凶手就在我们中间。", read.list.get(1).content);
        assertTrue(Calls.put(publish, apply, EnResultBase.class).isResultOk());

        // another user can't overwrite it
        Calls.login("路人");
        text.list.clear();
        assertFalse(Calls.put("http://novel.example/api/v3/udon/text/batchCreate", text, EnResultBase.class).isResultOk());
    }

    private static WdEntity entity(String role, String content) {
        WdEntity e = new WdEntity();
        e.role_id = role;
        e.content = content;
        return e;
    }
}
