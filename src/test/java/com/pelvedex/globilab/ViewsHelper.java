package com.pelvedex.globilab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.androidplot.xy.XYPlot;
import com.pelvedex.globilab.data.ExperimentData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts GlobiLab as Android does, with its permissions granted, and drives its views.
 */
final class ViewsHelper {

    static GlobiLab start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        GlobiLabHost.last = Robolectric.buildActivity(GlobiLab.class).setup();
        GlobiLab a = GlobiLabHost.last.get();
        idle(100);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Fragment> T fragment(GlobiLab a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getSimpleName() + " not found");
    }

    /**
     * Shows data as opening a file does: one row of vals per sensor ID, samples dt seconds
     * apart; then the given view.
     */
    static ExperimentData load(GlobiLab a, int view, int[] ids, float[][] vals, float dt) {
        ExperimentData d = fragment(a, LineGraphFragment.class).expData;
        ArrayList<Integer> s = new ArrayList<>();
        for (int id : ids) s.add(id);
        d.setDataFromFile(vals, s, ids.length, vals[0].length, 0, dt);
        a.clearAllViewsAndShowNewData(0);
        a.setView(view);
        idle(100);
        return d;
    }

    /**
     * Draws the plot once, as a frame on screen would (Robolectric draws no frames); its grid
     * rectangle exists after that.
     */
    static void drawFrame(XYPlot plot) {
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void longPress(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        idle(1000);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }
}
