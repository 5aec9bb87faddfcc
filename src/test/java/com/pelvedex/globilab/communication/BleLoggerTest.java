package com.pelvedex.globilab.communication;

import static com.pelvedex.globilab.GlobiLabHost.open;
import static com.pelvedex.globilab.communication.LinkHelper.await;
import static com.pelvedex.globilab.communication.LinkHelper.bluetoothOn;
import static com.pelvedex.globilab.communication.LinkHelper.bt;
import static com.pelvedex.globilab.communication.LinkHelper.connect;
import static com.pelvedex.globilab.communication.LinkHelper.finish;
import static com.pelvedex.globilab.communication.LinkHelper.idle;
import static com.pelvedex.globilab.communication.LinkHelper.logger;
import static com.pelvedex.globilab.communication.LinkHelper.pickFromConnectMenu;
import static com.pelvedex.globilab.communication.LinkHelper.runUntilSamplesThenStop;
import static com.pelvedex.globilab.communication.LinkHelper.title;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.filer.prefManager;
import com.pelvedex.globilab.stubs.StandInLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * GlobiLab with a BLE logger (the stand-in of stubs/logger).
 */
@RunWith(RobolectricTestRunner.class)
public class BleLoggerTest {

    /**
     * The connect menu, the dialog and the title all match the logger by this name.
     */
    private static final String NAME = "GlobiLab_B07";
    /**
     * After a pause the app remembers the logger by this address and not by its name.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:07";
    private StandInLogger device;

    @Before
    public void powerOn() {
        bluetoothOn();
        device = new StandInLogger(NAME, ADDRESS, true);
        device.powerOn();
    }

    @After
    public void switchOff() throws InterruptedException {
        // Pauses the last activity, which drops the link, then stops the logger's thread and runs
        // the looper once more.
        finish(device);
    }

    @Test
    public void findsTheLoggerInTheDialogConnectsAndReconnectsOnResume() throws Exception {
        ActivityController<GlobiLab> c = open();
        GlobiLab a = c.get();
        // The scan result only shows up after the looper has run, so the test polls until it
        // appears.
        await("scan found the logger", () -> bt(a).getAllDevices().contains(NAME));
        pickFromConnectMenu(a, a.getString(R.string.find_more_devices_));
        idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("find-ble-devices-dialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_ble_devices_list);
        await("dialog lists the logger", () -> {
            // A RecyclerView adds its rows only during layout, so it is measured and laid out on
            // each poll until the logger's row exists.
            list.measure(0, 0);
            list.layout(0, 0, 400, 400);
            return list.getChildCount() > 0;
        });
        list.getChildAt(0).performClick();
        // The title shows the link, and the firmware is only set once the logger's reply has been
        // read.
        await("connected", () -> title(a).contains(NAME) && logger(a).firmware != null);

        // The BLE logger is remembered by its address and reconnected by it.
        c.pause();
        // Pausing drops the link and stores the address as the last device.
        assertEquals(ADDRESS, prefManager.getLastDevice(RuntimeEnvironment.getApplication()));
        c.resume();
        // The logger is still on, so resuming dials the stored address again.
        await("connected again", () -> bt(a).isConnected() && title(a).contains(NAME));
    }

    @Test
    public void runStreamsSamplesOverBleUntilStopped() throws Exception {
        GlobiLab a = open().get();
        await("scan found the logger", () -> bt(a).getAllDevices().contains(NAME));
        connect(a, NAME);
        ExperimentData d = runUntilSamplesThenStop(a);
        int n = d.nSamp();
        // Real time passes so that any frame the logger still sends would reach the looper; the
        // count must not change.
        Thread.sleep(300);
        idle();
        assertEquals(n, d.nSamp());
        assertEquals((n - 1) * 0.1024, d.getT(n - 1), 1e-9);
    }

    @Test
    public void linkDroppedByTheLoggerShowsDisconnected() throws Exception {
        GlobiLab a = open().get();
        await("scan found the logger", () -> bt(a).getAllDevices().contains(NAME));
        connect(a, NAME);
        // The logger's thread sees the request on its next pass and reports the connection as
        // disconnected to the tablet's callback.
        device.dropLink();
        await("disconnected", () -> !bt(a).isConnected() && !title(a).contains(NAME));
        // Once the link is gone the app falls back to the tablet-only device type.
        assertEquals(GlobiDevice.TABLET_ONLY, logger(a).getType());
    }
}
