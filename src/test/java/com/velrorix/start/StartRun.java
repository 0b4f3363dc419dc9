/*
 * Drives the whole app inside one Robolectric test method: it calls LocalBackend.start(), sets up
 * phone settings and grants every requested permission, launches the launcher activity, and then
 * feeds script lines to step(). Each step acts on the window that front() and find() pick.
 * settle() then keeps calling pump(), which hands newly started services and activities to
 * startService() and open() and turns finishing activities into close(); these keep stack,
 * resumed, startedBy and caller in step with each other. After every step, show() prints the
 * visible texts and writes a numbered PNG. The two nested shadows replace Camera.open and
 * MediaStore's getBitmap for the whole run.
 */
package com.velrorix.start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import backend.Backend;
import backend.Seed;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (./start): runs the app under Robolectric with the backend stand-in. It launches the manifest's
 * MAIN/LAUNCHER activity, follows every activity and service the app starts (a back stack, results delivered),
 * and takes steps from the file named by -Dsteps (one a line; the file is followed while "<file>.open" exists):
 * type <id> <text>, click <id>, item <list-id> <n>, swipe [<pager-id>], back, wait <ms>, launch (the app closed, its
 * icon tapped), notification (the latest one tapped), scan <text> (the camera shows the QR code of the text); an
 * <id> may be "name:n", the n-th view of that id shown on screen, and a view without that id is found by its
 * visible text, else by its class name. With
 * -Dseed=true the backend first gets the content of backend.Seed (every public static method there). After each
 * it prints the front screen's texts and saves target/screens/NN.png (with real pixels in Robolectric's native
 * graphics mode, which ./start sets through -Drobolectric.graphicsMode where the platform has it). Not a test of
 * the suite: surefire runs it only when named (-Dtest=StartRun).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartRun.PhoneCamera.class, StartRun.Gallery.class})
public class StartRun {
    // The one application of the run; every package, resource, settings and shadow lookup below
    // goes through it.
    private final Application app = RuntimeEnvironment.getApplication();
    // Open activities from bottom to top, so the last element is top(). Their controllers are kept
    // so the lifecycle can be driven by hand: pause, stop, restart, resume and destroy.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** the activity in front, resumed (null once it finished and none came back) */
    private ActivityController<? extends Activity> resumed;
    /** how each open activity was started, for its result: the request intent and code */
    private final Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();
    /** the activity each open activity was started from, which gets its result */
    private final Map<Activity, Activity> caller = new HashMap<>();
    // One controller per service class. A second start of the same class reuses it and only gets
    // another onStartCommand, with no second onCreate.
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    // Numbers the screenshots from 00.png upward; because of %02d, the hundred-and-first shot is
    // named 100.png.
    private int shots;
    // The start id passed to each startCommand; it is pre-incremented, so the first start gets 1.
    private int startIds;
    // How many toasts have already been printed, so that show() prints a toast only when the shown
    // count has grown past it.
    private int toasts;
    // Notifications already printed by show(); set membership decides whether one counts as new.
    private final Set<Notification> notified = new HashSet<>();
    // Surface views whose holder callbacks have already had surfaceCreated, so repeated scans
    // never announce the same surface twice.
    private final Set<SurfaceView> surfaces = new HashSet<>();
    /** the launcher's intent, as the home screen's icon sends it */
    private Intent launch;

