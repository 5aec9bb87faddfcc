/*
 * Plots one sensor's experiment samples as colored markers on a satellite map, with a vertical
 * color legend beside the map. The map handle arrives asynchronously: first from this fragment's
 * own getMapAsync in onCreate, and, if it is still missing on resume, from a nested map fragment.
 * Until the handle is set, updateMapFromData does nothing. Each update clears the map, redraws the
 * legend bitmap for the chosen sensor's value range, adds a marker for each sample that has a
 * position, and moves the camera to fit them. Markers and legend rows share one hue scale, from
 * minCol for the lowest value to maxCol for the highest.
 */
package com.pelvedex.globilab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.data.OneSensorExpData;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyMapFragment extends SupportMapFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public boolean shown = false;
    /**
     * Index of the plotted sensor; the no-argument updateMapFromData reuses it.
     */
    public int activeSens = 0;

    /**
     * Layout inflated in onCreateView. drawColorMap finds the legend ImageView through it, so
     * updates need onCreateView to have run first.
     */
    private View rootView;
    private Paint sensTextPaint = new Paint();
    private Paint tickTextPaint = new Paint();
    /**
     * Stays null until a map callback fires; updateMapFromData returns early while it is null.
     */
    private GoogleMap gMap = null;
    /**
     * Must be assigned before updateMapFromData is called, because that method reads it without a
     * null check.
     */
    ExperimentData expData = null;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Hue endpoints in degrees: the lowest value is drawn at hue 270 and the highest at hue 0,
     * with values between interpolated linearly.
     */
    private final float minCol=270;
    private final float maxCol = 0;


    /**
     * Both paints are set up once here: the sensor name at size 24, left-aligned, and tick labels
     * at size 12, centered on their x position.
     */
    public MyMapFragment() {
        sensTextPaint.setColor(Color.BLACK);
        sensTextPaint.setAntiAlias(true);
        sensTextPaint.setTextAlign(Paint.Align.LEFT);
        sensTextPaint.setTextSize(24);

        tickTextPaint.setColor(Color.BLACK);
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        tickTextPaint.setTextSize(12);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyMapFragment.
     */
    public static MyMapFragment newInstance(String param1, String param2) {
        MyMapFragment fragment = new MyMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Stores the handle from this fragment's own map. The callback runs later, so gMap can
        // still be null at the first onResume.
        getMapAsync(googleMap -> gMap = googleMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gMap == null) {
            Log.d("Yuvalal", "MapFragment.Resume:  Map handle is NULL");

            // Fallback for when no handle has arrived yet: looks for a nested map fragment in the
            // inflated layout and requests that fragment's map instead.
            SupportMapFragment mySupportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.mapFrag);
            if (mySupportMapFragment == null) {
                Log.d("Yuvalal", "mySupportMapFragment is null");
                return;
            }
            // The satellite type is set inside the callback because the handle only exists once
            // the callback fires.
            mySupportMapFragment.getMapAsync(googleMap -> {
                gMap = googleMap;
                Log.d("Yuvalal", "MapFragment.Resume: Map handle exists");
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            });
        }
        // Covers the case where an earlier callback already set the handle.
        if (gMap != null) {
            Log.d("Yuvalal", "MapFragment.Resume: Map handle exists");
            gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    private void drawColorMap(String sensName) {
    }

    /**
     * Example: with minVal 0, maxVal 35 and a 500-pixel image, value 5 maps to row 500 - 5*500/35
     * ≈ 428.6, and maxVal maps to row 0.
     */
    private float valToRow(float minVal, float maxVal, float val, int imageHeight) {
        // transform actual value to row (higher values map to upper rows)
        return imageHeight - (val - minVal) * imageHeight / (maxVal - minVal);
    }

    /**
     * Builds the legend in four steps: fills a bitmap with horizontal lines whose hue runs from
     * maxCol at the top to almost minCol at the bottom, writes the sensor name vertically through
     * the middle, draws labelled ticks at round values, then sets the bitmap on the colorMap
     * ImageView.
     */
    private void drawColorMap(String sensName, float minVal, float maxVal) {
        final int TICK_MARGIN = 10;
        final int SENS_TEXT_MARGIN = 20;
        ImageView im = rootView.findViewById(R.id.colorMap);
        // Before layout the view reports zero size, so fallback dimensions of 500 by 50 pixels
        // still let the bitmap be created.
        int imageHeight = im.getHeight();
        if (imageHeight==0)
            imageHeight=500;
        int imageWidth = im.getWidth();
        if (imageWidth==0)
            imageWidth=50;
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        float[] hsv = new float[]{1f, 1f, 1f};
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        for (int i = 0; i< imageHeight; i++){
            // In a 500-row image, row 0 gets hue 270 + 500*(-270)/500 = 0 and row 499 gets about
            // 269.5. The top is therefore the high end of the scale, matching valToRow.
            hsv[0]=minCol+((imageHeight-i)*(maxCol-minCol))/imageHeight;
            mPaint.setColor(Color.HSVToColor(hsv));  //fill with color
            canvas.drawLine(0, i, imageWidth, i, mPaint);
        }

        // draw ticks
        Rect bounds = new Rect();

        float []tickVals={0.1f,0.2f,0.5f,1f,2f,5f,10f,20f,50f,100f,200f,500f,1000f,2000f,5000f,10000f};
        int idx=0;
        float tick=tickVals[idx];
        // Picks the smallest step from the 1-2-5 series that splits the range into at most 7
        // intervals, or the series' last step. For a range of 0 to 35, a step of 2 gives 17.5
        // intervals and 5 gives exactly 7, so the tick is 5.
        while (idx < tickVals.length-1 && (maxVal-minVal)/tick > 7) {
            idx++;
            tick = tickVals[idx];
        }
        // Trims 2% of the range off each end before rounding to multiples of the tick, so no tick
        // lands right at the edge of the bar. Example: a range of 0 to 35 with tick 5 gives limits
        // 0.7 and 34.3, so ticks run from 5 to 30.
        double tickFactor= 0.02;
        double maxValNoMargin = maxVal - (maxVal - minVal) * tickFactor;
        double minValNoMargin = minVal + (maxVal - minVal) * tickFactor;
        float highVal = (float) (Math.floor(maxValNoMargin/tick)*tick);
        float lowVal = (float) (Math.ceil(minValNoMargin/tick)*tick);
        Log.d("Yuvalal", String.format("minVal=%f maxVal=%f tick=%f lowVal=%f highVal=%f",minVal,maxVal,tick,lowVal,highVal));

        sensTextPaint.getTextBounds(sensName, 0, sensName.length(),bounds);
        // The text is rotated by 90 degrees, so its height sets the horizontal extent and its
        // width the vertical one; these integer halves center it in the bar.
        float center_x = (imageWidth-bounds.height())/2;
        float center_y = (imageHeight-bounds.width())/2;
        // rows covered by the vertical sensor name, where no tick labels are drawn
        float minTextValRow = (imageHeight - bounds.width())/2-SENS_TEXT_MARGIN;
        float maxTextValRow =  (imageHeight + bounds.width())/2+SENS_TEXT_MARGIN;
        // Rotating around the text origin, drawing, then rotating back leaves the canvas unrotated
        // for the tick pass below.
        canvas.rotate(90,center_x,center_y);
        canvas.drawText(sensName,center_x,center_y,sensTextPaint);
        canvas.rotate(-90,center_x,center_y);

        float val = lowVal;
        float yPos;
        while (val <= highVal) {
            yPos = valToRow(minVal, maxVal, val, imageHeight);

            // Ticks whose row falls inside the band around the sensor name are skipped, so their
            // labels do not print over it.
            if (yPos<minTextValRow || yPos>maxTextValRow) {
                // Each tick line stops TICK_MARGIN pixels short of the right edge. Its label is
                // centered horizontally and placed just below the line.
                canvas.drawLine(0, yPos, imageWidth - TICK_MARGIN, yPos, sensTextPaint);
                String s = String.format("%.0f",val);
                Log.d("Yuvalal", (String.format("text=%s l=%d",s,s.length()) ));
                tickTextPaint.getTextBounds(s,0,s.length(),bounds);
                canvas.drawText(s, imageWidth/2, yPos+bounds.height()+5, tickTextPaint);
            }
            val = val + tick;
        }

        im.setImageBitmap(bitmap);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        Log.d("Yuvalal","inflate layout");
        // rootView keeps the inflated layout so that drawColorMap can later find the legend view.
        rootView = inflater.inflate(R.layout.fragment_my_map, container, false);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach stops onButtonPressed from calling into the detached
        // activity.
        mListener = null;
    }

    public void test() {
        if (gMap == null)
            Log.d("Yuvalal", "Map:test() -- map not ready");
    }

    public void updateMapFromData() {
        // Redraws using the sensor selected last time.
        updateMapFromData(activeSens);
    }

    /**
     * While the map is not ready this returns at once, and activeSens keeps its old value. If the
     * experiment has no GPS data, it returns right after clearing the map.
     */
    public void updateMapFromData(int activeSens) {
        // Side length in pixels of the square marker icon.
        final int d = 14;

        if (gMap==null)
            return;


        this.activeSens= activeSens;
        gMap.clear();

        Log.d("Yuvalal", String.format("hasGPS %s",expData.hasGPS() ? "true": "false"));
        if (!expData.hasGPS())
            return;

        OneSensorExpData sensData = expData.getSensData(activeSens); //the active sensor objects
        OneSensorExpData latSens =  expData.getSensData(expData.gpsLatSens);
        OneSensorExpData longSens =  expData.getSensData(expData.gpsLongSens);

        // The active sensor's extremes set both the legend labels and the marker hue scale. The
        // legend is drawn before the sample-count check, so it appears even when there are no
        // samples.
        float minVal = (float) sensData.getMinVal();
        float maxVal = (float) sensData.getMaxVal();
        drawColorMap(expData.getSensData(activeSens).name, minVal, maxVal);

        int n = expData.nSamp(activeSens);
        if (n == 0)
            return;


        // One icon bitmap serves every marker. The black circle is drawn once; each sample then
        // repaints only the colored circle on top before a descriptor is made from it.
        Bitmap bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        float[] hsv = new float[]{1f, 1f, 1f};
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        // dark circle, offset from the colored marker circle drawn below
        canvas.drawCircle(8, 8, 6, mPaint);


        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < n; i++) {
            // The latitude and longitude sensors are read at the same index as the active sensor,
            // so they need at least n samples.
            double longit = longSens.rawY(i);
            double lati = latSens.rawY(i);
            double sensVal = sensData.getAltVal(i);
            String s = expData.getFormattedY(activeSens, i);
            // A sample at exactly 0,0 gets no marker and does not enter the camera bounds.
            if (longit == 0 && lati == 0) {
                continue;
            }
            // Example: with minVal 10 and maxVal 30, a value of 20 gives hue 270 + 10*(-270)/20 =
            // 135, halfway along the scale.
            hsv[0] = minCol + (float) (sensVal - minVal) * (maxCol - minCol) / (maxVal - minVal);
            mPaint.setColor(Color.HSVToColor(hsv));  //fill with color
            canvas.drawCircle(6, 6, 6, mPaint);

            BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(bitmap);

            gMap.addMarker(new MarkerOptions().position(new LatLng(lati, longit)).title(
                    s + " " + sensData.unit)
                    .icon(bmp));
            builder.include(new LatLng(lati, longit));
        }
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, as
        // happens when every sample sat at 0,0. The camera then stays where it was.
        try {
            LatLngBounds bounds = builder.build();
            int padding = 20; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            gMap.animateCamera(cu);
        }catch(IllegalStateException exception){
            exception.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
