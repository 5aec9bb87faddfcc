/*
 * Runs GlobiLab as far as its main view and reports it, started as a JUnit test with native
 * graphics so views really draw. An optional "screen" system property picks the device form. The
 * method prepares the host, pairs and powers the logger and opens the activity. It then prints and
 * saves the splash screen, lets the meters page finish, and prints and saves the screen again.
 * printScreen gathers the title, the visible fragment, the action-bar menu and any open dialog,
 * and writePng renders the window's decor view to a PNG under target.
 */
package com.pelvedex.globilab;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.pelvedex.globilab.stubs.StandInLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command, not a test (Surefire's default includes skip this name):
 *
 *   mvn -q test -Dtest=StartGlobiLab             phone form (drawer)
 *   mvn -q test -Dtest=StartGlobiLab -Dscreen=xlarge-land   large-screen form (toolbar fragment)
 *
 * It does the host's part (GlobiLabHost: Bluetooth on, permissions; the stand-in logger of
 * stubs/logger paired and switched on; launch from the launcher; the WebView finishing the meters
 * page), prints what the screen shows and writes target/globilab-splash.png and
 * target/globilab-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGlobiLab {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen");
        if (screen != null && !screen.isEmpty()) {
            // The "+" prefix adds the given qualifiers to Robolectric's current configuration
            // instead of replacing it, e.g. -Dscreen=xlarge-land gives a large landscape screen.
            RuntimeEnvironment.setQualifiers("+" + screen);
        }
        GlobiLabHost.prepare();
        // The name and the address identify the paired logger; the device must be paired and
        // powered before open so GlobiLab finds it at launch.
        StandInLogger device = new StandInLogger("GlobiLab_0001", "00:11:22:33:44:55", false);
        device.pair();
        device.powerOn();
        GlobiLab activity = GlobiLabHost.open().get();

        // The form is judged by whether the toolbar fragment container exists in the layout.
        System.out.println("GlobiLab started, "
                + (activity.findViewById(R.id.fragment_container_toolbar) != null
                ? "large-screen form (toolbar fragment)" : "phone form (toolbar in the drawer)"));
        printScreen(activity);
        writePng(activity, "globilab-splash.png");

        // The host's part: the WebView finishes loading the meters page; GlobiLab then shows its
        // main view 2 s later.
        GlobiLabHost.metersPageLoaded(activity);
        GlobiLabHost.awaitMeters(activity);
        System.out.println("After the meters page loaded:");
        printScreen(activity);
        writePng(activity, "globilab-start.png");
        // The logger is switched off only after both screenshots are taken.
        device.switchOff();
    }

    /**
     * Writes one line each for the title, the shown fragment and the menu. A dialog line is added
     * only when the latest dialog is still showing: an AlertDialog prints as "title - message",
     * and any other dialog prints only its class name.
     */
    private static void printScreen(GlobiLab activity) {
        System.out.println("  Title: " + activity.getActionBar().getTitle());
        System.out.println("  Fragment shown: " + shownFragment(activity));
        System.out.println("  Action bar menu: " + menuItems(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            String text = dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() + " - "
                    + shadowOf((AlertDialog) dialog).getMessage()
                    : dialog.getClass().getSimpleName();
            System.out.println("  Dialog: " + text);
        }
    }

    /** The topmost fragment of the views container that is not hidden. */
    private static String shownFragment(GlobiLab activity) {
        String shown = "none";
        // Fragments come in the manager's order, so the last match overwrites earlier ones; "none"
        // stays when no added, visible fragment sits in the views container.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container_views && f.isAdded() && !f.isHidden()) {
                shown = f.getClass().getSimpleName();
            }
        }
        return shown;
    }

    private static List<String> menuItems(GlobiLab activity) {
        List<String> items = new ArrayList<>();
        // The platform's action bar is looked up by its resource name in the android package; if
        // it is missing or not a Toolbar, an empty list is printed.
        View bar = activity.findViewById(
                activity.getResources().getIdentifier("action_bar", "id", "android"));
        if (!(bar instanceof Toolbar)) {
            return items;
        }
        Menu menu = ((Toolbar) bar).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped so the list matches what the bar can show.
            if (!item.isVisible()) {
                continue;
            }
            String title = String.valueOf(item.getTitle());
            // Submenu titles are appended in List.toString form, e.g. a "Meters" item with entries
            // "1" and "2" prints as "Meters [1, 2]".
            if (item.hasSubMenu() && item.getSubMenu().size() > 0) {
                List<String> sub = new ArrayList<>();
                for (int j = 0; j < item.getSubMenu().size(); j++) {
                    sub.add(String.valueOf(item.getSubMenu().getItem(j).getTitle()));
                }
                title += " " + sub;
            }
            items.add(title);
        }
        return items;
    }

    private static void writePng(GlobiLab activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out; a width
        // or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file goes under the basedir system property when it is set, otherwise under the
        // working directory, and the target folder must already exist.
        File file = new File(System.getProperty("basedir", "."), "target/" + name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  Screen: " + file.getPath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
    }
}
