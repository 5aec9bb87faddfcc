package com.pelvedex.globilab;

import static com.pelvedex.globilab.GlobiLabHost.fragment;
import static com.pelvedex.globilab.GlobiLabHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvedex.globilab.data.ExperimentData;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Starts GlobiLab as Android does, with its permissions granted, and drives its views.
 */
final class ViewsHelper {

    static GlobiLab start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        return GlobiLabHost.open().get();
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
