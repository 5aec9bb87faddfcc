/*
 * Exercises the line graph fragment: adding, dragging and converting markers, scrolling and pinch
 * zoom, annotations with text and camera photos, curve display setup, fits and derivatives, and
 * markers read from files. Most tests call show, which loads a single voltage curve v = f·t^p and
 * draws the plot once so the grid rectangle is sized. pix and onCurve turn values into the plot
 * pixels at which presses are made. ViewsHelper's longPress and touch send the gestures, and
 * GlobiLabHost.idle runs the main looper so dialogs and posted work finish.
 */
package com.pelvedex.globilab;

import static com.pelvedex.globilab.GlobiLabHost.drawn;
import static com.pelvedex.globilab.GlobiLabHost.fragment;
import static com.pelvedex.globilab.GlobiLabHost.idle;
import static com.pelvedex.globilab.ViewsHelper.load;
import static com.pelvedex.globilab.ViewsHelper.longPress;
import static com.pelvedex.globilab.ViewsHelper.start;
import static com.pelvedex.globilab.ViewsHelper.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYGraphWidget;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.data.OneSensorExpData;
import com.pelvedex.globilab.device.Sensors;
import com.pelvedex.globilab.dialogs.CurveSetup;
import com.pelvedex.globilab.widgets.ColorPickerDialog;
import com.pelvedex.globilab.widgets.MarkerWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LineGraphTest {

    @After
    public void pause() throws InterruptedException {
        GlobiLabHost.pauseLast();
    }
    private GlobiLab a;
    private LineGraphFragment g;
    private ExperimentData d;

    /**
     * 21 voltage samples one second apart, v(t) = f * t^p, shown in the line graph.
     */
    private void show(float f, int p) {
        a = start();
        // Samples 0..20 give times 0 to 20 s. For example, show(0.5f, 1) gives 0, 0.5, ..., 10 V.
        float[] v = new float[21];
        for (int i = 0; i < 21; i++) v[i] = f * (float) Math.pow(i, p);
        d = load(a, GlobiLab.VIEW_LINE, new int[]{Sensors.VOLTAGE}, new float[][]{v}, 1);
        g = fragment(a, LineGraphFragment.class);
        // Drawn before any press, because pix reads the grid rectangle.
        drawn(g.plot);
    }

    /**
     * The plot pixel of time x and normalized value y.
     */
    private PointF pix(double x, double y) {
        XYGraphWidget w = g.plot.getGraphWidget();
        RectF r = w.getGridRect();
        // Reads the values at the grid's edges and interpolates linearly. Pixel y grows downward,
        // so y is measured up from r.bottom. A time halfway between x0 and x1 maps to r.left +
        // r.width()/2.
        double x0 = w.getXVal(r.left), x1 = w.getXVal(r.right);
        double y0 = w.getYVal(r.bottom), y1 = w.getYVal(r.top);
        return new PointF((float) (r.left + (x - x0) / (x1 - x0) * r.width()),
                (float) (r.bottom - (y - y0) / (y1 - y0) * r.height()));
    }

    private PointF onCurve(double t) {
        // Fits only show(0.5f, 1): the raw value at time t is 0.5·t, normalized for sensor 0 as
        // the plot's y axis is.
        return pix(t, d.normValFromRaw(0.5 * t, 0));
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View v, Class<T> c) {
        // Depth-first search that returns the first view of the class, or null if there is none.
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void markerIsAddedOnTheCurveDraggedAndTurnedIntoATangent() {
        show(0.5f, 1);
        View v = g.getView();
        PointF p = onCurve(10);
        // A long press on the curve at t = 10 gives an x marker (type 3) within 0.2 s of 10,
        // labelled from "t=10.0".
        longPress(v, p.x, p.y);
        MarkerWidget m = g.markers.get(0);
        assertEquals(3, m.type);
        assertEquals(10, m.xVal, 0.2);
        assertTrue(m.getText(), m.getText().startsWith("t=10.0"));

        touch(v, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(v, MotionEvent.ACTION_MOVE, p.x + 60, p.y);
        // Dragging the point 60 px to the right moves the marker along the curve to a later time.
        touch(v, MotionEvent.ACTION_UP, p.x + 60, p.y);
        idle(100);
        assertTrue("moved to " + m.xVal, m.xVal > 11);

        PointF q = onCurve(m.xVal);
        longPress(v, q.x, q.y);
        // A long press on the marker opens a dialog whose negative button turns it into a tangent
        // (type 2). On v = 0.5·t, the slope is 0.50.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(2, m.type);
        assertTrue(m.getText(), m.getText().endsWith(a.getString(R.string.slope) + " = 0.50"));
        // on a sample time too
        g.moveTangentMarkerToX(m, 12);
        assertTrue(m.getText(), m.getText().endsWith(a.getString(R.string.slope) + " = 0.50"));
    }

    /** Scrolling while recording starts no thread. */
    @Test
    public void scrollingWhileRecordingLeavesNoTimerThreads() throws InterruptedException {
        show(0.5f, 1);
        // Marks the data as recording, so scrolling takes the path used while data is live.
        d.online = true;
        // The timers alive before the gesture are noted so only new ones are counted.
        Set<Thread> timers = GlobiLabHost.timerThreads();
        View v = g.getView();
        PointF p = pix(15, 0.9);
        touch(v, MotionEvent.ACTION_DOWN, p.x, p.y);
        // Four moves of 30 px each, 120 px in total, to the left.
        for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, p.x - 30 * i, p.y);
        touch(v, MotionEvent.ACTION_UP, p.x - 120, p.y);
        // timerThreadsLeft gives each new timer a second to end before counting it.
        assertEquals(Collections.emptySet(), GlobiLabHost.timerThreadsLeft(timers));
    }

    /** A second pinch, where the view no longer starts at 0, zooms about the point between the fingers too. */
    @Test
    public void pinchZoomKeepsThePointBetweenTheFingers() {
        show(0.5f, 1);
        View v = g.getView();
        float mid = g.plot.getWidth() / 2f, y = g.plot.getHeight() / 2f;
        // Each pinch doubles the finger spread from 100 to 200 px about the plot's middle. Two of
        // them shrink the 0..20 s range to about a quarter, e.g. 5 s, hence the bound of 6, with
        // the centre kept at 10.
        pinch(v, mid, y, 100, 200);
        pinch(v, mid, y, 100, 200);
        g.plot.calculateMinMaxVals();
        double min = g.plot.getCalculatedMinX().doubleValue(), max = g.plot.getCalculatedMaxX().doubleValue();
        assertTrue(min + " " + max, max - min < 6);
        assertEquals(10, (min + max) / 2, 1e-3);
    }

    /** Two fingers on a row, from apart to apart2 pixels between them. */
    private static void pinch(View v, float x, float y, float apart, float apart2) {
        // The first finger goes down alone, as a real pinch starts.
        touch(v, MotionEvent.ACTION_DOWN, x - apart / 2, y);
        MotionEvent.PointerProperties[] id = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        id[1].id = 1;
        // The shifted 1 gives pointer index 1 for the second finger's down and up.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int action : actions) {
            // Fingers stand apart on down and up and apart2 on the move, so only the move changes
            // their spread.
            float d = action == MotionEvent.ACTION_MOVE ? apart2 : apart;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - d / 2;
            at[1].x = x + d / 2;
            at[0].y = at[1].y = y;
            long t = SystemClock.uptimeMillis();
            // Two pointers, at a shared event time. The remaining arguments are metaState 0,
            // buttonState 0, precision 1 on both axes, and zero device id, edge flags, source and
            // flags.
            MotionEvent e = MotionEvent.obtain(t, t, action, 2, id, at, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            // The event goes back to MotionEvent's pool once it has been dispatched.
            e.recycle();
        }
        touch(v, MotionEvent.ACTION_UP, x - apart / 2, y);
        idle(100);
    }

    @Test
    public void longPressAwayFromCurvesAddsAnAnnotationWhoseTextIsEdited() {
        show(0.5f, 1);
        View v = g.getView();
        // At t = 3 the curve is at 1.5 V, far below normalized 0.9, so the press falls away from
        // the curve and adds an annotation (type 1).
        PointF p = pix(3, 0.9);
        longPress(v, p.x, p.y);
        MarkerWidget m = g.markers.get(0);
        assertEquals(1, m.type);

        // A second long press on the same marker opens its edit dialog, whose EditText is found by
        // searching the window's views.
        longPress(v, p.x, p.y);
        AlertDialog dlg = latestAlert();
        find(dlg.getWindow().getDecorView(), EditText.class).setText("Kettle on");
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Kettle on", m.getText());
    }

    @Test
    public void annotationPhotoFromTheCameraComesThroughTheFileProvider() throws Exception {
        show(0.5f, 1);
        View v = g.getView();
        PointF p = pix(3, 0.9);
        longPress(v, p.x, p.y);
        longPress(v, p.x, p.y);
        // Item 0 of the marker's dialog starts the camera for a result.
        shadowOf(latestAlert()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into the app's FileProvider Uri, not a plain file path.
        assertEquals("content://com.pelvedex.globilab/external/temp.jpg", out.toString());

        try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
            // Writes a 40×30 JPEG to that Uri, standing in for what the camera app writes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result comes with null data, so the image must be read from the file written above.
        // REQUEST_CAMERA_LINE sits in the low 16 bits, with 1 added above them.
        a.onActivityResult((1 << 16) + GlobiLab.REQUEST_CAMERA_LINE, Activity.RESULT_OK, null);
        assertTrue(g.markers.get(0).hasImage());
    }

    @Test
    public void curveSetupHidesShowsDotsAndRecolours() {
        show(0.5f, 1);
        a.onFragmentInteraction(GlobiLab.INTERACTION_LINE);
        idle(100);
        CurveSetup cs = (CurveSetup) a.getSupportFragmentManager().findFragmentByTag("curveSetup");
        ListView list = cs.getDialog().findViewById(R.id.curve_setup_list);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);

        // The first click hides the curve's line, the second shows it again, and the dots button
        // then sets dot mode.
        row.findViewById(R.id.curve_show_hide).performClick();
        assertEquals(LineGraphFragment.CURVE_HIDDEN_LINE, (int) g.modeList.get(0));
        row.findViewById(R.id.curve_show_hide).performClick();
        row.findViewById(R.id.curve_dots).performClick();
        assertEquals(LineGraphFragment.CURVE_DOTS, (int) g.modeList.get(0));

        row.findViewById(R.id.curve_color_button).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Hue 120 at full saturation and value is pure green. The picker's swatches are tagged
        // with their colour value, which is how this one is found.
        int green = Color.HSVToColor(new float[]{120f, 1f, 1f});
        picker.getWindow().getDecorView().findViewWithTag(green).performClick();
        assertEquals(green, g.getCurveColor(0));
        // The recolouring reaches the curve's vertex paint as well, not only the colour the
        // fragment reports.
        assertEquals(green, g.formatterList.get(0).getVertexPaint().getColor());
    }

    /** Colours repeat every nine curves, in the curve setup too. */
    @Test
    public void curveSetupColoursTheTenthCurveLikeTheFirst() {
        a = start();
        int[] ids = new int[10];
        float[][] vals = new float[10][];
        // Ten voltage curves of two samples each, so the curve setup list has ten rows.
        for (int i = 0; i < 10; i++) {
            ids[i] = Sensors.VOLTAGE;
            vals[i] = new float[]{i, i + 1};
        }
        // The fragment is already there after start, so it can be fetched before load.
        g = fragment(a, LineGraphFragment.class);
        load(a, GlobiLab.VIEW_LINE, ids, vals, 1);
        a.onFragmentInteraction(GlobiLab.INTERACTION_LINE);
        idle(100);
        CurveSetup cs = (CurveSetup) a.getSupportFragmentManager().findFragmentByTag("curveSetup");
        ListView list = cs.getDialog().findViewById(R.id.curve_setup_list);
        shadowOf(list).populateItems();
        // Row 9 is the tenth curve. Its colour button shows curve 0's colour.
        assertEquals(g.getCurveColor(0), ((TextView) list.getChildAt(9).findViewById(R.id.curve_color_button)).getCurrentTextColor());
    }

    @Test
    public void linearFitFromTheMenuAddsTheLineAndItsFormula() {
        show(0.5f, 1);
        g.addXMarker(0, 4);
        // X markers at t = 4 and t = 16 on curve 0 bound the range to fit, and with two of them
        // the fragment is ready.
        g.addXMarker(0, 16);
        assertTrue(g.readyForFit());
        shadowOf(a).clickMenuItem(R.id.action_linear_fit);
        OneSensorExpData fit = d.getSensData(1);
        assertTrue(fit.isReg());
        // On v = 0.5·t, the fitted slope regA is 0.5 and the intercept regB is 0. The fit becomes
        // sensor 1, and its formula is marker 2, after the two x markers.
        assertEquals(0.5, fit.regA, 1e-3);
        assertEquals(0, fit.regB, 1e-3);
        MarkerWidget formula = g.markers.get(2);
        assertEquals(4, formula.type);
        assertEquals(fit.regFormula(), formula.getText());
    }

    @Test
    public void curveFitListGivesQuadraticFitAndDerivative() {
        show(0.1f, 2);
        g.addXMarker(0, 2);
        g.addXMarker(0, 18);
        a.findViewById(R.id.toolbar_curevfit).performClick();
        idle(100);
        // Item 1 of the curve fit list is the quadratic fit. On v = 0.1·t², regA is 0.1, the t²
        // coefficient, which the formula text starts with.
        shadowOf(latestAlert()).clickOnItem(1);
        idle(100);
        assertEquals(0.1, d.getSensData(1).regA, 1e-3);
        assertTrue(g.markers.get(2).getText().startsWith("val=0.1 t² "));

        a.findViewById(R.id.toolbar_curevfit).performClick();
        idle(100);
        // Item 2 is the derivative, added as sensor 2. At t = 10 it takes 10 V minus 8.1 V at t =
        // 9, over one second: 1.9.
        shadowOf(latestAlert()).clickOnItem(2);
        idle(100);
        // (t^2 - (t-1)^2) / 10 at t = 10
        assertEquals(1.9, d.getY(2, 10), 1e-4);
        // Original, fit and derivative: three curves.
        assertEquals(3, g.dataList.size());
    }

    /** Two fits; deleting the first one's formula leaves the second formula on its own curve. */
    @Test
    public void deletingTheFirstOfTwoFitsKeepsTheSecondFormulaOnItsCurve() {
        show(0.5f, 1);
        g.addXMarker(0, 4);
        g.addXMarker(0, 16);
        g.curveFit(ExperimentData.FIT_LINEAR);
        g.addXMarker(0, 2);
        g.addXMarker(0, 8);
        g.curveFit(ExperimentData.FIT_LINEAR);
        // Markers 0 and 1 bound the first fit and 2 is its formula on data 1. Markers 3 and 4
        // bound the second fit, whose formula is marker 5 on data 2.
        MarkerWidget second = g.markers.get(5);
        OneSensorExpData fit = d.getSensData(2);
        g.removeMarker(2);
        // Removing marker 2 removes the first fit's curve, so the second formula's curve index
        // drops from 2 to 1 and dataList[1] is now the second fit itself.
        assertEquals(1, second.curveIndex);
        assertSame(fit, g.dataList.get(1));
    }

    /**
     * A saved tangent comes back as a tangent, and a formula marker (whose fit is not in the
     * file) is skipped rather than moving the marker read before it.
     */
    @Test
    public void markersFromAFileKeepTheirTypeAndOffsets() {
        show(0.5f, 1);
        ArrayList<Bundle> file = new ArrayList<>();
        // Tangent at (6, 0) with offset (12, −20), a formula at (10, 5) with no fit to attach to,
        // and an annotation at (3, 9) with offset (30, 40).
        file.add(marker(2, 6, 0, 12, -20));
        file.add(marker(4, 10, 5, 99, 99));
        file.add(marker(1, 3, 9, 30, 40));
        g.addMarkersFromFile(file, 3);
        // The formula entry is skipped, so the tangent and the annotation keep their own types and
        // offsets.
        assertEquals(2, g.markers.size());
        assertEquals(2, g.markers.get(0).type);
        assertEquals(12, g.markers.get(0).getOffset().x, 0);
        assertEquals(1, g.markers.get(1).type);
        assertEquals(40, g.markers.get(1).getOffset().y, 0);
    }

    private static Bundle marker(int type, float x, float y, float xOffset, float yOffset) {
        // Holds the keys the file reader takes: a line-graph marker on sensor 0 with empty text.
        Bundle b = new Bundle();
        b.putBoolean("isLine", true);
        b.putInt("type", type);
        b.putInt("iSens", 0);
        b.putFloat("X", x);
        b.putFloat("Y", y);
        b.putFloat("xOffset", xOffset);
        b.putFloat("yOffset", yOffset);
        b.putString("text", "");
        return b;
    }
}
