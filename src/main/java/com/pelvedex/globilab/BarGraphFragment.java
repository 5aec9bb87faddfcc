/*
 * Shows one sensor's samples from an ExperimentData as a bar chart in an androidplot XYPlot, and
 * lets the user pan the chart and pin annotation markers to it. The plot is built once in onResume
 * and added to the layout's FrameLayout; clearGraph then binds a sensor's series with a new
 * BarFormatter, and updateGraphFromData sets label formats, bar width and the visible x window.
 * minXY and maxXY hold that window in data units and are shared by pixel conversion, scrolling and
 * marker placement. onTouch records a mode and the finger position that onClick and onLongClick
 * read afterwards, so long-press marker editing depends on the touch handler running first.
 * Markers are packed into bundles for saving and rebuilt from them, with Y converted between
 * stored sensor units and normalized plot values.
 */
package com.pelvedex.globilab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.data.OneSensorExpData;
import com.pelvedex.globilab.dialogs.MyListFrag;
import com.pelvedex.globilab.filer.myFiler;
import com.pelvedex.globilab.widgets.ColorPickerDialog;
import com.pelvedex.globilab.widgets.MarkerWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BarGraphFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BarGraphFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BarGraphFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,View.OnLongClickListener,
        ColorPickerDialog.OnColorChangedListener {


    /**
     * True while the chart is on screen; setShown redraws the plot only when it becomes true.
     */
    public boolean shown = false;
    /**
     * Bitmap held by setMarkerImage until markers exist; cleared once it is applied or dropped so
     * onResume does not hand it on twice.
     */
    private Bitmap newBitmap = null;

    /**
     * Host activity cast in onAttach and set back to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private View rootView;
    /**
     * Null until the first onResume; clearGraph and updateGraphFromData return early while it is
     * null.
     */
    XYPlot plot = null;
    /**
     * Created together with the plot, so setMarkerImage uses a null list to tell that the view is
     * not built yet; touchedMarkerIndex indexes into it.
     */
    ArrayList<MarkerWidget> markers;

    /**
     * Source of samples, time step, first and last x and the normalization used for labels; it
     * must be set before clearGraph or updateGraphFromData run.
     */
    ExperimentData expData = null;

    SimpleXYSeries series = null;
    /**
     * Series currently plotted, replaced on each clearGraph call.
     */
    OneSensorExpData data = null;
    /**
     * Its fill paint carries the bar colour; clearGraph replaces it with a new formatter painted
     * blue, so setSensor reads the colour first to keep it.
     */
    BarFormatter formatter = null;

    // Value of x,y at the lower left corner, and at the upper right corner (uses real x,y values)
    private PointF minXY;
    /**
     * updateGraphFromData sets y to -0.1 and 1.1, matching the fixed range boundaries from
     * clearGraph; scroll shifts only the x values.
     */
    private PointF maxXY;

    Number series1Numbers[] = {1,8,5,2,7,4,2,7,3,2};
    Number series2Numbers[] = {4,6,3,8,2,10,2,4,5,5};

    /**
     * Sensor last passed to clearGraph with a non-negative index; a negative index reuses it, and
     * the range label formatter renormalizes with it.
     */
    int axisSensor = 0;


    /**
     * Touch modes; markerTouchMode reuses NONE and compares against the marker part codes 1 and 2
     * returned by isTouchingMarker.
     */
    final static int NONE = 0;
    final static int ONE_FINGER_DOWN = 1;
    final static int ONE_FINGER_DRAG = 3;
    final static int TWO_FINGERS_DRAG = 4;
    final static int AFTER_DRAG_IGNORE_TAP = 5;
    /**
     * Written by onTouch and read by onClick and onLongClick. AFTER_DRAG_IGNORE_TAP is set when a
     * finger lifts after a drag, so the click that follows is swallowed once and the mode goes
     * back to NONE.
     */
    int mode = NONE;

    /**
     * Pixel change between two successive move events, previous minus current, so a finger moving
     * right or down gives a negative value.
     */
    float lastHScrolling,lastVScrolling;
    float distBetweenFingers;

    /**
     * Set at ACTION_DOWN and moved on each drag step; onClick and onLongClick treat it as the tap
     * point.
     */
    PointF firstFinger;
    // What we touched last
    int markerTouchMode = NONE; //{none, markerText, markerOffset}
    /**
     * Set by isTouchingMarker, -1 when nothing was hit. Dialog buttons and setMarkerImage read it
     * later, so they act on whichever marker was found last.
     */
    int touchedMarkerIndex;
    // ---  ---  --- Constants

    // Graph drawing
    private final int combinedBarWidth = 900; // max width all bars will consume together when number of samples is small
    /**
     * Example: 10 samples give 900/10 = 90 px bars, 5 samples give 180 capped to 140 px, and 36 or
     * more samples use this 25 px width.
     */
    private final int minBarWidth = 25; // when number of samples is large, new bars will be narrower
    /**
     * From this many samples up, bars use minBarWidth; above it, updateGraphFromData shows only
     * this many samples in the window.
     */
    private final int maxBars = 36;

    /**
     * ctx and filer come from setContext; onResume restarts the app when ctx is still null.
     */
    private Context ctx;
    private myFiler filer;
    public BarGraphFragment() {
        // Required empty public constructor
    }
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the fragment arguments, which survive recreation of the fragment,
     * unlike fields set through setContext.
     */
    public static BarGraphFragment newInstance(String param1, String param2) {
        BarGraphFragment fragment = new BarGraphFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onResume; ctx is used for dialogs and assets, filer for reading marker
     * images of stored experiments.
     */
    public void setContext(Context _ctx,myFiler _filer){
        ctx =_ctx;
        filer = _filer;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Registers the root view for click, long click and touch with this fragment. onTouch returns
     * false, so the view still turns the same gestures into click and long-click calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bar_graph,container,false);
        rootView.setClickable(true);
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);

        rootView.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DebugLog", "Bar Graph: onResume");
        // Without a context the fragment cannot build anything, so it falls back to
        // GlobiLab.baseCtx, relaunches the app's launch activity with CLEAR_TOP and returns before
        // creating the plot.
        if(ctx==null){
            Log.d("bug", "Bar Graph: onResume. ctx is null!");
            ctx = GlobiLab.baseCtx;
            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return;
        }

        // Built only once; later resumes reuse the plot already attached to the FrameLayout.
        if (plot == null) {
            plot = new XYPlot(getActivity(), "test title");
            markers = new ArrayList<>();

            plot.getDomainLabelWidget().setText(getActivity().getString(R.string.time_s_));
            plot.getDomainLabelWidget().pack();
            plot.setDomainLabel(getActivity().getString(R.string.time_s_));
            plot.setRangeLabel(getActivity().getString(R.string.humidity_rh_));

            // ## 3: Set Look & Feel ##

            int ax_lbl_col = Color.BLACK;
            int gr_col = Color.BLACK;
            Paint graphLine = new Paint();
            graphLine.setColor(gr_col);
            Paint grid = new Paint();
            grid.setColor(Color.BLACK);
            grid.setStrokeWidth(3.0f);
            Paint yellowFill = new Paint();
            yellowFill.setColor(Color.YELLOW);

            // Zero plot margins and 1 px widget margins let the grid fill almost the whole frame.
            plot.setPlotMargins(0, 0, 0, 0);
            plot.setPlotPadding(0, 0, 0, 0);
            plot.getGraphWidget().setMargins(1, 1, 1, 1);
            plot.getGraphWidget().setPadding(1, 1, 1, 1);
            plot.setBorderStyle(Plot.BorderStyle.ROUNDED, 10f, 10f);

            // Colors
            plot.getDomainLabelWidget().getLabelPaint().setColor(ax_lbl_col);
            plot.getDomainLabelWidget().getLabelPaint().setTextSize(20);
            plot.getDomainLabelWidget().pack();
            plot.getRangeLabelWidget().getLabelPaint().setColor(ax_lbl_col);
            plot.getRangeLabelWidget().getLabelPaint().setTextSize(20);
            plot.getRangeLabelWidget().pack();
            plot.getGraphWidget().getDomainGridLinePaint().setColor(gr_col);
            plot.getGraphWidget().getRangeGridLinePaint().setColor(gr_col);
            plot.getGraphWidget().getDomainLabelPaint().setColor(ax_lbl_col);
            plot.getGraphWidget().getRangeLabelPaint().setColor(ax_lbl_col);
            plot.getGraphWidget().getDomainOriginLinePaint().setColor(ax_lbl_col);
            plot.getGraphWidget().getRangeOriginLinePaint().setColor(ax_lbl_col);
            // Null origin label and background paints turn off drawing of those parts.
            plot.getGraphWidget().setDomainOriginLabelPaint(null);
            plot.getGraphWidget().setRangeOriginLabelPaint(null);
            plot.getGraphWidget().setBackgroundPaint(null);
            plot.getBackgroundPaint().setColor(Color.WHITE);
            plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);

            // legend
            setLegendDim(1);
            // Translucent light gray legend background, alpha 140 of 255.
            Paint p = new Paint();
            p.setColor(Color.LTGRAY);
            p.setStyle(Paint.Style.FILL);
            p.setAlpha(140);
            plot.getLegendWidget().setBackgroundPaint(p);
            plot.getLegendWidget().getTextPaint().setColor(Color.BLACK);
            plot.getLegendWidget().setPadding(10, 10, 1, 10);
            // Anchored by its top right corner, 20 px from the right edge and 35 px from the top.
            plot.getLegendWidget().position(20, XLayoutStyle.ABSOLUTE_FROM_RIGHT, 35, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.RIGHT_TOP);

            plot.getLegendWidget().setIconSizeMetrics(new SizeMetrics(15,SizeLayoutType.ABSOLUTE,
                    15,SizeLayoutType.ABSOLUTE));
            plot.getLegendWidget().setDrawIconBackgroundEnabled(false);
            plot.getLegendWidget().setDrawIconBorderEnabled(false);

            FrameLayout FL = rootView.findViewById(R.id.bar_layout);
            FL.addView(plot);

            // Placeholder window until updateGraphFromData computes the real one from the data.
            minXY = new PointF(0,0);
            maxXY = new PointF(10,10);
        }
        // A bitmap that arrived before the markers existed is handed on now.
        if( newBitmap != null){
            setMarkerImage(newBitmap);
        }
    }

    /**
     * Legend width is 30 px per plotted sensor with a floor of two, so 0 or 1 sensors give 60 px
     * and 3 give 90 px; height is fixed at 150 px.
     */
    void setLegendDim(int nSensorsPlotted){
        int nPlotted = nSensorsPlotted;
        if(nPlotted<2) nPlotted = 2;
        plot.getLegendWidget().setSize(new SizeMetrics(nPlotted*30,SizeLayoutType.ABSOLUTE,150,SizeLayoutType.ABSOLUTE));

    }

    /**
     * The uri is ignored; the host is told about a bar graph interaction.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(GlobiLab.INTERACTION_BAR);
        }
    }

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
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
        mListener = null;
    }

    /**
     * Switches the plotted sensor while keeping the bar colour, since clearGraph resets it to
     * blue. Needs formatter set, that is, clearGraph must have run once before.
     */
    public void setSensor(int sensorIndex) {

        Paint pFill = formatter.getFillPaint();
        int color = pFill.getColor();
        clearGraph(sensorIndex);
        formatter.getFillPaint().setColor(color);
        updateGraphFromData();

    }

    /**
     * Redraw happens only when shown; hiding leaves the plot untouched.
     */
    public void setShown(boolean b){
        shown = b;
        if(shown) plot.redraw();
    }

    /**
     * Returns silently before onResume has built the plot. Marker widgets are removed from the
     * layout manager before the list is cleared, otherwise they would stay drawn on the new
     * sensor.
     */
    public void clearGraph(int sensorIndex){
        if(( plot==null)|| (markers == null) )return;
        if ( sensorIndex < 0) sensorIndex = axisSensor;
        else axisSensor = sensorIndex;

        Log.d("DebugLog",String.format("CLEAR BAR GRAPH"));
        //Clear markers:
        for (MarkerWidget marker : markers) {
            plot.getLayoutManager().remove(marker);
        }
        markers.clear();

        plot.clear();
        data = expData.getSensData(sensorIndex);

        formatter = new BarFormatter();

        // The formatter is the same object whose fill paint is recoloured next, so setting the
        // colour after addSeries still applies.
        plot.addSeries(data, formatter);

        formatter.getFillPaint().setColor(Color.BLUE);


        // Plotted values are normalized, so a fixed -0.1 to 1.1 range leaves a small margin above
        // and below 0 and 1.
        plot.setRangeBoundaries(-0.1, 1.1, BoundaryMode.FIXED);
        plot.setRangeLabel(expData.getSensData(sensorIndex).nameAndUnit);
        String domainLabel = getActivity().getString(R.string.time_s_);
        // A time step of 0 means samples are counted rather than timed, so the axis is labelled in
        // samples.
        if( expData.getDt() == 0 )  domainLabel = getActivity().getString(R.string.samples);
        plot.setDomainLabel(domainLabel);

        // Example: first x 0 and last x 9 give boundaries -0.5 to 9.5 with a tick at every
        // integer, so each bar sits centered on its own tick.
        if(expData.nSamp()>0 && expData.getDt() == 0){
            // Make sure bar position and width are correct (so they'll be centered on ticks, and a tick for each bar)
            plot.setDomainBoundaries(expData.firstX(sensorIndex)-0.5,expData.lastX(sensorIndex)+0.5, BoundaryMode.FIXED);
            plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);   // make sure there is a tick for each bar
            plot.setUserDomainOrigin((double)-1);

        }else{
            //Offset first bar to the left.
            double dt = Math.max(1,expData.getDt());
            // dt below 1 is raised to 1; dt = 0.5 gives origin -1 and a tick every 2 units.
            plot.setUserDomainOrigin(-dt);
            plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, dt*2);
        }
    }
    /**
     * Recomputes label formats, bar width and the x window; does nothing when there are no samples
     * or no plot yet.
     */
    public void updateGraphFromData(){
        if(expData.nSamp()<1 || plot == null)return;
        // Reduce labels
        if( expData.getDt() == 0 ){
            // Sample-count axes show 1-based sample numbers: value 0 is labelled "1", value 4 is
            // labelled "5".
            plot.setDomainValueFormat(new NumberFormat() {
                @Override
                public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
                    String str = String.format("%d", (int) value +1);
                    return new StringBuffer(str);
                }
                @Override
                public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
                    return null;
                }

                @Override
                public Number parse(String string, ParsePosition position) {
                    return null;
                }
            });
        }
        // Plotted values are normalized; each range label is mapped back to sensor units for
        // axisSensor and printed with at most one decimal.
        plot.setRangeValueFormat(new NumberFormat() {
            public final DecimalFormat df = new DecimalFormat("#.#");
            @Override
            public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
                double renormalizedValue = expData.renormVal(value, axisSensor);
                return df.format(renormalizedValue,buffer,field);
            }
            @Override
            public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
                return null;
            }
            @Override
            public Number parse(String string, ParsePosition position) {
                return null;
            }
        });


        //set bar width:
        BarRenderer barRenderer = ((BarRenderer) plot.getRenderer(BarRenderer.class));
        // The width is the 900 px budget split across samples, capped at 140 px; integer division,
        // so 7 samples give 128 px.
        if(expData.nSamp()<maxBars)barRenderer.setBarWidth(Math.min(140,combinedBarWidth/expData.nSamp()));
        else barRenderer.setBarWidth(minBarWidth);


        //set domainBoundries
        float xMin =(float) expData.firstX();
        float xMax =(float) expData.lastX();
        // With more samples than maxBars, a stored experiment shows its first maxBars samples,
        // while an online run shows its last maxBars. Example: 50 samples online start the window
        // at getT(14).
        if(expData.nSamp() > maxBars){
            if(!expData.online) xMax = (float)expData.getT(maxBars-1);
            else{
                xMax =(float) expData.lastX();
                xMin = (float)expData.getT(expData.nSamp()-maxBars);
            }
        }
        float dt = (float) expData.getDt();
        // A time step of 0 is treated as 1, so each edge gets half a bar of padding: x from 0 to 9
        // with dt 1 gives -0.5 to 9.5.
        if( dt == 0 ) dt = 1;
        minXY = new PointF(xMin - (dt)/2,-0.1f);
        maxXY = new PointF(xMax + (dt)/2,1.1f);
        // Replaces the domain boundaries that clearGraph set.
        plot.setDomainBoundaries(minXY.x,maxXY.x, BoundaryMode.FIXED);

        plot.redraw();
    }

    /**
     * Restores the computed window, which undoes scrolling, then moves markers back onto their
     * stored data coordinates.
     */
    public void revert(){
        updateGraphFromData();
        redrawAndUpdateMarkers();
    }


    /**
     * ColorPickerDialog callback; recolours the single bar series and redraws.
     */
    @Override
    public void colorChanged(int color) {
        formatter.getFillPaint().setColor(color);
        plot.redraw();
    }

    @Override
    public void colorPickerDismissed() {

    }

    /**
     * iSens is only logged, since one formatter colours the one plotted series. Does nothing until
     * clearGraph has created the formatter; the picker opens with the current colour.
     */
    public void changeColor(int iSens){
        int color;
        if (formatter == null) return;
        Log.d("DebugLog",String.format("change color for sens %d",iSens));
        color = formatter.getFillPaint().getColor();
        ColorPickerDialog colorPickerDialog =  new ColorPickerDialog(ctx,
                this, color);
        colorPickerDialog.show();


    }

    /**
     * Markers are placed in pixels, so after the window moves each one is recomputed from its
     * stored data coordinates before the redraw.
     */
    private void redrawAndUpdateMarkers(){
        for (MarkerWidget marker : markers) {
            repositionMarker(marker);
        }
        plot.redraw();
    }

    /**
     * Only type 1 markers are moved; other types keep their current pixel place.
     */
    public void repositionMarker(MarkerWidget marker){
        if(marker.type == 1)
            moveAnnotationToXY(marker,new PointF((float)marker.xVal  ,(float)marker.yVal),false);
    }
    /**
     * dXY is in data units, as produced by shiftForMarkerH and shiftForMarkerV.
     */
    public void moveAnnotationByXY(MarkerWidget marker, PointF dXY) {
        // Move a marker by dx,dy (real X,Y values)
        PointF XY = new PointF((float)(marker.xVal+dXY.x),(float)(marker.yVal+dXY.y));
        moveAnnotationToXY(marker,XY,false);
    }
    /**
     * Decodes an app asset into a bitmap; returns null when the asset cannot be opened.
     */
    private Bitmap getBitmapFromAsset(String strName)
    {
        AssetManager assetManager = ctx.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);

        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }
    private Bitmap getBitmapFromExpansionFile(String filePath)
    {
        // try-with-resources closes the filer's stream; an IOException yields a null bitmap.
        try (InputStream istr = filer.getInputStream(filePath,MyListFrag.EXPERIMENTS_IMAGES)) {
            return BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            return null;
        }
    }
    private Bitmap getBitmapFromUserPath(String filePath)
    {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(filePath);
    }
    /**
     * Stores the data coordinates on the marker, then converts them to pixels with the current
     * window. Only addAnnotation passes adjustOffset true and gets position; the other callers use
     * moveTo. Redraws the whole plot on each call.
     */
    public void moveAnnotationToXY(MarkerWidget marker, PointF xy,boolean adjustOffset){
        // Move a marker to XY (real X,Y values)
        marker.xVal = xy.x;
        double xPix = xValToPix(xy.x,false);
        marker.yVal = xy.y;
        double yPix = yValToPix(xy.y,false);

        if(adjustOffset)
            marker.position((float)xPix,(float)yPix);
        else
            marker.moveTo((float)xPix,(float)yPix);

        marker.pack();
        plot.redraw();
    }

    /**
     * dX and dY are raw pixel deltas from onTouch, passed through without unit conversion.
     */
    public void dragBubble(MarkerWidget marker, float dX, float dY) {
        // move marker bubble pixel location only
        marker.moveBubbleBy(dX,dY);
    }

    /**
     * Builds a 10 dp square marker, lets it fix its offsets against the current window, places it
     * at the data point and appends it, so its index is the old list size.
     */
    public MarkerWidget addAnnotation(PointF xy){
        // Add a new annotation
        MarkerWidget M = new MarkerWidget(plot.getLayoutManager(),new SizeMetrics(PixelUtils.dpToPix(10), SizeLayoutType.ABSOLUTE,  PixelUtils.dpToPix(10), SizeLayoutType.ABSOLUTE),0,1,ctx);
        M.fixOffsets(xy,minXY,maxXY);
        moveAnnotationToXY(M,xy,true);
        markers.add(M);
        return  M;
    }
    /**
     * Removes the widget from the layout manager as well as from the list; markers after it shift
     * down one index.
     */
    public void removeMarker(int iMarker){
        MarkerWidget M;
        M = markers.get(iMarker);
        plot.getLayoutManager().remove(M);
        markers.remove(iMarker);
        redrawAndUpdateMarkers();
    }
    public void setMarkerText(int iMarker, String s){
        MarkerWidget M;
        M = markers.get(iMarker);
        M.setText(s);
        redrawAndUpdateMarkers();
    }
    /**
     * If the markers are not built yet, the bitmap is kept for onResume. Otherwise it goes to the
     * marker last found by isTouchingMarker; markers built after the photo was taken (GlobiLab
     * recreated while the camera was open) no longer hold that marker, and the bitmap is dropped.
     */
    public void setMarkerImage(Bitmap newBitmap){
        if(markers == null){
            this.newBitmap = newBitmap;
            return;
        }
        if(touchedMarkerIndex >= markers.size()){
            this.newBitmap = null;
            return;
        }
        // touchedMarkerIndex is checked against the list size above, but it can still be -1 if the
        // last search found no marker.
        MarkerWidget M = markers.get(touchedMarkerIndex);
        M.setImage(newBitmap);
        redrawAndUpdateMarkers();
        // Cleared so onResume does not apply the same bitmap again.
        this.newBitmap = null;
    }

    /**
     * Rebuilds saved markers; bundles flagged as lines are skipped. Saved Y is in sensor units and
     * is normalized with sensor 0 before placing. Images are read through the filer for stored
     * experiments or decoded from a path otherwise.
     */
    public void addMarkersFromFile(ArrayList<Bundle> markerBundles,int fileStorageType){
        MarkerWidget M=null;
        for(Bundle markerBundle : markerBundles){
            if (!markerBundle.getBoolean("isLine")){
                float xVal = markerBundle.getFloat("X");
                float yVal = markerBundle.getFloat("Y");
                int markerType = markerBundle.getInt("type");
                switch (markerType) {
                    case 1:
                        Log.d("DebugLog", String.format("read XY=(%f,%f). renorm Y=%f", xVal, yVal, expData.normValFromRaw(yVal, 0)));
                        M = addAnnotation(new PointF(xVal, (float) expData.normValFromRaw(yVal, 0)));
                        M.setText(markerBundle.getString("text"));
                        String fileName = markerBundle.getString("imageFile");
                        if (fileName != null) {
                            Bitmap bitmap = null;
                            // Storage type EXPERIMENTS_GLOBI reads the image through the filer.
                            // Any other type treats the name as a file path.
                            if (fileStorageType == MyListFrag.EXPERIMENTS_GLOBI) {
                                bitmap = getBitmapFromExpansionFile(fileName);
                            } else {
                                bitmap = getBitmapFromUserPath(fileName);
                            }
                            M.setImage(bitmap);
                        }
                }
                // Applied after addAnnotation, so the saved offset replaces the one set when the
                // marker was created.
                float xOffset = markerBundle.getFloat("xOffset");
                float yOffset = markerBundle.getFloat("yOffset");
                M.setOffsetTo(xOffset, yOffset);
            }
        }
        // A single redraw after all markers are placed.
        redrawAndUpdateMarkers();
    }

    /**
     * Y is saved in sensor units through renormVal with each marker's own curveIndex. Images are
     * not stored here, only a hasImage flag.
     */
    public ArrayList<Bundle> packMarkersForSave(){
        // Collect markers params for saving to file
        ArrayList<Bundle> stateB_list = new ArrayList<>();
        for(MarkerWidget marker : markers){
            Bundle stateB = new Bundle();
            stateB.putBoolean("isLine",false);
            stateB.putInt("markerType",marker.type);
            stateB.putInt("iSens",marker.curveIndex);
            stateB.putFloat("X",(float)marker.xVal);
            stateB.putFloat("Y",(float)expData.renormVal(marker.yVal,marker.curveIndex));
            stateB.putString("text",marker.getText());
            stateB.putBoolean("hasImage",marker.hasImage());
            stateB.putFloat("xOffset",marker.getOffset().x);
            stateB.putFloat("yOffset",marker.getOffset().y);

            stateB_list.add(stateB);
        }
        return stateB_list;
    }

    /**
     * Bitmaps come in marker order, skipping markers without images, so the n-th bitmap belongs to
     * the n-th bundle whose hasImage is true.
     */
    public ArrayList<Bitmap> packImagesForSave(){
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        for(MarkerWidget marker : markers)
            if(marker.hasImage()){
                bitmapList.add(marker.getImage());
            }
        return bitmapList;
    }


    // Conversion functions
    private double xValToPix(double xVal, boolean includeOffsets) {
        // Linear map of the window onto the grid rectangle: window 0 to 10, grid width 500 and
        // left edge 20 put x = 5 at 270 px.
        RectF gridRect = plot.getGraphWidget().getGridRect();
        return (double) ValPixConverter.valToPix(xVal,minXY.x,maxXY.x,gridRect.width(),false) + gridRect.left;
    }

    private double yValToPix(double yVal, boolean includeOffsets) {
        RectF gridRect = plot.getGraphWidget().getGridRect();
        // The flag flips the axis so larger values sit higher; the grid's top edge is then added.
        return (double) ValPixConverter.valToPix(yVal,minXY.y,maxXY.y,gridRect.height(),true) + gridRect.top;
    }

    /**
     * Returns the part code of the first marker hit, in list order, and records its index; with no
     * hit the index is -1 and NONE is returned.
     */
    private int isTouchingMarker(PointF touchPix){
        touchedMarkerIndex= -1;
        for( int iMarker = 0; iMarker<markers.size(); iMarker++){
            MarkerWidget marker =  markers.get(iMarker);
            int markerPart = marker.isTouching(touchPix);
            if(markerPart!= NONE){
                touchedMarkerIndex = iMarker;
                return markerPart;
            }
        }
        return NONE;
    }

    /**
     * Returns false so the view still raises click and long-click events, which read the mode and
     * finger position left here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Movement within 25 px of the down point still counts as a tap.
        final int ONE_FINGER_DRAG_RADIUS = 25;

        PointF touchPos;
        // ACTION_MASK strips the pointer index, so a second finger's up event also lands in the up
        // case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Finger is down
                firstFinger = new PointF(event.getX(),event.getY());
                // The part under the finger is found at down time, so a following drag moves that
                // marker instead of scrolling.
                markerTouchMode=isTouchingMarker(firstFinger);
                mode = ONE_FINGER_DOWN;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Single or two finger tap
                if(mode == ONE_FINGER_DRAG || mode == TWO_FINGERS_DRAG) mode=AFTER_DRAG_IGNORE_TAP;
                break;

            // Two fingers or one finger drag
            case MotionEvent.ACTION_MOVE:
                // Decide whether one finger has moved far enough to register as dragging
                if (mode == ONE_FINGER_DOWN) {
                    touchPos = new PointF(event.getX(), event.getY());
                    // Example: a move of (3, 4) px gives 5 px, below the threshold, so the mode
                    // stays ONE_FINGER_DOWN.
                    double radiusB = Math.sqrt(Math.pow(firstFinger.x - touchPos.x, 2) + Math.pow(firstFinger.y - touchPos.y, 2));
                    if (Math.abs(radiusB) > ONE_FINGER_DRAG_RADIUS) {
                        mode = ONE_FINGER_DRAG;
                    }
                }
                if (mode == ONE_FINGER_DRAG) {
                    // ONE FINGER DRAG
                    PointF oldFirstFinger = firstFinger;
                    // firstFinger moves with the finger so each event measures only the step since
                    // the previous one.
                    firstFinger = new PointF(event.getX(), event.getY());
                    lastHScrolling = oldFirstFinger.x - firstFinger.x;
                    lastVScrolling = oldFirstFinger.y - firstFinger.y;
                    if(markerTouchMode==NONE){
                        // A finger moving left gives a positive pan, shifting the window to larger
                        // x; the boundaries are then applied to the plot.
                        scroll(lastHScrolling);
                        plot.setDomainBoundaries(minXY.x,maxXY.x, BoundaryMode.FIXED);
                    }
                    // Part 2 moves the marker point in data units. X is negated because the delta
                    // is old minus new; Y is not, because pixel y grows downward while values grow
                    // upward. Type 3 markers are not moved.
                    if(markerTouchMode==2){
                        if(markers.get(touchedMarkerIndex).type != 3){
                            PointF dXY = new PointF(-shiftForMarkerH(lastHScrolling),shiftForMarkerV(lastVScrolling));
                            moveAnnotationByXY(markers.get(touchedMarkerIndex),dXY);
                        }
                    }
                    // Part 1 moves only the text bubble, in pixels.
                    if(markerTouchMode==1){
                        dragBubble(markers.get(touchedMarkerIndex),lastHScrolling,lastVScrolling);
                    }
                    redrawAndUpdateMarkers();
                }

                break;
        }
        return false;
    }

    /**
     * Scales by the full plot width, not the grid width: a 10 unit window over 1000 px gives 0.01
     * units per pixel.
     */
    private float shiftForMarkerH(float shiftPix) {
        // Given shift amount in pixels, return shift amount in graph units
        return shiftPix*((maxXY.x - minXY.x)/plot.getWidth());
    }


    private float shiftForMarkerV(float shiftPix) {
        // Given shift amount in pixels, return shift amount in graph units
        return shiftPix*((maxXY.y - minXY.y)/plot.getHeight());
    }

    /**
     * Moves both edges equally: a 50 px pan over a 20 unit window and 1000 px width shifts the
     * window by 1 unit.
     */
    private void scroll(float pan) {
        float scrolledX = pan*((maxXY.x - minXY.x)/plot.getWidth());
        minXY.x += scrolledX;
        maxXY.x += scrolledX;
    }

 /**
  * The first click after a drag is swallowed and resets the mode. The tap point is the down
  * position; a tap on the legend inside the grid tells the host, other taps are passed to each
  * marker's isTouching.
  */
 @Override
    public void onClick(View view) {
        if(mode == AFTER_DRAG_IGNORE_TAP){
            mode = NONE;
            return;
        }
        if(mode == ONE_FINGER_DRAG || mode == TWO_FINGERS_DRAG)return;
        PointF tapPoint = firstFinger;
        if(plot.getGraphWidget().getGridRect().contains(tapPoint.x,tapPoint.y)) {
            if (plot.getLegendWidget().containsPoint(tapPoint)) {
                Log.d("DebugLog", String.format("tap inside legend"));
                mListener.onFragmentInteraction(GlobiLab.INTERACTION_BAR);
            }else {
                if (plot.getLegendWidget().containsPoint(tapPoint)) {
                    Log.d("DebugLog", String.format("tap inside legend"));
                }
                for (MarkerWidget marker : markers) {
                    marker.isTouching(tapPoint);
                }
            }
        }else{
            Log.d("DebugLog","Touch outside of grid");
        }
    }
    /**
     * Long press inside the grid opens the options dialog for a type 1 marker under the finger, or
     * adds a new marker at that point; outside the grid it returns false and leaves the event
     * unconsumed.
     */
    @Override

    public boolean onLongClick(View view) {
        if(mode == AFTER_DRAG_IGNORE_TAP){
            mode = NONE;
            return false;
        }
        if(mode == ONE_FINGER_DRAG || mode == TWO_FINGERS_DRAG)return false;
        if( plot.getGraphWidget().getGridRect().contains(firstFinger.x,firstFinger.y)){
            // Also updates touchedMarkerIndex, which the dialog buttons read when pressed.
            int iMarkerAndPart = isTouchingMarker(firstFinger);
            if(iMarkerAndPart != NONE){
                MarkerWidget M = markers.get(touchedMarkerIndex);
                if( M.type == 1){
                    // Annotation options: photo, gallery, text, delete
                    final EditText input;
                    // Prefilled with the marker's text so Done can save an edit.
                    input = new EditText(ctx);
                    input.setText(M.getText());
                    input.setHint(M.getTextHint());
                    new AlertDialog.Builder(ctx)
                            .setTitle(R.string.annotation_options)
                            .setItems(new CharSequence[]
                                            {ctx.getString(R.string.take_photo), ctx.getString(R.string.choose_from_gallery)},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which){
                                                case 0:
                                                    Log.d("DebugLog",String.format("take photo"));
                                                    // The photo is written to temp.jpg in external
                                                    // storage. Camera and gallery results return to this
                                                    // fragment under REQUEST_CAMERA_BAR and SELECT_FILE_BAR.
                                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // The camera writes its photo to temp.jpg in
                                                    // external storage, handed over as a FileProvider
                                                    // uri under the app's authority.
                                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            FileProvider.getUriForFile(ctx, "com.pelvedex.globilab", new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                                    startActivityForResult(cameraIntent, GlobiLab.REQUEST_CAMERA_BAR);
                                                    break;
                                                case 1:
                                                    Log.d("DebugLog",String.format("gallery"));
                                                    // Go to the Gallery
                                                    Intent galIntent = new Intent(Intent.ACTION_PICK,
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    galIntent.setType("image/*");
                                                    startActivityForResult(galIntent, GlobiLab.SELECT_FILE_BAR);
                                                    break;
                                                default:
                                                    Log.d("DebugLog",String.format("nothing"));

                                            }
                                        }
                                    })
                            .setView(input)
                            .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Editable value = input.getText();
                                    // Uses touchedMarkerIndex at the moment Done is pressed, not
                                    // when the dialog opened.
                                    setMarkerText(touchedMarkerIndex, value.toString());
                                }
                            })
                            .setNegativeButton(R.string.delete_annotation, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Deletes the marker at the index recorded by the last
                                            // marker search.
                                            removeMarker(touchedMarkerIndex);
                                        }
                                    }
                            )
                            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }

            }
            else{
                Log.d("DebugLog","Add annotation at "+ firstFinger.x + "," + firstFinger.y);
                XYGraphWidget GW = plot.getGraphWidget();
                // The graph widget converts the touch pixel into data coordinates for the new
                // marker.
                double x = GW.getXVal(firstFinger.x);
                double y = GW.getYVal(firstFinger.y);
                addAnnotation(new PointF((float)x,(float)y));
            }
        }else{
            return false;
        }
        // Returning true consumes the long press, so no click follows it.
        redrawAndUpdateMarkers();
        return true;
    }

    /**
     * Lets the fragment send command codes such as GlobiLab.INTERACTION_BAR to its host activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int command);
    }

}
