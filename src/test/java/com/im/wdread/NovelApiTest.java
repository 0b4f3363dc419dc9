/*
 * Drives the novel-writing screen FragmentWdAct against LocalBackend by clicking the views a user
 * would and polling until network round trips land. The first test fills the form, picks a
 * category in PropsFragment, supplies a cover through the picker and crop results, adds a role,
 * saves a paragraph and checks it through the text and role list endpoints. It then opens the
 * reader and reopens the novel through a link. The second test makes a novel through the API, has
 * its save refused, and checks the screen after recreation.
 */
package com.im.wdread;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.activitys.FragmentWdAct;
import com.velrorix.R;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.LinkActivity;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A novel made in FragmentWdAct: its form, cover, category, a role and its text, saved, read and reopened. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test's novel is the backend's first, id 1
public class NovelApiTest {
    /**
     * act is reassigned whenever a new screen is built, so in() and started() work on the latest
     * one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentWdAct act;

    @Test
    public void aNovelIsWrittenAsARoleSavedAndReopened() throws Exception {
        // Each test starts the backend itself before any app call reaches it.
        LocalBackend.start();
        // Storage state and the write permission are set before the activity is built, so they
        // hold for the whole flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the categories offered are those the stories name
        StoryApi.newStory(Calls.login("写手"), "雾城", "", "悬疑,古风");
        act = Robolectric.buildActivity(FragmentWdAct.class, new Intent(app, FragmentWdAct.class)).setup().get();
        View form = in(NovelCreateFragment.class);
        // Tapping next on an empty form lists each of the four missing fields on its own line, in
        // a fixed order.
        form.findViewById(R.id.iv_wd_right).performClick();
        assertEquals("请选择小说图片\n请输入小说名\n请选择类别\n请选择类目", text(form, R.id.tv_noti_msg));
        // Advances the main looper two seconds so the notice's delayed tasks run before the form
        // is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ((TextView) form.findViewById(R.id.item_opera_name).findViewById(R.id.ev_item_edit)).setText("长夜");
        form.findViewById(R.id.item_opera_type).performClick();
        // The type is chosen from a dialog, and the option tapped is the one with id
        // tv_select_camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_camera).performClick();
        form.findViewById(R.id.item_opera_props).performClick();
        LocalBackend.waitFor(() -> in(PropsFragment.class) != null);
        ListView props = (ListView) in(PropsFragment.class).findViewById(R.id.lv_info_favor);
        // More than two rows means the categories of the story made above have loaded. Row 1's
        // first cell is tapped, and the check further down expects it to be 悬疑.
        LocalBackend.waitFor(() -> props.getAdapter().getCount() > 2);
        props.getAdapter().getView(1, null, props).findViewById(R.id.tv_row_0).performClick();
        // The fragment's right button confirms the choice, which then appears in the form's
        // category field.
        in(PropsFragment.class).findViewById(R.id.tv_fragment_right).performClick();
        LocalBackend.waitFor(() -> text(form.findViewById(R.id.item_opera_props), R.id.ev_item_edit).equals("悬疑"));

        // the cover: a picture picked, then cut by the app's crop screen and uploaded
        form.findViewById(R.id.rl_pic_bg).performClick();
        // A real 500 by 300 PNG is written to the cache so the crop screen has an image file to
        // open.
        File picture = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(act);
        // started() waits for the picker request that the cover click made. Answering it with the
        // file's Uri makes the screen start the crop screen next.
        shadow.receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = started();
        // The crop activity is actually run, and the result code it set is fed back to the screen
        // as Android would deliver it.
        RnCropActivity cropper = Robolectric.buildActivity(RnCropActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        // The upload bar turning INVISIBLE marks the end of the cover upload, and only then is
        // next tapped.
        LocalBackend.waitFor(() -> form.findViewById(R.id.pb_pic_upload).getVisibility() == View.INVISIBLE);
        form.findViewById(R.id.iv_wd_right).performClick();

        LocalBackend.waitFor(() -> in(NovelEditFragment.class) != null);
        in(NovelEditFragment.class).findViewById(R.id.iv_edit_roleadd).performClick();
        LocalBackend.waitFor(() -> in(NovelRoleFragment.class) != null);
        ((TextView) in(NovelRoleFragment.class).findViewById(R.id.et)).setText("侦探");
        in(NovelRoleFragment.class).findViewById(R.id.iv_wd_right).performClick();
        // The role fragment removes itself after saving; the edit view is looked up only once it
        // is gone.
        LocalBackend.waitFor(() -> in(NovelRoleFragment.class) == null);
        View edit = in(NovelEditFragment.class);
        ((TextView) edit.findViewById(R.id.et_edit_novel)).setText("凶手就在我们中间。");
        // The text is added first and then saved; the 保存成功 toast marks a finished save.
        edit.findViewById(R.id.tv_edit_add).performClick();
        edit.findViewById(R.id.tv_edit_save).performClick();
        LocalBackend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend is read directly. novelId 1 holds because this test runs first, and the
        // saved text's role_id must map to the new role's name through the role list.
        WdTextResult saved = Calls.get("http://novel.example/api/v3/udon/text/list?novelId=1", WdTextResult.class);
        assertEquals("凶手就在我们中间。", saved.list.get(0).content);
        assertEquals("侦探", Calls.get("http://novel.example/api/v3/udon/role/list?novelId=1", WdRolesResult.class)
                .getRoleMap().get(saved.list.get(0).role_id));
        edit.findViewById(R.id.tv_edit_read).performClick();
        LocalBackend.waitFor(() -> in(NovelReadFragment.class) != null);

        // the link that edits it again
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yuxi://wdEdit/1"))).setup();
        // Opening the link makes the link activity start FragmentWdAct for novel 1. That started
        // intent is built into a new screen, which replaces act.
        act = Robolectric.buildActivity(FragmentWdAct.class, shadowOf(app).getNextStartedActivity()).setup().get();
        formLoaded("长夜");
        // A form that edits an existing novel shows the edit title.
        assertEquals("修改基本信息", text(in(NovelCreateFragment.class), R.id.tv_wd_title));
    }

    @Test
    public void aSaveTheServerRefusesIsToldAndAfterARecreationBackLeaves() throws Exception {
        LocalBackend.start();
        Calls.login("写手");
        HashMap<String, String> novel = new HashMap<>();
        novel.put("name", "长夜");
        novel.put("surface_plot", "http://img.app.example/cover.png");
        novel.put("category", "古风,悬疑");
        // The id from the create call's JSON reply is passed in the Wd_Novel_Edit extra, so the
        // screen opens on this existing novel.
        String id = new JSONObject(Calls.put("http://novel.example/api/v3/udon/novel/create", novel, String.class))
                .getString("id");
        ActivityController<FragmentWdAct> screen = Robolectric.buildActivity(FragmentWdAct.class,
                new Intent(app, FragmentWdAct.class).putExtra("Wd_Novel_Edit", id)).setup();
        act = screen.get();
        formLoaded("长夜");
        in(NovelCreateFragment.class).findViewById(R.id.iv_wd_right).performClick();
        LocalBackend.waitFor(() -> in(NovelEditFragment.class) != null);

        // another account logs in meanwhile, so the server refuses the save
        Calls.login("路人");
        View edit = in(NovelEditFragment.class);
        ((TextView) edit.findViewById(R.id.et_edit_novel)).setText("灯灭了。");
        edit.findViewById(R.id.tv_edit_add).performClick();
        edit.findViewById(R.id.tv_edit_save).performClick();
        // The main looper is idled on each poll so that the posted failure toast actually gets
        // shown.
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "保存失败".equals(ShadowToast.getTextOfLatestToast());
        });

        // recreated, the screen shows its form again, and back leaves it
        screen.recreate();
        act = screen.get();
        // Idle so the recreated fragments attach before in() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("修改基本信息", text(in(NovelCreateFragment.class), R.id.tv_wd_title));
        // On the form, back finishes the whole activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /** Lets the form load the novel's info until it shows that name. */
    private void formLoaded(String name) throws Exception {
        // Idles 200 ms each round, because loading the form takes both network and main-looper
        // work.
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text(in(NovelCreateFragment.class).findViewById(R.id.item_opera_name), R.id.ev_item_edit).equals(name);
        });
    }

    /** The intent of the screen the activity started for a result. */
    private Intent started() throws Exception {
        AtomicReference<ShadowActivity.IntentForResult> next = new AtomicReference<>();
        // compareAndSet keeps the first non-null intent. Polls take the next started intent until
        // one appears, and a set value is never overwritten.
        LocalBackend.waitFor(() -> next.compareAndSet(null, shadowOf(act).getNextStartedActivityForResult())
                && next.get() != null);
        return next.get().intent;
    }

    /** The view of the fragment of that class shown in the activity, or null. */
    private View in(Class<? extends Fragment> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // Only added fragments count, so a fragment that was removed yields null.
            if (type.isInstance(f) && f.isAdded()) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        // The view must be a TextView or a subclass, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
