package com.jalberio.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The program's start under Robolectric, as Android starts it: the Application named in the manifest, then the
 * launcher activity, then each activity that one starts, until the program settles. Run it with
 * {@code mvn -B test -Dtest=ProgramStart}: it prints the visible texts of the first screen and writes
 * target/start.png. Tests use {@link #launch()} to reach the first screen the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** For each started activity that was asked for a result: the one that asked. */
    private static final Map<Activity, ActivityController<? extends Activity>> askers = new HashMap<>();
    /** The results each asking activity is handed before it resumes again. */
    private static final Map<Activity, List<Runnable>> results = new HashMap<>();

    /** Starts the launcher activity and follows the activities it starts; returns the one on top. */
    public static Activity launch() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the program with [first] (the launcher's intent, or a link that starts it) and follows it; returns the one on top. */
    public static Activity launch(Intent first) throws Exception {
        grantInstallTimePermissions();
        // each launch is a new process: the core is started again (statics outlive a test here)
        com.jalberio.im.component.application.WmApp.Companion.setDesoInitialized(false);
        // and the activities of the last one end, so their collectors of the core's events stop
        for (ActivityController<? extends Activity> c : started) {
            try {
                c.close(); // pause, stop and destroy, each step the activity has not yet taken
            } catch (RuntimeException ended) {
                // its teardown failed part way (a receiver of a past test is gone): the process ends anyway
            }
        }
        started.clear();
        askers.clear();
        results.clear();
        // what their teardown queued ends with that process: a post of a destroyed screen may fail here and stops nothing
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            try {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } catch (RuntimeException ended) {
                // as above
            }
        }
        return follow(start(first), 15_000);
    }

    /** Grants what a device grants at install: each permission the manifest asks for that the platform declares normal. */
    private static void grantInstallTimePermissions() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        List<String> asked = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String android = "http://schemas.android.com/apk/res/android";
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int event; (event = platform.next()) != XmlResourceParser.END_DOCUMENT; ) {
            if (event != XmlResourceParser.START_TAG || !"permission".equals(platform.getName())) continue;
            String name = platform.getAttributeValue(android, "name");
            int level = platform.getAttributeIntValue(android, "protectionLevel", PermissionInfo.PROTECTION_NORMAL);
            if (asked.contains(name) && (level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) shadowOf(app).grantPermissions(name);
        }
        platform.close();
    }

    /**
     * Builds and resumes the activity an intent names, as the host does: the one it covers is paused before and stopped
     * after (under a translucent one it stays paused); a clear-task start ends the task's activities and builds the
     * activity anew. Otherwise an open instance of that class is reused: a reorder-to-front start brings it to the top, a clear-top start ends the activities
     * above it (and it too, to be built again, unless single-top), as does a start of one the manifest declares
     * singleTask (which is kept); the reused one gets the intent in onNewIntent.
     * Started for a result by the one on top, the new activity's result goes to that one when it ends.
     */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        ActivityController<? extends Activity> top = started.isEmpty() ? null : started.get(started.size() - 1);
        ActivityController<? extends Activity> open = null;
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().getClass() == type && !c.get().isFinishing() && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) open = c;
        }
        ResolveInfo declared = ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(intent, 0);
        boolean singleTask = declared != null && declared.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean clearTop = singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean reuse = open != null && (singleTask || (flags & (clearTop ? Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0);
        if (open != null && clearTop) {
            for (ActivityController<? extends Activity> c : started.subList(started.indexOf(open) + (reuse ? 1 : 0), started.size())) c.get().finish();
        }
        for (ActivityController<? extends Activity> c : started) {
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) c.get().finish();
            if (stage(c) == Stage.RESUMED) c.pause();
        }
        ActivityController<? extends Activity> c;
        if (reuse) {
            started.remove(open); // it goes on top below
            c = open.newIntent(intent);
            if (stage(c) == Stage.STOPPED) c.restart();
            resume(c);
        } else {
            IntentForResult asked = top == null ? null : shadowOf(top.get()).peekNextStartedActivityForResult();
            c = Robolectric.buildActivity(type, intent);
            if (asked != null && asked.intent == intent && asked.requestCode >= 0) askers.put(c.get(), top);
            c.setup();
        }
        TypedArray theme = c.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        for (ActivityController<? extends Activity> under : started) {
            if (stage(under) == Stage.PAUSED && !theme.getBoolean(0, false)) under.stop();
        }
        theme.recycle();
        end(c); // the finished ones end once this one shows; this one, if it finished at once, on the next round
        started.add(c);
        return c.get();
    }

    /**
     * Ends each started activity that has called finish(), as the host does once the next one shows: pause, stop,
     * destroy; with none started over them, the one they uncover is restarted and resumed before they stop. The result
     * of one that was asked for it goes to the one that asked, before that one resumes.
     */
    public static void endFinished() {
        end(null);
    }

    private static void end(ActivityController<? extends Activity> shown) {
        List<ActivityController<? extends Activity>> ended = new ArrayList<>();
        for (ActivityController<? extends Activity> c : started) if (c.get().isFinishing()) ended.add(c);
        started.removeAll(ended);
        for (ActivityController<? extends Activity> c : ended) {
            if (stage(c) == Stage.RESUMED) c.pause();
            ActivityController<? extends Activity> asker = askers.remove(c.get());
            if (asker == null) continue;
            int code = shadowOf(c.get()).getResultCode();
            Intent data = shadowOf(c.get()).getResultIntent();
            results.computeIfAbsent(asker.get(), a -> new ArrayList<>())
                    .add(() -> shadowOf(asker.get()).receiveResult(c.getIntent(), code, data));
        }
        ActivityController<? extends Activity> top = started.isEmpty() ? null : started.get(started.size() - 1);
        if (shown == null && !ended.isEmpty() && top != null && stage(top) != Stage.RESUMED) {
            if (stage(top) == Stage.STOPPED) top.restart();
            resume(top);
        }
        for (ActivityController<? extends Activity> c : ended) c.close();
    }

    /** Resumes a started activity, handing it first the results that came for it. */
    private static void resume(ActivityController<? extends Activity> c) {
        List<Runnable> waiting = results.remove(c.get());
        if (waiting != null) for (Runnable result : waiting) result.run();
        c.resume().topActivityResumed(true);
    }

    private static Stage stage(ActivityController<? extends Activity> c) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get());
    }

    /** Runs the main looper, starting each activity the top one starts and ending each that finished, until nothing new is started. */
    public static Activity follow(Activity top, long millis) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the last started first; the host starts them in the order they were asked for
            List<Intent> asked = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) asked.add(0, next);
            asked.removeIf(next -> next.getComponent() == null);
            if (!asked.isEmpty()) {
                for (Intent next : asked) top = start(next);
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            } else {
                endFinished();
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        endFinished();
        if (top.isDestroyed() && !started.isEmpty()) {
            // ended, uncovering the one under it, or recreated (a night-mode or configuration change): that one is on top
            top = started.get(started.size() - 1).get();
        }
        return top;
    }

    /** The texts of the visible views of an activity, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        Activity top = launch();
        System.out.println("Screen: " + top.getClass().getName());
        for (String text : visibleTexts(top)) System.out.println("  " + text);
        File png = new File(System.getProperty("start.out", "target"), "start.png");
        screenshot(top, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
