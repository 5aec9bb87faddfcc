package com.pelvedex.globilab.communication;

import static com.pelvedex.globilab.GlobiLabHost.open;
import static com.pelvedex.globilab.communication.LinkHelper.await;
import static com.pelvedex.globilab.communication.LinkHelper.bluetoothOn;
import static com.pelvedex.globilab.communication.LinkHelper.bt;
import static com.pelvedex.globilab.communication.LinkHelper.connect;
import static com.pelvedex.globilab.communication.LinkHelper.expData;
import static com.pelvedex.globilab.communication.LinkHelper.finish;
import static com.pelvedex.globilab.communication.LinkHelper.idle;
import static com.pelvedex.globilab.communication.LinkHelper.logger;
import static com.pelvedex.globilab.communication.LinkHelper.pickFromConnectMenu;
import static com.pelvedex.globilab.communication.LinkHelper.runOrStop;
import static com.pelvedex.globilab.communication.LinkHelper.runUntilSamplesThenStop;
import static com.pelvedex.globilab.communication.LinkHelper.running;
import static com.pelvedex.globilab.communication.LinkHelper.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.GlobiLabHost;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.device.Sensors;
import com.pelvedex.globilab.device.deviceTester;
import com.pelvedex.globilab.dialogs.DiscSetup;
import com.pelvedex.globilab.filer.prefManager;
import com.pelvedex.globilab.stubs.StandInLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * GlobiLab with a classic Bluetooth logger (the stand-in of stubs/logger).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicLoggerTest {

    private static final String NAME = "GlobiLab_0042";
    private StandInLogger device;

    @Before
    public void powerOn() {
        bluetoothOn();
        device = new StandInLogger(NAME, "00:11:22:33:44:55", false);
    }

    @After
    public void switchOff() throws InterruptedException {
        finish(device);
    }

    @Test
    public void connectsFromThePairedListAndDisconnects() throws Exception {
        // Pairing sets the bond state and adds the logger to the adapter's bonded devices.
        device.pair();
        device.powerOn();
        GlobiLab a = open().get();
        connect(a, NAME);
        // connect() has already waited for eight sensor IDs and the firmware, so the logger type
        // is set by this point.
        assertEquals(GlobiDevice.LABDISC, logger(a).getType());

        shadowOf(a).clickMenuItem(R.id.action_disconnect);
        await("disconnected", () -> !bt(a).isConnected() && !title(a).contains(NAME));
        assertEquals(GlobiDevice.TABLET_ONLY, logger(a).getType());
    }

    /**
     * The logger is paired but never powered on, so the menu lists it while its socket refuses the
     * link.
     */
    @Test
    public void aLoggerThatIsOffRefusesTheLinkUntilPoweredOn() throws Exception {
        device.pair();
        GlobiLab a = open().get();
        pickFromConnectMenu(a, NAME);
        // The refused connect surfaces only as this toast, and the link and the title stay
        // unchanged.
        await("refused", () -> ("Unable to connect to " + NAME).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bt(a).isConnected());
        assertFalse(title(a).contains(NAME));

        // Powering on resets the shadow's refusing socket, so the same menu item now reaches a
        // socket that answers.
        device.powerOn();
        connect(a, NAME);
    }

    @Test
    public void autoConnectsToTheLastLoggerAtStartAndOnResume() throws Exception {
        device.pair();
        device.powerOn();
        // A classic logger is remembered by its name, unlike the BLE one, which is remembered by
        // its address.
        prefManager.setLastDevice(RuntimeEnvironment.getApplication(), NAME);
        ActivityController<GlobiLab> c = open();
        GlobiLab a = c.get();
        await("connected at start", () -> title(a).contains(NAME) && logger(a).firmware != null);

        c.pause();
        // The link is already gone right after pause, so this check needs no wait.
        assertFalse(bt(a).isConnected());
        c.resume();
        await("connected again", () -> bt(a).isConnected() && title(a).contains(NAME));
    }

    @Test
    public void wizardDiscoversPairsAndConnectsANewLogger() throws Exception {
        // The logger is not bonded; in pairing mode it answers a discovery after 200 ms, only once
        // for each discovery, and accepts a bond.
        device.holdPairingKey();
        device.powerOn();
        GlobiLab a = open().get();
        shadowOf(a).clickMenuItem(R.id.action_connect);
        await("wizard shown", () -> wizard(a) != null && wizard(a).getDialog() != null);
        ListView list = wizard(a).getDialog().findViewById(R.id.bt_device_list);
        await("logger found", () -> list.getAdapter().getCount() == 1);
        assertEquals(NAME, list.getAdapter().getItem(0));

        // The list is never laid out, so the adapter builds the row view that performItemClick
        // needs.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Button next = wizard(a).getDialog().findViewById(R.id.bt_next);
        // The wizard needs Next pressed twice after the pick before the logger is bonded and
        // connected.
        next.performClick();
        next.performClick();
        await("paired and connected", () -> title(a).contains(NAME) && bt(a).getAllDevices().contains(NAME));
    }

    @Test
    public void setupChangeReachesTheLogger() throws Exception {
        device.pair();
        device.powerOn();
        GlobiLab a = open().get();
        connect(a, NAME);
        // Takes a snapshot of the timer threads so that any new one the setup dialog leaves
        // running can be found after it closes.
        Set<Thread> timers = GlobiLabHost.timerThreads();
        a.onToolbarButtonPressed(a.findViewById(R.id.toolbar_setup));
        idle();
        DiscSetup setup = (DiscSetup) a.getSupportFragmentManager().findFragmentByTag("discSetup");
        NumberPicker rate = setup.getDialog().findViewById(R.id.setup_rate_picker);
        rate.setValue(5);
        // NumberPicker.setValue does not call the change listener, so the dialog's handler is
        // called directly with the old value 3 and the new value 5.
        setup.onValueChange(rate, 3, 5);
        idle();
        setup.dismiss();
        assertEquals(Collections.emptySet(), GlobiLabHost.timerThreadsLeft(timers));

        // The logger keeps its setup: after reconnecting its status reports the new rate.
        shadowOf(a).clickMenuItem(R.id.action_disconnect);
        await("disconnected", () -> !bt(a).isConnected());
        connect(a, NAME);
        await("logger reports rate 5", () -> logger(a).rateIndex == 5);
    }

    @Test
    public void runStreamsSamplesUntilStopped() throws Exception {
        device.pair();
        device.powerOn();
        GlobiLab a = open().get();
        connect(a, NAME);
        ExperimentData d = runUntilSamplesThenStop(a);

        int n = d.nSamp();
        assertEquals(2, d.nSens);
        assertEquals(12, (int) d.sensors.get(0));
        assertEquals((n - 1) * 0.1024, d.getT(n - 1), 1e-9);
        assertEquals(22, d.getY(0, n - 1), 0.6);
        Thread.sleep(300);
        idle();
        assertEquals(n, d.nSamp());
        // Stopping the run stores it as the logger's only experiment.
        assertEquals(1, logger(a).nExp);
    }

    @Test
    public void downloadsAStoredRunWhole() throws Exception {
        device.pair();
        device.powerOn();
        GlobiLab a = open().get();
        connect(a, NAME);
        // All eight sensors, 100 samples a second, 10 samples: two packets.
        GlobiDevice g = logger(a);
        for (int i = 0; i < g.activeSensors.size(); i++) g.activeSensors.set(i, true);
        // Rate index 5 is an interval of 0.01024 s and samples index 0 is 10 samples. Seven
        // sensors take 2 bytes each and GPS takes 12, so a sample is 26 bytes; 10 samples make 260
        // bytes, which split into packets of 240 and 20.
        g.updateStateFromSetup(5, 0);
        idle();
        runOrStop(a);
        ExperimentData d = expData(a);
        // The run reaches its target of 10 on its own, and the logger stores it and reports that
        // it has stopped.
        await("run recorded", () -> d.nSamp() == 10 && !running(a) && logger(a).nExp == 1);
        // The streamed readings are copied first, because the download refills the same
        // ExperimentData.
        double[][] online = values(d);

        download(a, 1);
        await("downloaded", () -> !a.downloadingExperiment);
        assertEquals(10, d.nSamp());
        assertEquals(online.length, d.nSens);
        for (int s = 0; s < d.nSens; s++) {
            for (int i = 0; i < 10; i++) {
                assertEquals(online[s][i], d.getY(s, i), 1e-9);
                assertEquals(i * 0.01024, d.getT(s, i), 1e-9);
            }
        }
    }

    @Test
    public void downloadsAManualRunWithItsTimeStamps() throws Exception {
        device.pair();
        device.powerOn();
        GlobiLab a = open().get();
        connect(a, NAME);
        // Rate index 0 is manual, so only key presses take samples; samples index 1 sets a target
        // of 100, which the run never reaches here.
        logger(a).updateStateFromSetup(0, 1);
        idle();
        runOrStop(a);
        await("logger running", () -> ReflectionHelpers.getField(a, "isRunOnConnect"));
        ExperimentData d = expData(a);
        // 30 key presses of 4 bytes and a 6-byte time stamp each: 300 bytes, two packets.
        for (int i = 0; i < 30; i++) device.pressKey();
        await("samples taken", () -> d.nSamp() == 30);
        runOrStop(a);
        // Stopping at 30 samples, short of the target, still stores the run.
        await("stopped", () -> !d.online && logger(a).nExp == 1);
        double[][] online = values(d);

        download(a, 1);
        await("downloaded", () -> !a.downloadingExperiment);
        assertEquals(30, d.nSamp());
        for (int i = 0; i < 30; i++) {
            assertEquals(online[0][i], d.getY(0, i), 1e-9);
            assertEquals(online[1][i], d.getY(1, i), 1e-9);
            // Each downloaded manual sample lies at time i, its index.
            assertEquals(i, d.getT(i), 1e-9);
        }
    }

    @Test
    public void deletesTheLoggersExperiments() throws Exception {
        device.pair();
        device.powerOn();
        GlobiLab a = open().get();
        connect(a, NAME);
        // Ten samples at 0.01024 s take about 0.1 s, so the run ends by itself.
        logger(a).updateStateFromSetup(5, 0);
        idle();
        runOrStop(a);
        await("run recorded", () -> !running(a) && logger(a).nExp == 1);

        shadowOf(a).clickMenuItem(R.id.action_delete);
        // Confirming the dialog sends the delete command, and the logger empties its memory.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("deleted", () -> logger(a).nExp == 0);
    }

    @Test
    public void externalSensorsTakeTheirOwnSlotsPastAnEmptyOne() {
        // The logger's sensor list has an empty slot; then it reports what its inputs hold.
        GlobiDevice g = new GlobiDevice(new Handler(Looper.getMainLooper()));
        // The zero is the empty slot: 12 keeps the first slot, and the external sensors reported
        // next take the slots after it, which the assertion shows as the list 12 and then the two
        // external IDs.
        g.setSensors(new byte[] {12, 0, 32, 39});
        g.setExtSensors(Sensors.PELVEDEX_TEMPERATURE, Sensors.PELVEDEX_VOLTAGE);
        assertEquals(Arrays.asList(12, Sensors.PELVEDEX_TEMPERATURE, Sensors.PELVEDEX_VOLTAGE), g.sensorIDs);
    }

    @Test
    public void externalTemperatureReads80AtItsTableRow() {
        assertEquals(80, Sensors.convert(10137, Sensors.PELVEDEX_TEMPERATURE), 0.01);
    }

    /**
     * The tester checks logger after logger: one whose download falls short of its run fails,
     * and the next, passing every check, is shown green.
     */
    @Test
    public void testerShowsAPassingLoggerGreenAfterAFailedOne() {
        GlobiLab a = open().get();
        ExperimentData d = expData(a);
        TextView text = a.findViewById(R.id.tester_text);
        deviceTester t = new deviceTester(logger(a), d, bt(a), text);
        // In the first pass the download holds 3 of the run's 5 samples; in the second it holds
        // all 5.
        for (int downloaded : new int[] {3, 5}) {
            t.setConnected(NAME);
            t.doTest(3);
            t.doHeartTap();
            samples(d, 5);
            t.gotStop();
            samples(d, downloaded);
            t.gotDownload();
        }
        // In ARGB, 0xff00ff00 is opaque pure green.
        assertEquals(0xff00ff00, ((ColorDrawable) text.getBackground()).getColor());
    }

    private static void samples(ExperimentData d, int n) {
        // Replaces the data with n zero readings of sensor 12, spaced 1 s apart.
        d.setDataFromFile(new float[1][n], new ArrayList<>(Arrays.asList(12)), 1, n, 0, 1);
    }

    private static DialogFragment wizard(GlobiLab a) {
        return (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(a.getString(R.string.bluetooth_wizard));
    }

    private static double[][] values(ExperimentData d) {
        // Reads every sensor's readings into a new array, so a later reload of d leaves these
        // values unchanged.
        double[][] v = new double[d.nSens][d.nSamp()];
        for (int s = 0; s < d.nSens; s++)
            for (int i = 0; i < d.nSamp(); i++) v[s][i] = d.getY(s, i);
        return v;
    }

    // Opens the experiments table from the toolbar and picks row expNum.
    private static void download(GlobiLab a, int expNum) throws InterruptedException {
        a.onToolbarButtonPressed(a.findViewById(R.id.toolbar_download));
        await("table shown", () -> table(a) != null && table(a).getDialog() != null);
        ListView list = table(a).getDialog().findViewById(R.id.experiment_table);
        // The table has one row for each experiment the logger holds.
        assertEquals(logger(a).nExp, list.getAdapter().getCount());
        // Experiment numbers start at 1 and rows at 0, so experiment 1 is row 0.
        list.performItemClick(list.getAdapter().getView(expNum - 1, null, list), expNum - 1, 0);
        // The download flag is set as soon as the row is clicked, before any packet arrives.
        assertTrue(a.downloadingExperiment);
    }

    private static DialogFragment table(GlobiLab a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("expTable");
    }
}
