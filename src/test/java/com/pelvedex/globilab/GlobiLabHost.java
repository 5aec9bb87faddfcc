package com.pelvedex.globilab;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.androidplot.xy.XYPlot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of starting GlobiLab under Robolectric, for the start command and the tests:
 * Bluetooth on, the runtime permissions of the manifest granted, then GlobiLab launched as Android
 * launches it (MAIN/LAUNCHER intent; create, start, resume, visible).
 */
public final class GlobiLabHost {

    private GlobiLabHost() {
    }

    /**
     * The device as a user has it: Bluetooth on, the manifest's permissions granted, shared storage
     * mounted.
     */
    static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Each test is a fresh install with its own files folder; FileProvider keeps the folders of
        // the first one in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A device's shared storage is mounted and has its standard DCIM folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    /** Prepare the device, then launch GlobiLab. */
    static ActivityController<GlobiLab> launch() throws Exception {
        prepare();
        return open();
    }

    /** The GlobiLab launched last; a test leaves it at its end, so none of its threads outlives it. */
    static ActivityController<GlobiLab> last;

    public static void pauseLast() throws InterruptedException {
        if (last != null) leave(last);
        last = null;
    }

    /**
     * The user leaves GlobiLab (pause, stop): its meter ticks end, and its microphone thread, which
     * starts its recorder even when polling stopped meanwhile, is waited for.
     */
    static void leave(ActivityController<GlobiLab> controller) throws InterruptedException {
        controller.pause().stop();
        Thread microphone = ReflectionHelpers.getField(
                ReflectionHelpers.getField(controller.get(), "tablet"), "th");
        if (microphone != null) microphone.join(5000);
    }

    /** Launch GlobiLab from the launcher and let its first frames run. */
    public static ActivityController<GlobiLab> open() {
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), GlobiLab.class.getName());
        ActivityController<GlobiLab> controller =
                Robolectric.buildActivity(GlobiLab.class, launcher).setup();
        last = controller;
        idle(100);
        return controller;
    }

    /** The WebView has loaded the meters page. */
    static void metersPageLoaded(GlobiLab activity) {
        WebView meters = activity.findViewById(R.id.webPage);
        shadowOf(meters).getWebViewClient().onPageFinished(meters, shadowOf(meters).getLastLoadedUrl());
    }

    /**
     * GlobiLab shows the meters 2 s after their page loaded; this waits for it, as a user waits
     * who does not leave at once.
     */
    static void awaitMeters(GlobiLab activity) throws InterruptedException {
        SplashFragment splash = fragment(activity, SplashFragment.class);
        Thread.sleep(2000);
        for (int i = 0; i < 100 && !splash.isHidden(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** The timer threads (java.util.Timer) alive now. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    /** The timer threads, besides the given ones, still alive after a second's wait for each. */
    public static Set<Thread> timerThreadsLeft(Set<Thread> before) throws InterruptedException {
        Set<Thread> left = timerThreads();
        left.removeAll(before);
        for (Thread t : left) t.join(1000);
        left.removeIf(t -> !t.isAlive());
        return left;
    }

    /** Run the main looper for the given time (posted work, frames, delayed messages). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The dialog shown last, as an AlertDialog. */
    static AlertDialog alert() {
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Pick the entry with this text in the list dialog shown last. */
    static void pick(String text) {
        AlertDialog dialog = alert();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (text.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                idle(100);
                return;
            }
        }
        throw new AssertionError(text + " is not in " + Arrays.toString(items));
    }

    /** Open the gallery experiment with this name from the toolbar's open button. */
    static void openGallery(GlobiLab activity, String name) {
        activity.findViewById(R.id.toolbar_open).performClick();
        pick(name);
    }

    /** Draw the plot once, as the screen does when a user sees it. */
    static void drawn(XYPlot plot) {
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /** The fragment of the given class that GlobiLab added. */
    static <T extends Fragment> T fragment(GlobiLab activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
