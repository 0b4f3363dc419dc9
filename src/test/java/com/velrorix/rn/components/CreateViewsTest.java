/*
 * Makes native views through their view managers with a ThemedReactContext wrapping the React
 * context of the create screen. `open` picks the play instance for mode 3 and the main instance
 * otherwise. `show` attaches each view under the activity's layout, and props go in through the
 * managers' setters. `sent` reads back every call recorded on the React context, and `pickPicture`
 * answers the gallery and crop requests a view starts. `open` must run before `show`,
 * `pickPicture` and `sent`, since they use its fields.
 */
package com.velrorix.rn.components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velrorix.R;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.rn.RnInstanceModel;
import com.velrorix.rn.RnMainActivity;
import com.velrorix.rn.layout.NewOperaLayout;
import com.velrorix.rn.layout.SelfOperaLayout;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The create screens (RnMainActivity) with their native views made and set as the React Native host does (no JS
 * runs); what the views send to JS is read back from the React context.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RnMainActivity create;
    /**
     * The React context of the instance the opened screen runs on; its recorded JS calls are what
     * `sent` reads.
     */
    private ReactApplicationContext js;
    private ThemedReactContext views;

    @Before
    public void login() throws Exception {
        LocalBackend.start();
        Calls.login("作者");
        // Storage is mounted by default so picked pictures can be kept and uploaded; one test
        // removes it to see the upload refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The create screen of mode as MainActivity's "+" menu opens it. */
    private void open(int mode) {
        Activity main = Robolectric.setupActivity(Activity.class);
        RnMainActivity.startRnActivity(main, mode);
        // The screen is built from the intent startRnActivity produced, so it carries the mode.
        create = Robolectric.buildActivity(RnMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RnInstanceModel model = RnInstanceModel.getRnInstanceManager(app);
        js = (ReactApplicationContext) (mode == 3 ? model.getPlayManager() : model.getMainManager())
                .getCurrentReactContext();
        // Views are made with this context so they belong to the opened screen and report to its
        // React context.
        views = new ThemedReactContext(js, create);
    }

    private void show(View view) {
        ((ViewGroup) ((ViewGroup) create.findViewById(android.R.id.content)).getChildAt(0)).addView(view);
    }

    /** A picture picked from the album and cropped, as the system's picker and the crop screen answer. */
    private void pickPicture() throws Exception {
        // Idled first so the picker request posted by the click has been started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        File picture = new File(app.getCacheDir(), "a.png");
        Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(picture));
        // The picker's answer is the URI of a 500x500 PNG written to the cache directory.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        RnCropActivity cropped = Robolectric.buildActivity(RnCropActivity.class, crop.intent).setup().get();
        // The crop screen's result code is passed back with no data, as the crop screen gives it.
        shadowOf(create).receiveResult(crop.intent, shadowOf(cropped).getResultCode(), null);
        // Idled so the work following the crop, such as the upload, is started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the views sent to JS so far. */
    private String sent() {
        StringBuilder all = new StringBuilder();
        // Each call is rendered with Arrays.deepToString, one per line, so tests can search the
        // whole log with contains.
        for (Object[] call : js.getJSCalls()) {
            all.append(Arrays.deepToString(call)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void aSelfStorysTextAndPictureGoToJs() throws Exception {
        open(3);
        YXCreatViewSelfStory manager = new YXCreatViewSelfStory();
        SelfOperaLayout self = manager.createViewInstance(views);
        show(self);
        WritableNativeMap story = new WritableNativeMap();
        story.putString("title", "");
        story.putString("content", "");
        WritableNativeMap values = new WritableNativeMap();
        values.putMap("selfStory", story);
        manager.setSrc(self, values);

        EditText title = (EditText) self.findViewById(R.id.et_self_title);
        // Focused first so the typing is as a user's, into the focused field.
        title.requestFocus();
        title.setText("雪夜");
        // Moves the looper clock on by 800 ms, because the title change reaches JS only after a
        // delay of at most that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The full log is the failure message, to show what was sent instead.
        assertTrue(sent(), sent().contains("topChange, {type=title, text=雪夜}"));

        self.findViewById(R.id.iv_self_pic).performClick();
        pickPicture();
        LocalBackend.waitFor(() -> sent().contains("{type=image, text=http://img.app.example/upload/"));
        // with no storage to keep a picture in, nothing is uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        self.findViewById(R.id.iv_self_pic).performClick();
        pickPicture();
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStorysSettingsTypeAndCoverGoToJsAndItsDetailOpensWhenCreated() throws Exception {
        open(1);
        YXCreatViewTheaterSetting manager = new YXCreatViewTheaterSetting();
        NewOperaLayout story = manager.createViewInstance(views);
        show(story);
        WritableNativeMap image = new WritableNativeMap();
        image.putString("imageUrl", "");
        WritableNativeArray group1 = new WritableNativeArray();
        // Three items, where the second is the type item checked below; each is editable with a
        // length limit of 20.
        for (String title : new String[]{"剧名", "类型", "皮表"}) {
            WritableNativeMap item = new WritableNativeMap();
            item.putString("title", title);
            item.putString("desc", "");
            item.putString("text", "");
            item.putInt("isCanEdit", 1);
            item.putInt("maxLength", 20);
            item.putInt("isShowMoreIcon", 1);
            group1.pushMap(item);
        }
        WritableNativeMap values = new WritableNativeMap();
        values.putMap("image", image);
        values.putArray("group1", group1);
        manager.setSrc(story, values);
        View type = story.findViewById(R.id.item_opera_type);
        assertEquals("类型", ((TextView) type.findViewById(R.id.tv_item_title)).getText().toString());
        manager.setAlert(story, "请填写剧名");
        assertEquals("请填写剧名", ((TextView) story.findViewById(R.id.tv_noti_msg)).getText().toString());

        WritableNativeArray types = new WritableNativeArray();
        types.pushString("古风");
        types.pushString("科幻");
        // Shows a dialog of the two choices, where tv_select_album picks the second, 科幻, which
        // fills the type item and is sent to JS.
        manager.setSelect(story, types);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("科幻", ((TextView) type.findViewById(R.id.ev_item_edit)).getText().toString());
        assertTrue(sent(), sent().contains("topSelect, {type=科幻}"));

        story.findViewById(R.id.iv_bg_photo).performClick();
        pickPicture();
        // The cover is uploaded and its URL is sent to JS under yx.imageUrl.
        LocalBackend.waitFor(() -> sent().contains("{yx={imageUrl=http://img.app.example/upload/"));

        // JS reports the story made: its detail page opens with the invitation, and this screen closes
        new YXRNCommponent(js).addEvent("pop_5001", "YES");
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(RnDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("RN_NEW_STORY", false));
        assertTrue(create.isFinishing());
    }

    @Test
    public void aStorysSettingsViewTakenOffTwiceAfterAnUnansweredPickDoesNotFail() {
        // Uses a plain host activity and a new React context, not the create screen.
        Activity host = Robolectric.setupActivity(Activity.class);
        NewOperaLayout story = new YXCreatViewTheaterSetting().createViewInstance(
                new ThemedReactContext(new ReactApplicationContext(app), host));
        ViewGroup parent = (ViewGroup) host.findViewById(android.R.id.content);
        parent.addView(story);
        // The click starts a pick that is never answered, and the view is then removed, added back
        // and removed again; the test passes if none of this throws.
        story.findViewById(R.id.iv_bg_photo).performClick();
        parent.removeView(story);
        parent.addView(story);
        parent.removeView(story);
    }
}
