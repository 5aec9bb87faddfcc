/*
 * Drives GlobiLab's bar graph, table and statistics dialog under Robolectric. Most tests start
 * GlobiLab with ViewsHelper.start, load the two five-sample sensors below, look up the shown
 * fragment with GlobiLabHost.fragment, and then act as a user would through dialogs, clicks and
 * presses. The photo test builds its activity by hand so it can reach the fragments before the
 * graphs exist. After each test, pauseLast leaves the GlobiLab stored in GlobiLabHost.last.
 */
package com.pelvedex.globilab;

import static com.pelvedex.globilab.GlobiLabHost.drawn;
import static com.pelvedex.globilab.GlobiLabHost.fragment;
import static com.pelvedex.globilab.GlobiLabHost.idle;
import static com.pelvedex.globilab.ViewsHelper.load;
import static com.pelvedex.globilab.ViewsHelper.longPress;
import static com.pelvedex.globilab.ViewsHelper.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.device.Sensors;
import com.pelvedex.globilab.dialogs.StatTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BarTableStatTest {

    /**
     * Leaving pauses and stops the activity and waits up to 5 s for its microphone thread, so no
     * thread from this test runs on into the next one.
     */
    @After
    public void pause() throws InterruptedException {
        GlobiLabHost.pauseLast();
    }
    /**
     * IDS and VALS pair by index: sensor 0 is voltage 1..5 and sensor 1 is light 10..50, five
     * samples each.
     */
    private static final int[] IDS = {Sensors.VOLTAGE, Sensors.LIGHT};
    private static final float[][] VALS = {{1, 2, 3, 4, 5}, {10, 20, 30, 40, 50}};

    @Test
    public void barGraphSwitchesSensorAndTakesAnnotations() {
        GlobiLab a = start();
        ExperimentData d = load(a, GlobiLab.VIEW_BAR, IDS, VALS, 1);
        BarGraphFragment b = fragment(a, BarGraphFragment.class);
        // The bar graph starts on sensor 0 and holds that very object, not a copy.
        assertSame(d.getSensData(0), b.data);

        // what a tap on the legend sends
        a.onFragmentInteraction(GlobiLab.INTERACTION_BAR);
        // Lets the sensor choice dialog appear. clickOnItem(1) then picks the second entry, the
        // light sensor.
        idle(100);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertSame(d.getSensData(1), b.data);

        // The plot is drawn once so its grid rectangle has its laid-out size before a press
        // position is taken from it.
        drawn(b.plot);
        RectF r = b.plot.getGraphWidget().getGridRect();
        // A long press at the grid's horizontal centre, a quarter of the way down, adds one marker
        // of type 1, an annotation in MarkerWidget's numbering.
        longPress(b.getView(), r.centerX(), r.top + r.height() / 4);
        assertEquals(1, b.markers.size());
        assertEquals(1, b.markers.get(0).type);
    }

    /**
     * A photo that comes back before the graphs are built (GlobiLab recreated while the camera
     * was open) finds no marker and is dropped.
     */
    @Test
    public void aPhotoArrivingBeforeTheGraphsAreBuiltIsDropped() throws Exception {
        // Bluetooth on, permissions granted, FileProvider cache cleared and storage mounted, just
        // as launch would do.
        GlobiLabHost.prepare();
        // Only create has run here, so the fragments exist as fields but their graphs are not
        // built yet.
        ActivityController<GlobiLab> c = Robolectric.buildActivity(GlobiLab.class).create();
        // Stored so the @After step leaves this activity too.
        GlobiLabHost.last = c;
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ((BarGraphFragment) ReflectionHelpers.getField(c.get(), "barGraphFragment")).setMarkerImage(photo);
        ((LineGraphFragment) ReflectionHelpers.getField(c.get(), "lineGraphFragment")).setMarkerImage(photo);
        c.start().postCreate(null).resume().visible();
        // Once the activity is resumed and visible, neither graph holds a marker: each photo was
        // dropped, not kept for later.
        assertEquals(0, fragment(c.get(), BarGraphFragment.class).markers.size());
        assertEquals(0, fragment(c.get(), LineGraphFragment.class).markers.size());
    }

    @Test
    public void tableListsEverySample() {
        GlobiLab a = start();
        load(a, GlobiLab.VIEW_TABLE, IDS, VALS, 1);
        TableFragment t = fragment(a, TableFragment.class);
        ListView list = t.getView().findViewById(R.id.table_list);
        // Robolectric makes no layout pass, so populateItems is needed to create the list's child
        // rows before they are read.
        shadowOf(list).populateItems();
        // One row per sample: five.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(Sensors.getSensorData(Sensors.LIGHT).getString("name"),
                ((TextView) t.getView().findViewById(R.id.table_s2)).getText().toString().split("\n")[0]);
        // Row 2 is the third sample, where voltage is 3, shown with two decimals.
        TextView cell = list.getChildAt(2).findViewById(R.id.table_s1);
        assertEquals("3.00", cell.getText().toString());
    }

    /**
     * 1..5 has a standard deviation of sqrt(2); a row click closes the table and downloads
     * nothing.
     */
    @Test
    public void statisticsShowStandardDeviationAndCloseOnRowClick() {
        GlobiLab a = start();
        load(a, GlobiLab.VIEW_LINE, IDS, VALS, 1);
        a.findViewById(R.id.toolbar_statistics).performClick();
        idle(100);
        StatTable st = (StatTable) a.getSupportFragmentManager().findFragmentByTag("statTable");
        ListView list = st.getDialog().findViewById(R.id.stat_table);
        shadowOf(list).populateItems();
        // 1..5 has mean 3 and squared deviations 4+1+0+1+4 = 10. Dividing by 5 gives 2, and
        // sqrt(2) = 1.414, shown as "1.41".
        assertEquals("1.41", ((TextView) list.getChildAt(0).findViewById(R.id.stat_stdv)).getText().toString());

        // Clicking the first row must close the dialog, so its tag is gone, and must not set
        // downloadingExperiment.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("statTable"));
        assertFalse(a.downloadingExperiment);
    }
}