    // Reads the step file byte by byte and decodes each line as UTF-8 only when it is complete, so
    // multi-byte characters are never split. At end of file it sleeps 100 ms and reads again while
    // "<steps>.open" exists, so lines appended later are still run. Once that marker is gone and
    // nothing remains, the last line runs even without a newline, and the run ends.
    @Test
    public void run() throws Exception {
        // Started before anything else, because settle() waits on Backend.idleMillis() as early as
        // the first launch.
        LocalBackend.start();
        // the app's own services are bound as Android binds them: made, and their onBind handed on
        System.setProperty("robolectric.bindRealServices", "true");
        // a phone (with its Android id and screen brightness) with its storage mounted, whose user allows what the app asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7d3f5a90c2e41b68");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // Every permission the manifest requests is granted before launch, so the app's permission
        // checks pass without any dialog.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Boolean.getBoolean is true only when the system property "seed" equals "true", ignoring
        // case; any other value skips seeding.
        if (Boolean.getBoolean("seed")) {
            seed();
        }
        // setPackage limits the lookup to this app's own activities, ignoring any other launcher
        // entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // If the manifest has several launcher activities, the first one the package manager
        // returns is used.
        ActivityInfo launcher = found.get(0).activityInfo;
        // Kept for the "launch" step. NEW_TASK is set here so that, once that step adds
        // CLEAR_TASK, open() sees both flags and empties the stack.
        launch = new Intent(main).setClassName(launcher.packageName, launcher.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A copy is passed so later flag changes never touch launch. The by argument is null
        // because the launcher is not started for a result.
        open(new Intent(launch), null);
        settle();
        show("start");
        // Without -Dsteps the run ends after the first screen has been printed and saved.
        String steps = System.getProperty("steps");
        if (steps == null || steps.isEmpty()) {
            return;
        }
        File file = new File(steps);
        File open = new File(steps + ".open");
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (true) {
                int ch = in.read();
                if (ch == -1) {
                    // At -1 the read position stays at the end, so after the sleep, read() returns
                    // any bytes appended to the file since.
                    if (!open.exists() && in.available() == 0) {
                        step(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
                        return;
                    }
                    Thread.sleep(100);
                } else if (ch == '\n') {
                    step(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
                    line.reset();
                } else {
                    line.write(ch);
                }
            }
        }
    }

    /** Runs every public static method of backend.Seed (by name), each putting in one kind of content. */
    private static void seed() throws Exception {
        List<Method> kinds = new ArrayList<>();
        for (Method m : Seed.class.getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == 0) {
                kinds.add(m);
            }
        }
        kinds.sort(Comparator.comparing(Method::getName));
        for (Method m : kinds) {
            System.out.println("-- seed " + m.getName());
            m.invoke(null);
        }
    }

    // Splits the line into at most three words, so the text of "type" and "scan" keeps its inner
    // spaces: "type name Ann Lee" gives ["type", "name", "Ann Lee"]. Blank lines and lines
    // starting with "#" return before settle() and show(), so they produce no screenshot. Every
    // other line, including an unknown one, is followed by settle() and show().
    private void step(String step) throws Exception {
        if (step.isEmpty() || step.startsWith("#")) {
            return;
        }
        String[] w = step.split("\\s+", 3);
        // The front window is taken once, before acting; a dialog opened by this step is only seen
        // by the next step.
        View root = front();
        switch (w[0]) {
            case "type": {
                View v = find(root, w[1]);
                // An id on a container, such as a text input layout, is resolved to the first
                // EditText inside it.
                if (v instanceof ViewGroup) {
                    v = editIn((ViewGroup) v);
                }
                // A null result from find() also lands in the else branch and is printed as "not a
                // text view: null".
                if (v instanceof TextView) {
                    ((TextView) v).setText(w.length > 2 ? w[2] : "");
                } else {
                    System.out.println("!! " + w[1] + " is not a text view: " + v);
                }
                break;
            }
            case "click": {
                View v = find(root, w[1]);
                // Hidden views are not tapped, while find() may still return a hidden view for n
                // == 0.
                if (v != null && v.isShown()) {
                    // a tap goes to the view, or else to the nearest one around it that takes taps
                    while (!v.isClickable() && v.getParent() instanceof View) {
                        v = (View) v.getParent();
                    }
                    v.performClick();
                } else {
                    System.out.println("!! no visible view " + w[1]);
                }
                break;
            }
            case "item":
                // w[2] must be present and numeric; otherwise parsing or indexing throws and the
                // run ends.
                item(find(root, w[1]), Integer.parseInt(w[2]));
                break;
            case "swipe": {
                // as a finger's swipe from right to left: the pager goes to its next page
                View pager = first(w.length > 1 ? find(root, w[1]) : root, ViewPager.class);
                if (pager != null) {
                    ((ViewPager) pager).setCurrentItem(((ViewPager) pager).getCurrentItem() + 1, true);
                    // Runs 600 ms of main-looper time, so the work the smooth scroll posts has run
                    // before settle().
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                } else {
                    System.out.println("!! no pager shown");
                }
                break;
            }
            case "notification": {
                Notification latest = null;
                for (Notification n : notifications()) {
                    // Picks the notification with the greatest when; with >=, a tie goes to the
                    // one listed later.
                    latest = latest == null || n.when >= latest.when ? n : latest;
                }
                if (latest != null && latest.contentIntent != null) {
                    latest.contentIntent.send();
                } else {
                    System.out.println("!! no notification to tap");
                }
                break;
            }
            case "scan":
                // substring(5) drops "scan " but keeps the text's own spacing, which the split
                // would otherwise lose; "scan a  b" scans "a  b".
                scan(root, w.length > 1 ? step.substring(5).trim() : "");
                break;
            case "back":
                back();
                break;
            case "launch":
                // With CLEAR_TASK added to launch's NEW_TASK, open() closes every activity without
                // resuming any, then builds a fresh launcher activity.
                open(new Intent(launch).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK), null);
                break;
            case "wait":
                // Runs main-looper tasks that fall due within that many milliseconds of looper
                // time, such as delayed posts and timers.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
                break;
            default:
                System.out.println("!! unknown step: " + step);
        }
        settle();
        show(step);
    }

