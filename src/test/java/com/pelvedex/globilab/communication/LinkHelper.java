package com.pelvedex.globilab.communication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.android.internal.view.menu.MenuBuilder;
import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.GlobiLabHost;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.stubs.StandInLogger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Turns Bluetooth on with its permissions granted, and waits for what the link's threads post to
 * the main looper.
 */
final class LinkHelper {

    static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Ends a test: GlobiLab leaves the foreground, which drops its link, and the logger stops, so
     * that no thread of this test posts into the next one.
     */
    static void finish(StandInLogger device) throws InterruptedException {
        GlobiLabHost.pauseLast();
        device.switchOff();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Runs the main looper in short steps until the condition holds, for at most 5 seconds.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static String title(GlobiLab a) {
        return String.valueOf(a.getActionBar().getTitle());
    }

    static GlobiDevice logger(GlobiLab a) {
        return ReflectionHelpers.getField(a, "logger");
    }

    static myBluetooth bt(GlobiLab a) {
        return ReflectionHelpers.getField(a, "BT");
    }

    static ExperimentData expData(GlobiLab a) {
        return ReflectionHelpers.getField(a, "expData");
    }

    static boolean running(GlobiLab a) {
        return ReflectionHelpers.getField(a, "isRunning");
    }

    /**
     * Picks the item with this title in the action bar's connect sub-menu, made and prepared as
     * the window does when the menu opens.
     */
    static void pickFromConnectMenu(GlobiLab a, String title) {
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        SubMenu sub = menu.findItem(R.id.action_connect).getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            MenuItem item = sub.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                a.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError(title + " not in the connect menu");
    }

    /**
     * Connects to the logger from the connect menu and waits for its setup to arrive.
     */
    static void connect(GlobiLab a, String name) throws InterruptedException {
        pickFromConnectMenu(a, name);
        await("connected to " + name, () -> title(a).contains(name) && logger(a).sensorIDs.size() == 8
                && logger(a).firmware != null);
    }

    /**
     * Presses the toolbar's run (or stop) button.
     */
    static void runOrStop(GlobiLab a) {
        a.onToolbarButtonPressed(a.findViewById(R.id.toolbar_run));
    }

    /**
     * Runs the logger online until some samples streamed in, then stops it and waits until the
     * experiment is offline.
     */
    static ExperimentData runUntilSamplesThenStop(GlobiLab a) throws InterruptedException {
        runOrStop(a);
        ExperimentData d = expData(a);
        await("samples stream in", () -> running(a) && d.nSamp() >= 5);
        runOrStop(a);
        await("stopped", () -> !d.online);
        return d;
    }
}
