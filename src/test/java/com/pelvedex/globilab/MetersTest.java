/*
 * Robolectric tests of MetersFragment, the WebView page of gauges. showMeters is the shared setup
 * that fills the fields a, m, web and pageLoadedWith, so each test calls it first. The tests then
 * drive the app through menu items, the fragment lifecycle or the page's JavaScript interface, and
 * check the last javascript: URL sent to the page.
 */
package com.pelvedex.globilab;

import static com.pelvedex.globilab.GlobiLabHost.fragment;
import static com.pelvedex.globilab.GlobiLabHost.idle;
import static com.pelvedex.globilab.ViewsHelper.start;
import static com.pelvedex.globilab.ViewsHelper.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.pelvedex.globilab.dialogs.MeterSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Set;

/**
 * WebView runs no JavaScript here: the tests read the javascript: URLs MetersFragment loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MetersTest {

    @After
    public void pause() throws InterruptedException {
        GlobiLabHost.pauseLast();
    }
    /**
     * a, m and web are reset by showMeters in each test, because JUnit makes a new instance for
     * every test method.
     */
    private GlobiLab a;
    private MetersFragment m;
    private ShadowWebView web;

    /** What the page was sent when it loaded. */
    private String pageLoadedWith;

    /** GlobiLab starts, the meters page loads, and GlobiLab shows the meters. */
    private void showMeters() throws InterruptedException {
        a = start();
        m = fragment(a, MetersFragment.class);
        web = shadowOf(m.myWebView);
        GlobiLabHost.metersPageLoaded(a);
        // The URL is read before awaitMeters, so loads sent while the meters are shown cannot
        // overwrite what the page got at load time.
        pageLoadedWith = web.getLastLoadedUrl();
        GlobiLabHost.awaitMeters(a);
    }

    @Test
    public void pageGetsTheMetersAndTheMenuSetsTheirNumber() throws InterruptedException {
        showMeters();
        // tablet only: the microphone's two channels, gauge 1 a vertical bar
        assertTrue(pageLoadedWith, pageLoadedWith.startsWith("javascript:setAllMeters('radial', '"));
        // A linear gauge must follow the first radial one in the setAllMeters call.
        assertTrue(pageLoadedWith, pageLoadedWith.contains(", 'linear', '"));
        // The two arrays are parallel: each menu item must make the page show the count at the
        // same index, and there is no item for 5 meters.
        int[] items = {R.id.Meters1, R.id.Meters2, R.id.Meters3, R.id.Meters4, R.id.Meters6};
        int[] n = {1, 2, 3, 4, 6};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals("javascript:setMetersNumber(" + n[i] + ", 'Qt');", web.getLastLoadedUrl());
        }
    }

    /** The meters tick on when their view is made again, and stop when GlobiLab is destroyed. */
    @Test
    public void metersTickAfterTheirViewIsMadeAgainAndStopAtDestroy() throws InterruptedException {
        // The timer threads are snapshotted before GlobiLab starts, so the last check looks only
        // at threads this test created.
        Set<Thread> timers = GlobiLabHost.timerThreads();
        showMeters();
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching and then attaching destroys and rebuilds the fragment's view; commitNow
        // applies each transaction at once, in this order.
        fm.beginTransaction().detach(m).commitNow();
        fm.beginTransaction().attach(m).commitNow();
        idle(100);
        m.setNumberOfMeters(1);
        // Sleeping in real time lets background timers fire, and the idle after it runs the
        // main-looper work they posted, so a setValues URL can be the last one loaded.
        Thread.sleep(1100);
        idle(100);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:setValues("));

        // The controller is kept before pauseLast, so destroy acts on the same activity that was
        // just paused.
        ActivityController<GlobiLab> c = GlobiLabHost.last;
        GlobiLabHost.pauseLast();
        c.destroy();
        // Any timer thread started since the snapshot and still alive would make this set
        // non-empty.
        assertEquals(Collections.emptySet(), GlobiLabHost.timerThreadsLeft(timers));
    }

    @Test
    public void meterSetupStartsFromTheMetersOwnTypeAndChangesOnlyThatMeter() throws InterruptedException {
        showMeters();
        // The page object registered under the name "Android" is called directly, just as the
        // page's script would call it when gauge 1 is tapped.
        MetersFragment.JavaScriptInterface page = (MetersFragment.JavaScriptInterface) web.getJavascriptInterface("Android");
        page.gaugeTouched(1);
        idle(100);
        MeterSetup setup = (MeterSetup) m.getChildFragmentManager().findFragmentByTag("meterSetup");
        // The dialog must open with the vertical-bar choice pressed, which is gauge 1's current
        // type.
        assertTrue(setup.getDialog().findViewById(R.id.radio_meter_bar_v).isPressed());

        View digital = setup.getDialog().findViewById(R.id.radio_meter_digital);
        // Pressing (ACTION_DOWN at 1,1) the digital choice and then dismissing the dialog is what
        // sends the new type to the page.
        touch(digital, MotionEvent.ACTION_DOWN, 1, 1);
        setup.getDialog().dismiss();
        idle(100);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:setMeterSensor(1, 'display', '"));
        // Only gauge 1 changes to DIGITAL; gauge 2 keeps BAR_H.
        assertEquals(m.DIGITAL, m.typeOfGaugeByIndex(1));
        assertEquals(m.BAR_H, m.typeOfGaugeByIndex(2));
    }
}