    // n is an adapter position. An AdapterView first tries the on-screen row at n minus the first
    // visible position; if that row is off screen, the adapter builds a detached row for it. The
    // tap goes to the row's own click listener if it has one; otherwise to an inner clickable view
    // when the list has no item listener; otherwise to performItemClick with the adapter's item
    // id.
    private void item(View v, int n) {
        View list = first(v, AdapterView.class, RecyclerView.class);
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            View child = a.getChildAt(n - a.getFirstVisiblePosition());
            if (child == null) {
                child = a.getAdapter().getView(n, null, a);
            }
            View inner = child instanceof ViewGroup ? clickableIn((ViewGroup) child) : null;
            if (child.hasOnClickListeners()) {
                child.performClick();
            } else if (a.getOnItemClickListener() == null && inner != null) {
                // a row whose own card takes the tap
                inner.performClick();
            } else {
                a.performItemClick(child, n, a.getAdapter().getItemId(n));
            }
        } else if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            // Scrolling only records the target position. Measuring and laying out at the current
            // size makes the list bind the row at n, so findViewHolderForAdapterPosition can find
            // it.
            r.scrollToPosition(n);
            r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
            r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(n);
            if (h != null) {
                h.itemView.performClick();
            } else {
                System.out.println("!! no item " + n);
            }
        } else {
            System.out.println("!! no list in " + v);
        }
    }

    // Depth-first search for the first descendant with a click listener, in child order. The group
    // passed in is not tested itself.
    private static View clickableIn(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            View e = c.hasOnClickListeners() ? c : c instanceof ViewGroup ? clickableIn((ViewGroup) c) : null;
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    // Depth-first search for the first EditText. A subtree without one returns its own group,
    // which is not an EditText, so the loop goes on. If there is no EditText at all, g itself is
    // returned, and step() then reports that it is not a text view.
    private static View editIn(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            View e = c instanceof ViewGroup ? editIn((ViewGroup) c) : c;
            if (e instanceof EditText) {
                return e;
            }
        }
        return g;
    }

    /** v, else the first view shown in it, of one of the types. */
    private static View first(View v, Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        // Descendants count only if shown, while v itself is accepted by type alone.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), types);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /**
     * The camera shows a frame holding the QR code of text. The preview surface of the front screen exists once
     * it is shown, as Android makes it; the camera is the one the app opened.
     */
    private void scan(View root, String text) throws Exception {
        List<View> views = new ArrayList<>();
        collect(root, v -> v instanceof SurfaceView, views);
        for (View v : views) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            if (surfaces.add((SurfaceView) v)) {
                // The callback list is copied because a callback may add or remove callbacks while
                // it runs.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        }
        Camera camera = PhoneCamera.opened;
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            System.out.println("!! no camera preview");
            return;
        }
        // NV21: the luminance plane (the code black on white), then the colour plane (grey)
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 takes 1.5 bytes per pixel: at 640x480 that is 460800 bytes, of which the first
        // 307200 are luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 in the colour plane is neutral chroma. The luminance bytes are all overwritten
        // below.
        java.util.Arrays.fill(frame, (byte) 0x80);
        // The code is drawn as a square of the shorter side in the top-left corner; the rest of
        // the luminance plane is white.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The phone's camera (a device: Robolectric's), the one opened last kept for the scan step. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Static and shared by every call: open() sets it, and scan() reads it.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to Robolectric's open and remembers the result, replacing the camera
            // opened before.
            return opened = ShadowCamera.open();
        }
    }

    /** MediaStore's getBitmap as the platform has it (Robolectric's gives a blank one): the picture's pixels. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Back goes to the front window: a dialog or popup is cancelled, else the activity handles it. */
    private void back() {
        View root = front();
        Activity top = top();
        // When the front window is the activity's own, onBackPressed runs, and any finish it
        // causes is then closed by pump(). Otherwise the back key's down and up events go to the
        // dialog or popup window.
        if (top != null && root == top.getWindow().getDecorView()) {
            top.onBackPressed();
        } else if (root != null) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    // ------------------------------------------------------------ activities and services

    private Activity top() {
        // Null when no activity is open, for example after the last one has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, ShadowActivity.IntentForResult by) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty() && by != null && Intent.ACTION_PICK.equals(intent.getAction())) {
                // the phone's gallery: the user picks a picture (a green square the start makes)
                File picture = new File("target/start-pick.png");
                // A 200x200 bitmap filled with one colour, written as a PNG so the app can read it
                // through its Uri.
                Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(0x4C, 0xAF, 0x50));
                try (OutputStream out = new FileOutputStream(picture)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("-> picked from the gallery: " + picture);
                // Nothing opens for the pick, so the result goes straight back to the current top
                // activity, which made the request.
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(picture.getAbsoluteFile())));
                return;
            }
            if (found.isEmpty() && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
                // the system's settings page: the user allows the app to draw over other apps, and comes back
                ShadowSettings.setCanDrawOverlays(true);
                System.out.println("-> the system's overlay settings: allowed");
                return;
            }
            if (found.isEmpty()) {
                System.out.println("-> outside the app: " + intent);
                return;
            }
            name = found.get(0).activityInfo.name;
        }
        // launchMode values from LAUNCH_SINGLE_TASK up, singleTask and singleInstance, keep one
        // instance. With the stack [Main, Detail, Edit] and a new start of a singleTask Main, Edit
        // and then Detail are finished and closed without resuming anything. Main then gets
        // onNewIntent, and because it was not in front it is restarted and resumed.
        int mode = app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0).launchMode;
        for (int i = 0; mode >= ActivityInfo.LAUNCH_SINGLE_TASK && i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(name)) {
                // its one instance comes to the front: those above it end, and it gets the new intent
                boolean front = resumed == stack.get(i);
                while (stack.size() > i + 1) {
                    top().finish();
                    close(stack.size() - 1, false);
                }
                resumed = stack.get(i);
                System.out.println("-> " + name + " (again)");
                resumed.newIntent(intent);
                if (!front) {
                    resumed.restart().resume();
                }
                return;
            }
        }
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Closes from the top down, with no resume in between, until the stack is empty.
        while ((intent.getFlags() & clearTask) == clearTask && !stack.isEmpty()) {
            stack.get(stack.size() - 1).get().finish();
            close(stack.size() - 1, false);
        }
        // The old front activity is paused before the new one is built and stopped only after
        // setup(), the order Android uses: pause the old, create, start and resume the new, then
        // stop the old.
        ActivityController<? extends Activity> below = resumed;
        if (below != null) {
            below.pause();
        }
        resumed = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        stack.add(resumed);
        // Only a start for a result records its request and caller, which close() later uses to
        // deliver the result.
        if (by != null) {
            startedBy.put(resumed.get(), by);
            if (below != null) {
                caller.put(resumed.get(), below.get());
            }
        }
        System.out.println("-> " + name);
        resumed.setup();
        if (below != null) {
            below.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            System.out.println("-> service " + cls.getName());
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
        }
        c.withIntent(intent).startCommand(0, ++startIds);
    }

    /** Runs what is due and follows what the app started or finished, until nothing more happens. */
    private void pump() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent s = shadowOf(app).getNextStartedService();
            if (s != null) {
                startService(s);
                changed = true;
            }
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode >= 0 ? next : null);
                changed = true;
            }
            // Walks from the top down, so removing index i never shifts an index still to be
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i, true);
                    changed = true;
                }
            }
        }
    }

    /**
     * Ends the i-th activity. If it was in front and resume is set, the one below gets its result (if it asked
     * for one) and comes to the front.
     */
    private void close(int i, boolean resume) {
        // The result goes to the caller directly when the closed activity was not in front and its
        // caller is still on the stack. When it was in front and resume is set, the new top gets
        // the result instead and is restarted and resumed before the closed one is stopped and
        // destroyed. With resume false, a front activity's result is not delivered.
        ActivityController<? extends Activity> c = stack.remove(i);
        Activity a = c.get();
        ShadowActivity.IntentForResult by = startedBy.remove(a);
        Activity from = caller.remove(a);
        if (by != null && from != null && c != resumed && stack.contains(controllerOf(from))) {
            shadowOf(from).receiveResult(by.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (c == resumed) {
            c.pause();
            resumed = null;
            if (resume && !stack.isEmpty()) {
                resumed = stack.get(stack.size() - 1);
                if (by != null) {
                    shadowOf(resumed.get()).receiveResult(by.intent, shadowOf(a).getResultCode(),
                            shadowOf(a).getResultIntent());
                }
                resumed.restart().resume();
            }
            c.stop();
        }
        c.destroy();
        System.out.println("<- " + a.getClass().getName() + (stack.isEmpty() ? " (the app is closed)" : ""));
    }

    // Null when a is no longer on the stack; stack.contains(null) is then false, so close() skips
    // the result.
    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** pump() until the server and the main looper have been idle for 400 ms (at most 10 s). */
    private void settle() throws Exception {
        // Eight quiet passes of about 50 ms each make roughly 400 ms of quiet. Any busy pass
        // resets the count to zero. After 10 s of wall time it returns even if work is still going
        // on, without reporting it.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            pump();
            quiet = Backend.idleMillis() > 400 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    // ------------------------------------------------------------ the screen

    /**
     * The front window: the last shown app window (a dialog or popup) added after the front activity's own,
     * else the activity's decor view.
     */
    private View front() {
        // Scans window roots from the newest down and stops at the activity's decor, so windows
        // added before it are ignored. It accepts types above TYPE_BASE_APPLICATION and below
        // FIRST_SYSTEM_WINDOW, which covers dialogs and popups, and only windows owned by the top
        // activity. With no activity, no decor matches, every root is scanned, and the only
        // windows accepted are those whose context is not an activity's.
        Activity top = top();
        View decor = top == null ? null : top.getWindow().getDecorView();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = WindowManagerGlobal.getInstance().getRootView(names[i]);
            if (v == decor) {
                break;
            }
            int type = v != null && v.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0;
            if (v != null && v.isShown() && type > WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW && owner(v.getContext()) == top) {
                return v;
            }
        }
        return decor;
    }

    /** The activity a window's context belongs to: a window of an activity behind the front one is hidden. */
    private Activity owner(Context context) {
        // Unwraps ContextWrapper layers down to an activity. A context that never reaches one
        // counts as belonging to the front activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : top();
    }

    /**
     * The view with the app's (else Android's) id of that name, else with that visible text, else of that class
     * (its simple name), in the front window, the activity or a window the app's services show: the first one
     * shown on screen (several views may share an id), or with "name:n" the n-th shown one (from 0).
     */
    private View find(View root, String idName) {
        // "save:1" asks for the second shown view with id save; a part after ":" that is not a
        // number makes parseInt throw.
        String[] w = idName.split(":");
        // The lookups are tried in priority order: app id, then Android id, then exact visible
        // text, then simple class name. Each one searches the given root, the activity's decor,
        // and then the overlay windows. A lookup that finds nothing shown falls back, for n == 0,
        // to the first match even if it is hidden.
        int n = w.length > 1 ? Integer.parseInt(w[1]) : 0;
        List<Predicate<View>> ways = new ArrayList<>();
        for (String pkg : new String[] {app.getPackageName(), "android"}) {
            // getIdentifier returns 0 when no id has that name in the package, and then no id
            // lookup is added for it.
            int id = app.getResources().getIdentifier(w[0], "id", pkg);
            if (id != 0) {
                ways.add(v -> v.getId() == id);
            }
        }
        ways.add(v -> v instanceof TextView && w[0].equals(((TextView) v).getText().toString()));
        ways.add(v -> v.getClass().getSimpleName().equals(w[0]));
        List<View> roots = new ArrayList<>();
        roots.add(root);
        roots.add(top() == null ? null : top().getWindow().getDecorView());
        roots.addAll(overlays());
        for (Predicate<View> way : ways) {
            for (View in : roots) {
                List<View> all = new ArrayList<>();
                collect(in, way, all);
                List<View> shown = new ArrayList<>();
                for (View v : all) {
                    // A view counts as shown only if it and its parents are visible and some part
                    // of it lies on screen.
                    if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                        shown.add(v);
                    }
                }
                if (n < shown.size()) {
                    return shown.get(n);
                }
                if (n == 0 && !all.isEmpty()) {
                    return all.get(0);
                }
            }
        }
        return null;
    }

    // Pre-order depth-first walk that collects every match in child order. A null root, such as a
    // missing decor, adds nothing.
    private static void collect(View v, Predicate<View> way, List<View> into) {
        if (v == null) {
            return;
        }
        if (way.test(v)) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), way, into);
            }
        }
    }

    /** The windows that the app's services show over the screen (the desktop pet). */
    private static List<View> overlays() {
        // Windows of type FIRST_SYSTEM_WINDOW or higher, such as application overlays, that are
        // currently shown, listed in the window manager's order.
        List<View> found = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = WindowManagerGlobal.getInstance().getRootView(name);
            if (v != null && v.isShown() && v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type
                    >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                found.add(v);
            }
        }
        return found;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private void show(String step) throws Exception {
        // Prints the step, the front activity's class, its texts, any dialog window, overlays, a
        // new toast and new notifications, then saves the picture. With no activity it prints only
        // the step and writes no PNG, so the shot count does not advance.
        System.out.println("== " + step);
        Activity top = top();
        if (top == null) {
            System.out.println("(no activity)");
            return;
        }
        System.out.println(top.getClass().getName());
        View root = front();
        View decor = top.getWindow().getDecorView();
        texts(decor, "  ");
        if (root != decor) {
            System.out.println(" window:");
            texts(root, "    ");
        }
        for (View overlay : overlays()) {
            System.out.println(" over the screen: " + overlay.getClass().getSimpleName());
            texts(overlay, "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            // Only the latest toast's text is printed, even if several were shown since the last
            // step.
            System.out.println(" toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : notifications()) {
            if (notified.add(n)) {
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
                System.out.println(" notification: " + (title == null && text == null ? "(no text)" : title + " / "
                        + text));
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d.png", shots++));
        // createBitmap rejects a zero width or height, so a decor that has not been laid out yet
        // still gets a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (root != decor) {
            canvas.save();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount 0.6 gives alpha 153, drawn as black over the activity before the
                // window is drawn.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // where the window manager puts it: by its gravity, else at its x and y
            int h = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int free = decor.getWidth() - root.getWidth(), freeDown = decor.getHeight() - root.getHeight();
            // With a decor 720 wide and a centred window 600 wide, free is 120 and the window
            // starts at x 60. RIGHT gravity measures lp.x from the right edge. Any other
            // horizontal gravity, including none, uses lp.x as the offset; the vertical case works
            // the same way with lp.y.
            canvas.translate(h == Gravity.CENTER_HORIZONTAL ? free / 2 : h == Gravity.RIGHT ? free - lp.x : lp.x,
                    v == Gravity.CENTER_VERTICAL ? freeDown / 2 : v == Gravity.BOTTOM ? freeDown - lp.y : lp.y);
            root.draw(canvas);
            canvas.restore();
        }
        for (View overlay : overlays()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
            canvas.save();
            // Overlays are drawn at their raw x and y; their gravity is not applied.
            canvas.translate(lp.x, lp.y);
            overlay.draw(canvas);
            canvas.restore();
        }
        try (OutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println(" screen: " + png.getPath());
    }

    /** Visible texts, and visible clickable views with an id, with their id names. */
    private void texts(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        // Only positive ids with a non-zero top byte are named, which excludes View.NO_ID and ids
        // made by View.generateViewId, which stay below 0x01000000.
        String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? name(v.getId()) : null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field shows its hint in parentheses, so empty inputs still appear in the
            // listing.
            if (t.length() == 0 && ((TextView) v).getHint() != null) {
                t = "(" + ((TextView) v).getHint() + ")";
            }
            // A text view with an id is listed even when empty, so it can still be addressed by
            // name.
            if (t.length() > 0 || id != null) {
                System.out.println(indent + (id == null ? "" : "[" + id + "] ") + t);
            }
        } else if (id != null && v.isClickable()) {
            System.out.println(indent + "[" + id + "] (" + v.getClass().getSimpleName() + ")");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private String name(int id) {
        try {
            // An id with no resource entry throws Resources.NotFoundException, which is a
            // RuntimeException. Null is returned instead, and texts() then prints no tag.
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
