/*
 * Robolectric tests of GlobiLab's start and of app-wide behaviour: the splash, then the meters,
 * lifecycle interruptions, the Bluetooth permission request, restart after recreation, the
 * large-screen toolbar, temperature units, zoom revert and crash reports. Most tests launch
 * through GlobiLabHost, and the @After method pauses the last launched controller.
 * chooseFahrenheit plays through the settings screen and hands its result back to GlobiLab, so
 * unit changes can be checked before or after an experiment is opened.
 */
package com.pelvedex.globilab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.pelvedex.globilab.dialogs.MyPref;
import com.pelvedex.globilab.dialogs.SetPrefActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void pause() throws InterruptedException {
        GlobiLabHost.pauseLast();
    }

    @Test
    public void startShowsSplashThenTheMainView() throws Exception {
        GlobiLab activity = GlobiLabHost.launch().get();
        // The default (phone) configuration must have the navigation drawer.
        assertNotNull(activity.findViewById(R.id.left_drawer));
        SplashFragment splash = GlobiLabHost.fragment(activity, SplashFragment.class);
        assertTrue(splash.isVisible());

        GlobiLabHost.metersPageLoaded(activity);
        GlobiLabHost.awaitMeters(activity);
        assertTrue(splash.isHidden());
        assertTrue(GlobiLabHost.fragment(activity, MetersFragment.class).isVisible());
    }

    /** A user who leaves right after the start finds the meters on return. */
    @Test
    public void leavingBeforeTheMetersShowFindsThemOnReturn() throws Exception {
        ActivityController<GlobiLab> c = GlobiLabHost.launch();
        GlobiLabHost.metersPageLoaded(c.get());
        // The activity is paused and stopped right after the page loads, before the meters would
        // show; the 2500 ms idle passes while it is stopped, and the meters must still be visible
        // once it restarts and resumes.
        c.pause().stop();
        GlobiLabHost.idle(2500);
        c.restart().resume();
        GlobiLabHost.idle(100);
        assertTrue(GlobiLabHost.fragment(c.get(), MetersFragment.class).isVisible());
    }

    /** A first launch asks for Bluetooth's permission and starts meanwhile. */
    @Test
    public void firstLaunchWithoutBluetoothPermissionAsksAndStarts() throws Exception {
        GlobiLabHost.prepare();
        // Both Bluetooth permissions are denied before open, so the start has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        GlobiLab activity = GlobiLabHost.open().get();
        // The last permission request must include BLUETOOTH_CONNECT, and the splash must be
        // showing at the same time, so the start is not blocked by the request.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));
        assertTrue(GlobiLabHost.fragment(activity, SplashFragment.class).isVisible());
    }

    /** Android recreates GlobiLab with its saved state (e.g. after a language change): it starts afresh. */
    @Test
    public void recreatedGlobiLabStartsAfresh() throws Exception {
        ActivityController<GlobiLab> c = GlobiLabHost.launch();
        // recreate hands the saved state to a new instance, and that instance is expected to start
        // GlobiLab again with FLAG_ACTIVITY_CLEAR_TOP set (checked bitwise below).
        c.recreate();
        Intent restart = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(GlobiLab.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenStartsWithTheToolbarFragment() throws Exception {
        GlobiLab activity = GlobiLabHost.launch().get();
        ToolbarFragment toolbar = GlobiLabHost.fragment(activity, ToolbarFragment.class);
        assertNotNull(toolbar.getView().findViewById(R.id.toolbar_run));
    }

    @Test
    public void preferencesChangeTemperatureUnits() throws Exception {
        GlobiLab activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Cooling water");
        TableFragment table = GlobiLabHost.fragment(activity, TableFragment.class);
        // Before the change, sensor 0's name and unit must not end in a Fahrenheit label.
        assertFalse(table.expData.getSensData(0).nameAndUnit.contains("F]"));

        chooseFahrenheit(activity);

        // The unit must reach the data and every view built from it: the table header and the
        // range labels of the line and bar graphs.
        assertTrue(table.expData.getSensData(0).nameAndUnit.contains("F]"));
        TextView header = table.getView().findViewById(R.id.table_s1);
        assertTrue(header.getText().toString().endsWith("F]"));
        LineGraphFragment line = GlobiLabHost.fragment(activity, LineGraphFragment.class);
        assertTrue(line.plot.getRangeLabelWidget().getText().endsWith("F]"));
        BarGraphFragment bar = GlobiLabHost.fragment(activity, BarGraphFragment.class);
        assertTrue(bar.plot.getRangeLabelWidget().getText().endsWith("F]"));
    }

    @Test
    public void fahrenheitChosenBeforeAnyExperimentShowsInTheOpenedOne() throws Exception {
        GlobiLab activity = GlobiLabHost.launch().get();
        chooseFahrenheit(activity);

        GlobiLabHost.openGallery(activity, "Cooling water");
        TableFragment table = GlobiLabHost.fragment(activity, TableFragment.class);
        TextView header = table.getView().findViewById(R.id.table_s1);
        assertTrue(header.getText().toString().endsWith("F]"));
    }

    /**
     * Clicks Settings, builds SetPrefActivity from the intent GlobiLab started and sets temp_units
     * to "2" in the preference fragment that fills the content view. It then finishes that
     * activity and delivers RESULT_CANCELED to GlobiLab; the tests expect Fahrenheit anyway, so
     * the change must take effect without an OK result.
     */
    private static void chooseFahrenheit(GlobiLab activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SetPrefActivity prefs = Robolectric.buildActivity(SetPrefActivity.class, started).setup().get();
        MyPref pref = (MyPref) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) pref.findPreference("temp_units")).setValue("2");
        prefs.finish();
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void revertShowsTheWholeExperimentAgain() throws Exception {
        GlobiLab activity = GlobiLabHost.launch().get();
        GlobiLabHost.openGallery(activity, "Cooling water");
        LineGraphFragment line = GlobiLabHost.fragment(activity, LineGraphFragment.class);
        // The domain is fixed to 10..20 so that the revert has a zoom to undo.
        line.plot.setDomainBoundaries(10, 20, BoundaryMode.FIXED);

        shadowOf(activity).clickMenuItem(R.id.revert);

        // The min and max are recalculated so the check sees the bounds after the revert, which
        // must cover the whole domain, 0 to 59.
        line.plot.calculateMinMaxVals();
        assertEquals(0, line.plot.getCalculatedMinX().doubleValue(), 1e-6);
        assertEquals(59, line.plot.getCalculatedMaxX().doubleValue(), 1e-6);
    }

    @Test
    public void catchReportRecordsAnAcraReport() throws Exception {
        GlobiLab.catchReport(new IllegalStateException("caught in a test"));

        // getDir with mode 0 (MODE_PRIVATE) opens the app's ACRA-approved folder, which must hold
        // exactly one report file.
        File[] reports = RuntimeEnvironment.getApplication().getDir("ACRA-approved", 0).listFiles();
        assertEquals(1, reports.length);
        String report = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()));
        assertTrue(report.contains("caught in a test"));
    }
}
