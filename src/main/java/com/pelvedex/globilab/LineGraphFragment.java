/*
 * Draws each sensor curve of an ExperimentData on an androidplot XYPlot and lets the user pan,
 * pinch-zoom, pick the value-axis curve and place markers, tangents, annotations and fit formulas.
 * onCreateView inflates the layout and makes the fragment its touch, click and long-click
 * listener. onResume builds the plot once. clearGraph then fills dataList, modeList and
 * formatterList, which stay aligned by curve index. minXY and maxXY hold the visible window in
 * data units and are shared by the pixel converters, scrolling, zooming and marker placement, and
 * markers are re-placed from their stored data values after changes. onTouch sorts gestures into
 * mode, which onClick and onLongClick read to ignore taps after drags before acting on the tap
 * point.
 */
package com.pelvedex.globilab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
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
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.data.OneSensorExpData;
import com.pelvedex.globilab.dialogs.MyListFrag;
import com.pelvedex.globilab.filer.myFiler;
import com.pelvedex.globilab.widgets.MarkerWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Timer;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * LineGraphFragment.OnFragmentInteractionListener interface
 * to handle interaction events.
 */
public class LineGraphFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Gesture states kept in mode: ONE_FINGER_DOWN becomes ONE_FINGER_DRAG after 25 px of
	 * movement, and AFTER_DRAG_IGNORE_TAP lets the click that follows a drag be swallowed.
	 */
	static final int NONE = 0;
	static final int ONE_FINGER_DOWN = 1;
	static final int ONE_FINGER_DRAG = 3;
	static final int TWO_FINGERS_DRAG = 4;
	static final int AFTER_DRAG_IGNORE_TAP = 5;

	/**
	 * Starting distance larger than any squared pixel distance, so the first real candidate always
	 * replaces it.
	 */
	static final double DINF = Double.MAX_VALUE;
	/**
	 * Display modes kept in modeList: formatCurves treats odd values as dots and values below
	 * CURVE_LINE as hidden.
	 */
	public static int CURVE_HIDDEN_LINE = 0;
	public static int CURVE_HIDDEN_DOTS = 1;
	public static int CURVE_LINE = 2;
	public static int CURVE_DOTS = 3;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;
	private int count = 0;

	/**
	 * Visible window in data units, x as time and y as normalized value; both stay null until
	 * onResume builds the plot, which setShown and revert check.
	 */
	private PointF minXY=null;
	private PointF maxXY=null;
	private View V;
	public boolean shown = false;

	/**
	 * Holds an image that arrives through setMarkerImage before the markers list exists, until
	 * onResume applies it.
	 */
	private Bitmap newBitmap = null;

	private final static int TIME_UNIT_mSec = 1;
	private final static int TIME_UNIT_Sec = 2;
	private final static int TIME_UNIT_Min = 3;
	private final static int TIME_UNIT_Hour = 4;

	/**
	 * Chosen by setTimeUnit from the end of the window; drives formattedTime and timeUnitString.
	 */
	private int timeUnit = TIME_UNIT_Sec;

	/**
	 * Set by setContext and returned by getContext; onResume treats null as a relaunch case.
	 */
	private Context ctx;
	private myFiler filer;
	Timer t = null;
	
	XYPlot plot = null;

	ExperimentData expData = null;
	ArrayList<SimpleXYSeries> seriesList = null;
	/**
	 * Per-curve lists with the same indexing as the sensors of expData; clearGraph,
	 * addSpecialCurve and clearOneCurve add or remove the same index in all three.
	 */
	ArrayList<OneSensorExpData> dataList = null;
	ArrayList<Integer> modeList = null;
	ArrayList<LineAndPointFormatter> formatterList = null;
	double xStep;

	// list of all markers
	ArrayList<MarkerWidget> markers;
	/**
	 * Set by isTouchingMarker, -1 when nothing was hit; the dialog callbacks and setMarkerImage
	 * read it later, after the touch has ended.
	 */
	int touchedMarkerIndex;

	Number[] series1Numbers = {1, 8,5, 2, 7, 4, 2, 7, 3, 2, 10};
	Number[] series2Numbers = {4, 6, 3, 8, 2, 10, 2, 4, 5, 5, 9};
	/**
	 * Curve i takes color i mod 9, and a nonzero entry at the same slot of userColors overrides
	 * it, so 0 means no user choice.
	 */
	int[] defaultColors = {Color.BLUE, Color.RED, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.YELLOW,
			Color.DKGRAY, Color.GRAY, Color.LTGRAY,};
	int [] userColors = {0,0,0,0,0,0,0,0,0};

	double maxY;
	double minY;
	double yGoal;
	double dYfactor;

	// Listener for touch actions:
	int mode = NONE;
	/**
	 * Curve whose name labels the value axis, whose units the tick labels show and which is drawn
	 * with the thicker line.
	 */
	int axisSensor= 0; // index of sensor for value axis
	double lastX;
	double lastY;
	/**
	 * Tap point of the last down event; during a one-finger drag it is moved to each new finger
	 * position.
	 */
	PointF firstFinger;
	float lastHScrolling;
	float lastVScrolling;
	float distBetweenFingers;
	float lastZooming;
	float midPoint;
	/**
	 * Picks whether scroll and zoom act on time or on values; set by the direction of a drag and
	 * by spacing() at the start of a pinch.
	 */
	boolean isHorizontal = true;

	/**
	 * Result of isTouchingMarker at the down event: NONE, 1 for a marker's text bubble, 2 for the
	 * marker itself.
	 */
	int markerTouchMode = NONE;
	/**
	 * Filled by isNearCurve: nearest point on the nearest curve in data and pixel units, its
	 * squared pixel distance and the curve index.
	 */
	PointF closestPointVal;
	PointF closestPointPx;
	double closestCurveDistance;
	int closestCurveIndex;
	MarkerWidget demoMarker;

	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment LineGraphFragment.
	 */
	public static LineGraphFragment newInstance(String param1, String param2) {
		Log.d("bug", String.format("Line Graph: newInstance"));
		// The arguments bundle survives fragment re-creation; onCreate reads both strings back
		// from it.
		LineGraphFragment fragment = new LineGraphFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public LineGraphFragment() {
		// Required empty public constructor
		super();
		Log.d("bug", String.format("Line Graph: constructor"));

	}

	/**
	 * Must be called before the fragment resumes; if ctx is still null there, onResume relaunches
	 * the app instead of building the plot.
	 */
	public void setContext(Context _ctx, myFiler _filer) {
		ctx = _ctx;
		filer=_filer;
	}

	/**
	 * Returns the context given to setContext rather than the attached activity, so it is null
	 * until setContext is called.
	 */
	public @Override Context getContext() {
		return ctx;
	}
	

	/**
	 * Records visibility. With data and a window, showing passes the visible time span to
	 * expData.getNewRange and hiding calls noResamp; otherwise only the flag changes.
	 */
	public void setShown(boolean shown_) {
		shown = shown_;
		if (expData == null) return;
		if (minXY == null) return;
		if (maxXY == null) return;
		if (shown_) {
			expData.getNewRange(maxXY.x - minXY.x);
		} else {
			expData.noResamp();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("devlog", "Line Graph: onCreate");
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Static flag shared by all markers, true only when the device's screen size class is
		// XLARGE.
		MarkerWidget.isXlarge = (getActivity().getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE;


	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("bug", String.format("Line Graph: onResume. this = %s", this.toString()));

		// A null ctx here means the fragment came back without setContext, so the launcher
		// activity is restarted with CLEAR_TOP and no plot is built.
		if (ctx == null) {
			Log.d("bug", "Line Graph: onResume. ctx is null!");
			ctx = GlobiLab.baseCtx;
			Intent i = ctx.getPackageManager()
					.getLaunchIntentForPackage(ctx.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return;
		} else {
			Log.d("bug", String.format("Line Graph: onResume. ctx = %s", ctx.toString()));
		}
		// The plot and its lists are created only once per fragment instance; later resumes reuse
		// them unchanged.
		if (plot==null) {
			Log.d("bug", String.format("plot==null"));
			plot = new XYPlot(ctx, "test title");

			seriesList = new ArrayList<>();
			dataList = new ArrayList<>();
			modeList = new ArrayList<>();
			formatterList = new ArrayList<>();
			markers = new ArrayList<>();

			plot.getDomainLabelWidget().pack();

			plot.setDomainLabel(getContext().getString(R.string.time_s_));
			plot.setRangeLabel(getContext().getString(R.string.humidity_rh_));

			Paint borderPaint = new Paint();
			borderPaint.setColor(Color.BLACK);
			Paint tickPaint = new Paint();
			tickPaint.setColor(Color.BLACK);
			tickPaint.setStrokeWidth(3);
			Paint cursorPaint = new Paint();
			cursorPaint.setColor(Color.YELLOW);


			// Zero plot margins and one-pixel graph margins let the grid take nearly the whole
			// view.
			plot.setPlotMargins(0, 0, 0, 0);
			plot.setPlotPadding(0, 0, 0, 0);
			plot.getGraphWidget().setMargins(1, 1, 1, 1);
			plot.getGraphWidget().setPadding(1, 1, 1, 1);


			plot.setBorderStyle(Plot.BorderStyle.ROUNDED, 10f, 10f);

			plot.getDomainLabelWidget().getLabelPaint().setColor(Color.BLACK);
			plot.getDomainLabelWidget().getLabelPaint().setTextSize(20);
			plot.getDomainLabelWidget().pack();


			plot.getRangeLabelWidget().getLabelPaint().setColor(Color.BLACK);
			plot.getRangeLabelWidget().getLabelPaint().setTextSize(20);
			plot.getRangeLabelWidget().pack();


			plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.BLACK);
			plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.BLACK);

			plot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
			plot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);

			plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
			plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);

			plot.getGraphWidget().setDomainOriginLabelPaint(null);
			plot.getGraphWidget().setRangeOriginLabelPaint(null);



			plot.getGraphWidget().setBackgroundPaint(null);


			plot.getBackgroundPaint().setColor(Color.WHITE);
			plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);

			// Legend is sized for three entries until clearGraph knows the real sensor count.
			setLegendDim(3);


			Paint backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.LTGRAY);
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setAlpha(140);
			plot.getLegendWidget().setBackgroundPaint(backgroundPaint);
			plot.getLegendWidget().getTextPaint().setColor(Color.BLACK);
			plot.getLegendWidget().setPadding(10, 10, 1, 10);
			// Legend anchored by its top-right corner, 20 px from the right edge and 35 px from
			// the top.
			plot.getLegendWidget().position(20, XLayoutStyle.ABSOLUTE_FROM_RIGHT,
					35, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.RIGHT_TOP);
			plot.getLegendWidget().setIconSizeMetrics(
					new SizeMetrics(15, SizeLayoutType.ABSOLUTE, 15, SizeLayoutType.ABSOLUTE));
			plot.getLegendWidget().setDrawIconBackgroundEnabled(false);
			plot.getLegendWidget().setDrawIconBorderEnabled(false);

			((FrameLayout) V.findViewById(R.id.graph_layout)).addView(plot);
			// Starting window 0..10 on both axes, replaced once updateGraphFromData or revert sees
			// data.
			minXY = new PointF(0, 0);
			maxXY = new PointF(10, 10);

		} else {
			Log.d("bug", String.format("plot is not null"));
		}
		// An image delivered before the plot existed is handed to the touched marker now.
		if(newBitmap != null)
			setMarkerImage(newBitmap);

	}

	/**
	 * One legend cell per curve, 30 px each, at least two, so one sensor still gets a 60 px wide
	 * legend and three get 90 px; height stays 150 px.
	 */
	void setLegendDim(int num){
		Log.d("devlog", "legend " + num);
		if (num<2) num=2;
		plot.getLegendWidget().setTableModel(new DynamicTableModel(1, num));
		plot.getLegendWidget().setSize(new SizeMetrics(30*num, SizeLayoutType.ABSOLUTE, 150, SizeLayoutType.ABSOLUTE));
	}


	@Override
	public void onStart() {
		super.onStart();
		Log.d("bug", "Line Graph: onStart");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Log.d("bug", "Line Graph: onCreateView");
		// The root view is clickable so onClick and onLongClick fire; onTouch returns false, so
		// both still receive the events it has seen.
		V = inflater.inflate(R.layout.fragment_line_graph, container, false);
		V.setClickable(true);
		V.setOnClickListener(this);
		V.setOnLongClickListener(this);
		V.setOnTouchListener(this);
		return V;
	}

	/**
	 * The uri is not read; the host gets INTERACTION_LINE only while attached.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(GlobiLab.INTERACTION_LINE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("bug", "LineGraph: onAttach");
		super.onAttach(activity);
		// The host activity must implement the listener; a failing cast is rethrown with a message
		// naming the activity.
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		Log.d("bug", "LineGraph: onDetach");
		super.onDetach();
		// Cleared so no callback reaches an activity after detach.
		mListener = null;
	}

	/**
	 * Rebuilds the curves from expData: empties the per-curve lists, resets user colors, removes
	 * every marker and adds one series per sensor drawn as CURVE_LINE. A negative num keeps the
	 * current axis curve. Returns at once while the plot is not built.
	 */
	public void clearGraph ( int num){
		if (plot==null) return;
		dataList.clear();
		modeList.clear();
		formatterList.clear();
		for (int i=0; i < userColors.length; i++) userColors[i] = 0;
		Log.d("devlog", String.format("number of markers to remove=%d", markers.size()));
		for (MarkerWidget m: markers) {
			// Markers are layout widgets, so they must leave the layout manager as well as the
			// list or they would still be drawn.
			plot.getLayoutManager().remove(m);
			Log.d("devlog", String.format("*** remove marker"));
		}
		markers.clear();
		plot.clear();
		for (int i=0; i < expData.nSens; i++) {
			dataList.add(expData.getSensData(i));
			modeList.add(CURVE_LINE);
			formatterList.add(new LineAndPointFormatter());
			plot.addSeries(dataList.get(i), formatterList.get(i));

			// Fixed defaults: values run 0..1 in the normalized units that the tick formatter
			// converts back, and updateGraphFromData later replaces the time range.
			plot.setRangeBoundaries(0.0, 1.0, BoundaryMode.FIXED);
			plot.setDomainBoundaries(0.0, 10.0, BoundaryMode.FIXED);
		}
		if (num >= 0)
			axisSensor = num;
		setLegendDim(expData.nSens);
		formatCurves();

	}

	/**
	 * Removes curve num from the plot and all three lists at the same index, so the lists stay
	 * aligned with expData.
	 */
	public void clearOneCurve( int num){
		plot.removeSeries(dataList.get(num));
		dataList.remove(num);
		modeList.remove(num);
		formatterList.remove(num);
		// The markers of the later curves move down with them.
		for (MarkerWidget m : markers) if (m.curveIndex > num) m.curveIndex--;
		// When called from removeCurveFit, expData has already dropped the curve, so nSens is the
		// new count.
		setLegendDim(expData.nSens);
	}

	// adds the last curve of the experiment data (derivative or regression)
	public void addSpecialCurve() {
		// The newest curve sits at index nSens-1 in expData and must also become the next index of
		// dataList; that needs dataList to hold exactly nSens-1 curves before the call.
		int nCurves = expData.nSens;
		int num = nCurves - 1;
		dataList.add(expData.getSensData(num));
		modeList.add(CURVE_LINE);
		formatterList.add(new LineAndPointFormatter());
		plot.addSeries(dataList.get(num), formatterList.get(num));
		setLegendDim(expData.nSens);
		formatCurves();
		plot.redraw();
	}

	/**
	 * Styles each curve from its mode. Modes below CURVE_LINE hide both line and points. Odd modes
	 * show 10 px points and hide the line. Even visible modes draw the line, 3 px for the axis
	 * curve and 1.5 px otherwise, with regression curves black at 3 or 2 px. Example: curve 10
	 * uses color slot 1, red, unless userColors[1] is set.
	 */
	public void formatCurves(){
		plot.setRangeLabel(expData.getSensData(axisSensor).nameAndUnit);
		for (int i=0; i < expData.nSens; i++) {
			int m = modeList.get(i);
			boolean showDots = ((m % 2) == 1);
			if (m >= CURVE_LINE){
				int stdColorIndex = i % defaultColors.length;
				int color = defaultColors[stdColorIndex];
				int user_color = userColors[stdColorIndex];
				if (user_color != 0) color = user_color;

				formatterList.get(i).setFillPaint(null);
				if (showDots) {
					formatterList.get(i).getLinePaint().setColor(Color.TRANSPARENT);

					formatterList.get(i).getVertexPaint().setColor(color);
					formatterList.get(i).getVertexPaint().setStrokeWidth(10);
				}else{
					formatterList.get(i).setPointLabelFormatter(null);
					formatterList.get(i).getLinePaint().setColor(color);
					formatterList.get(i).getLinePaint().setStrokeWidth(i == axisSensor ? 3 : 1.5f );
					if (dataList.get(i).isReg()) {
						formatterList.get(i).getLinePaint().setColor(Color.BLACK);
						formatterList.get(i).getLinePaint().setStrokeWidth(i == axisSensor ? 3 : 2);
					}
					formatterList.get(i).getVertexPaint().setColor(Color.TRANSPARENT);

				}
			} else {
				formatterList.get(i).getLinePaint().setColor(Color.TRANSPARENT);
				formatterList.get(i).getVertexPaint().setColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Same color rule as formatCurves; indexes at or beyond nSens give BLUE.
	 */
	public int getCurveColor(int num){
		if (num < expData.nSens) {
			int i_color = defaultColors[num % defaultColors.length];
			int user_color = userColors[num % defaultColors.length];
			if (user_color != 0) i_color = user_color;
			return i_color;
		}
		return Color.BLUE;
	}

	/**
	 * The override goes to slot num mod 9, so curves 0 and 9 share it; indexes at or beyond nSens
	 * are ignored.
	 */
	public void setUserColor(int num, int color){
		if (num < expData.nSens) {
			userColors[num % defaultColors.length] = color;
			formatCurves();
			plot.redraw();
		}
	}

	/**
	 * Lists name and mode per curve and stops at the first regression curve; those are appended
	 * after the sensors by addSpecialCurve, so they are never listed.
	 */
	public ArrayList<Bundle> getCurveData(){
		ArrayList<Bundle> b = new ArrayList<Bundle>();
		for (int i=0; i < dataList.size(); i++){
			OneSensorExpData one = dataList.get(i);
			if (one.isReg()) break;
			Bundle bOne = new Bundle();
			bOne.putString("name", one.name);
			bOne.putInt("mode", modeList.get(i));
			b.add(bOne);
		}
		return b;
	}

	/**
	 * Modes are applied by position, so the list must be no longer than modeList; then styles,
	 * marker visibility and positions are refreshed.
	 */
	public void setCurveData(ArrayList<Bundle> curveProperties){
		int size = curveProperties.size();
		for (int i=0; i < size; i++) {
			Bundle b = curveProperties.get(i);
			modeList.set(i,b.getInt("mode"));
		}
		formatCurves();
		redrawAndUpdateMarkers();
		plot.redraw();
	}

	/**
	 * Thresholds on the window end in seconds: 300 s picks minutes, 7200 s or more hours, below 1
	 * s milliseconds.
	 */
	public void setTimeUnit() {
		if (maxXY.x >= 7200)
			timeUnit = TIME_UNIT_Hour;
		else if (maxXY.x >= 120)
			timeUnit = TIME_UNIT_Min;
		else if (maxXY.x >= 1)
			timeUnit = TIME_UNIT_Sec;
		else
			timeUnit = TIME_UNIT_mSec;
	}

	/**
	 * Examples: in hours 3725 s gives hr 1 and min 2, "1:02"; in minutes 125 s gives "2:05"; in
	 * seconds 12.34 gives "12.3"; in milliseconds 0.25 gives "250".
	 */
	public String formattedTime(double t) {
		switch(timeUnit) {
			case TIME_UNIT_Hour:
				int hr = (int) java.lang.Math.floor(t / 3600);
				int min = (int) java.lang.Math.floor((t - 3600*hr) / 60);
				return String.format("%d:%02d", hr, min);
			case TIME_UNIT_Min:
				int min1 = (int) java.lang.Math.floor(t / 60);
				int sec = (int) java.lang.Math.floor(t - 60*min1);
				return String.format("%d:%02d", min1, sec);
			case TIME_UNIT_Sec:
				return String.format("%.1f", (float)t);
			case TIME_UNIT_mSec:
				return String.format("%.0f", (float)t*1000);
			default:
				break;

		}
		return null;
	}

	/**
	 * Unit name paired with formattedTime in the axis label and marker texts.
	 */
	public String timeUnitString () {
		switch(timeUnit) {
			case TIME_UNIT_Hour: return getString(R.string.hour);
			case TIME_UNIT_Min: return getString(R.string.minute);
			case TIME_UNIT_Sec: return getString(R.string.sec);
			case TIME_UNIT_mSec: return getString(R.string.mSec);
			default:
				break;

		}
		return null;
	}

	/**
	 * Installs tick formatters, recomputes the window from the data, applies it, picks the time
	 * unit and relabels the axis, then re-places markers. Needs minXY and maxXY, which onResume
	 * sets when it builds the plot. With keepRange the old x limits are written back so the view
	 * does not jump.
	 */
	public void updateGraphFromData(boolean keepRange) {
		float oldXmin = minXY.x;
		float oldXmax = maxXY.x;

		if (plot==null) return;


		// Value ticks are converted from normalized values back to the axis curve's units with
		// renormVal and shown with one decimal.
		plot.setRangeValueFormat(new NumberFormat() {
			DecimalFormat df = new DecimalFormat("#.#");
			@Override
			public StringBuffer format(double d, StringBuffer toAppendTo, FieldPosition pos) {
				return df.format(expData.renormVal(d, axisSensor),
						toAppendTo, pos);
			}

			@Override
			public StringBuffer format(long l, StringBuffer stringBuffer, FieldPosition fieldPosition) {
				return null;
			}

			@Override
			public Number parse(String s, ParsePosition parsePosition) {
				return null;
			}
		});

		// Time ticks use formattedTime, so they follow the unit picked by setTimeUnit.
		plot.setDomainValueFormat(new NumberFormat(){
			@Override
			public StringBuffer format(double v, StringBuffer stringBuffer, FieldPosition fieldPosition) {
				return new StringBuffer(formattedTime(v));
			}

			@Override
			public StringBuffer format(long l, StringBuffer stringBuffer, FieldPosition fieldPosition) {
				return null;
			}

			@Override
			public Number parse(String s, ParsePosition parsePosition) {
				return null;
			}
		});


		// While recording, once the last sample reaches the right edge the window grows by a
		// quarter of its width: 0..40 with last sample at 40 becomes 0..50. Offline it ends at the
		// last sample; with no samples it ends at 10.
		if (expData.nSamp() > 0) {
			minXY = new PointF((float) expData.firstX(),0.f);
			Log.d("devlog", String.format("update graph from data: online=%b lastX=%f maxX=%f",expData.online, (float) expData.lastX(), maxXY.x));
			if (expData.online) {
				if (expData.lastX() >= maxXY.x) {
					float margin = 0.25f * (maxXY.x - minXY.x);
					float newMax = maxXY.x + margin;
					maxXY = new PointF(newMax, 1);
				}
			} else {
				maxXY = new PointF((float)expData.lastX(),1.f);
			}

		} else {
			maxXY = new PointF(10.f, 1);
		}

		// Applied after the data-based computation, so a kept range wins over both the online
		// growth and the offline end.
		if (keepRange) {
			minXY.x = oldXmin;
			maxXY.x = oldXmax;
		}

		plot.setDomainBoundaries(minXY.x,maxXY.x, BoundaryMode.FIXED);
		setTimeUnit();
		plot.setDomainLabel(getContext().getString(R.string.time) + " ["+timeUnitString() + "]");
		redrawAndUpdateMarkers();
	}

	/**
	 * Resets the window to the full data span with values 0..1 and re-places markers; with no
	 * samples the current window is kept.
	 */
	public void revert() {
		if (expData == null) return;
		if (expData.nSamp() > 0) {
			minXY = new PointF((float) expData.firstX(),0.f);
			maxXY = new PointF((float) expData.lastX(), 1);
		}
		if (minXY==null) return;
		if (maxXY==null) return;

		plot.setRangeBoundaries(minXY.y, maxXY.y, BoundaryMode.FIXED);
		plot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
		redrawAndUpdateMarkers();

		return;
	}

	// counts the x markers (type 3) of each curve
	public int [] markersCount(){
		// Sized to dataList, so every marker's curveIndex must be a valid curve index.
		int [] res = new int[dataList.size()];
		for (MarkerWidget m: markers)
			if (m.type == 3)
				res[m.curveIndex] ++;
		return res;
	}

	/**
	 * Check if we can use this possition for a fit.
	 * A necessary condition is that exactly two x markers are in the graph for the same sensor
	 */
	public boolean readyForFit(){
		// True only when shown and some curve has exactly two x markers; three on one curve do not
		// count.
		if (!shown) return false;
		if (dataList == null) return false;
		int sensNum = dataList.size();
		int counter[] = markersCount();
		boolean isReady = false;
		for (int i=0; i< sensNum; i++){
			if (counter[i] == 2){
				isReady = true;
			}
		}
		return isReady;
	}

    /**
     * expData appends the derivative of the axis curve, and addSpecialCurve then shows it as the
     * last curve.
     */
    public void addDerivative (String derivLabel){
        Log.d("devlog", String.format("Do derivative. axisSens=%d", mode, axisSensor));
        expData.addDerivative(axisSensor, derivLabel);
        addSpecialCurve();
    }

	/**
	 * Uses the last curve that has exactly two x markers; if none has, curve 0 is used. x1 and x2
	 * shift along so they end up holding that curve's last two x markers in list order, not
	 * sorted. FIT_LINEAR logs a linear fit (a, b, r), any other mode a quadratic (a, b, c, r).
	 */
	public void curveFit(int mode){
		Log.d("devlog", String.format("Fit: mode=%d",mode));
		int sensNum = dataList.size();
		int counter[] = markersCount();
		int sens = 0;
		for (int i=0; i< sensNum; i++){
			if (counter[i] == 2){
				sens = i;
			}
		}
		// Both stay -1 when the chosen curve has fewer than two x markers, and are passed to
		// expData.curveFit as they are.
		double x1 = -1, x2 = -1;
		for (MarkerWidget m: markers) {
			if (m.curveIndex != sens) continue;
			if (m.type == 3) {
				x1 = x2;
				x2 = m.xVal;
			}

		}

		Bundle res = expData.curveFit(mode, sens, x1, x2);

		if (mode == ExperimentData.FIT_LINEAR) {
			Log.d("devlog", String.format("linfit: a=%f b=%f r=%f", (float) res.getDouble("a"), (float) res.getDouble("b")
					, (float) res.getDouble("r")));
		}else{
			Log.d("devlog", String.format("quadfit: a=%f b=%f c=%f r=%f", (float) res.getDouble("a"), (float) res.getDouble("b")
					,(float) res.getDouble("c")
					, (float) res.getDouble("r")));
		}
		// The regression curve is appended to expData, so addSpecialCurve shows it last, and id is
		// its index for the formula marker.
		int id = expData.createRegressionCurve(res, sens);
        addSpecialCurve();
		addRegressionMarker(id,res);

	}

	/**
	 * num counts fits, not curves; removeRegCurve returns the curve index that clearOneCurve then
	 * removes.
	 */
	public void removeCurveFit(int num) {
		int c = expData.removeRegCurve(num);
		clearOneCurve(c);
	}


	/**
	 * Hides markers of hidden curves and re-places every marker from its stored data values, since
	 * pixel positions go stale whenever the window changes.
	 */
	private void redrawAndUpdateMarkers() {
		if (markers == null) return;
		if (plot == null) return;
		for (MarkerWidget m: markers){
			m.setVisible(modeList.get(m.curveIndex) >= CURVE_LINE);
			repositionMarker(m);
		}
		plot.redraw();
	}

	// marker types: 1 annotation, 2 tangent, 3 x marker, 4 regression formula
	public void repositionMarker(MarkerWidget m){
		// Markers of any other type keep their place.
		if (m.type == 3)
			moveMarkerToX(m,m.xVal, false);
		else if (m.type == 2)
			moveTangentMarkerToX(m,m.xVal);
		else if (m.type == 1 || m.type == 4)
			moveAnnotationToXY(m,new PointF((float)m.xVal,(float)m.yVal), false);

	}

	/**
	 * Every type other than 3 is moved as a tangent; x markers and tangents are the only callers'
	 * cases.
	 */
	private void moveMarkerByX(MarkerWidget m, double x){
		if (m.type == 3)
			moveMarkerToX(m, m.xVal + x, false);
		else
			moveTangentMarkerToX(m, m.xVal + x);

	}

	/**
	 * Places the marker on its curve at valX: the raw value is interpolated, normalized for
	 * plotting and converted to pixels. Returns the normalized value.
	 */
	public double moveTangentMarkerToX(MarkerWidget  m, double valX){
		m.xVal = valX;
		double pxX = xValToPix(valX,false);
		double rawY = expData.getSensData(m.curveIndex).interpolateY(valX, false);
		double valY = expData.normValFromAltUnit(rawY,m.curveIndex);
		double pxY = yValToPix(valY,false);
		double slopeY = expData.getApproximateSlope(m.curveIndex, valX, rawY);
		double slopeYnorm = expData.getApproximateSlopeNorm(m.curveIndex, valX, valY);

		// tangentSlope is the pixel run over the pixel rise for one time unit before valX, so the
		// tangent follows the on-screen slope at the current zoom; the label shows the raw-unit
		// slope with two decimals.
		m.tangentSlope = (pxX - xValToPix(valX-1,false)) / (pxY - yValToPix(valY-slopeYnorm,false));
		m.moveTo((float) pxX, (float) pxY);
		m.setText(  "t=" + formattedTime(valX) +  timeUnitString() + " " +
				getContext().getString(R.string.slope) + " = " + String.format("%.2f", slopeY)
		);
		plot.redraw();
		return valY;
	}
	/**
	 * Same lookup as the tangent; animate picks position over moveTo. The label shows time in the
	 * current unit and the raw value with one decimal. Returns the normalized value, which
	 * addXMarker passes to fixOffsets.
	 */
	public double moveMarkerToX(MarkerWidget m, double valX, boolean animate){
		m.xVal = valX;
		double pxX = xValToPix(valX,false);
		double rawY = expData.getSensData(m.curveIndex).interpolateY(valX, false);
		double valY = expData.normValFromAltUnit(rawY,m.curveIndex);
		double pxY = yValToPix(valY, false);
		if (animate)
			m.position((float) pxX, (float) pxY);
		else
			m.moveTo((float) pxX, (float) pxY);
		m.setText( "t=" + formattedTime(valX) +  timeUnitString() + " " +
				getContext().getString(R.string.val_) + String.format("%.1f",rawY));
		plot.redraw();
		return valY;
	}


	/**
	 * vec is in data units and is added to the stored position, not to pixels.
	 */
	public void moveAnnotationByXY(MarkerWidget  m, PointF vec){
		moveAnnotationToXY(m,new PointF((float)(m.xVal + vec.x), (float)(m.yVal + vec.y)), false);
	}


	/**
	 * Returns null when the asset cannot be opened.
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

	/**
	 * try-with-resources closes the stream; null comes back on IOException or when BitmapFactory
	 * cannot decode the data.
	 */
	private Bitmap getBitmapFromExpansionFile(String strName) {
		try (InputStream is = filer.getInputStream(strName,MyListFrag.EXPERIMENTS_IMAGES)) {
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		}

	}


	/**
	 * BitmapFactory returns null for a missing or undecodable file, and setImage receives that
	 * null.
	 */
	private Bitmap getBitmapFromUserPath(String strName) {
		return BitmapFactory.decodeFile(strName);
	}


	/**
	 * Stores both data coordinates first so later repositioning can recompute pixels; pack resizes
	 * the marker to its content.
	 */
	public void moveAnnotationToXY(MarkerWidget m, PointF pt, boolean animate){
		m.xVal = pt.x;
		double pxX = xValToPix(pt.x,false);
		m.yVal = pt.y;
		double pxY = yValToPix(pt.y,false);
		if (animate)
			m.position((float) pxX, (float) pxY);
		else
			m.moveTo((float) pxX, (float) pxY);
		m.pack();
		plot.redraw();
	}

	/**
	 * Moves only the text bubble, by raw pixel deltas, without touching the marker's data
	 * position.
	 */
	public void dragBubble(MarkerWidget m,float pxX, float pxY){
		m.moveBubbleBy(pxX, pxY);
	}

	/**
	 * Formula marker of type 4 on regression curve id, placed at its middle sample: 101 samples
	 * put it at index 50. The value is read in the alternate unit and normalized before placing.
	 */
	public MarkerWidget addRegressionMarker(int id, Bundle res){

		MarkerWidget m = new MarkerWidget(plot.getLayoutManager(),
				new SizeMetrics(10, SizeLayoutType.ABSOLUTE, 10, SizeLayoutType.ABSOLUTE),
				id, 4, ctx);
		OneSensorExpData one = expData.getSensData(id);
		int i = expData.nSamp(id) / 2;
		double x= expData.getT(id, i);
		double y= expData.getAltY(id, i);
		y = expData.normValFromAltUnit(y,id);
		moveAnnotationToXY(m, new PointF((float)x, (float)y), true);

		m.setText( one.regFormula());
		markers.add(m);
		redrawAndUpdateMarkers();
		return m;
	}

	/**
	 * Type 3 marker on curve iSens at time t. The first, animated placement yields the normalized
	 * value for fixOffsets, and the second sets the final position. Returns null while there is no
	 * plot.
	 */
	public MarkerWidget addXMarker(int iSens, double t){
		if (plot == null) return null;
		MarkerWidget m = new MarkerWidget(plot.getLayoutManager(),
				new SizeMetrics(10, SizeLayoutType.ABSOLUTE, 10, SizeLayoutType.ABSOLUTE),
				iSens, 3, ctx);
		m.fixOffsets(t, moveMarkerToX(m, t, true), minXY, maxXY);
		moveMarkerToX(m, t, false);
		markers.add(m);
		return m;
	}

	/**
	 * Free annotation of type 1 tied to curve 0, so it follows curve 0's visibility; start is in
	 * data units.
	 */
	public MarkerWidget addAnnotation(PointF start) {
		MarkerWidget m = new MarkerWidget(plot.getLayoutManager(),
				new SizeMetrics(10, SizeLayoutType.ABSOLUTE, 10, SizeLayoutType.ABSOLUTE),
				0, 1, ctx);
		m.fixOffsets(start, minXY, maxXY);
		Log.d("devlog", String.format("valX = %f; plot.w=%d; gridW=%f maxX=%f; ",start.x, plot.getWidth(), maxXY.x, plot.getGraphWidget().getGridRect().width()));
		moveAnnotationToXY(m, start, true);
		markers.add(m);
		return m;
	}

	/**
	 * Toggles between x marker and tangent; other types are unchanged. The zero move recomputes
	 * position, label and slope for the new type.
	 */
	public void changeMarkerType(int index) {
		MarkerWidget m = markers.get(index);
		if (m.type == 3)
			m.type = 2;
		else if (m.type == 2)
			m.type = 3;
		moveMarkerByX(m,0);
		redrawAndUpdateMarkers();
		plot.redraw();
	}

	/**
	 * For a formula marker, c counts the formula markers before it, its ordinal among fits:
	 * markers [x, formula, annotation, formula] with index 3 give c = 1, the second fit.
	 */
	public void removeMarker(int index) {
		MarkerWidget m = markers.get(index);
		if (m.type == 4) {
			int c = 0;
			for (int i=0; i<index; i++) {
				if (markers.get(i).type == 4) c++;
			}
			Log.d("devlog", String.format("Removing curve #%d", c));
			removeCurveFit(c);
		}
		boolean res = plot.getLayoutManager().remove(m);
		Log.d("devlog",String.format("remove marker attempt. res=" + res));
		markers.remove(index);
		redrawAndUpdateMarkers();
		plot.redraw();
	}

	public void setMarkerText(int index, String txt) {
		MarkerWidget m = markers.get(index);
		m.setText(txt);
		redrawAndUpdateMarkers();
	}
	/**
	 * Without markers the plot is not built yet, so the bitmap is kept and handed on in onResume.
	 * The image goes to the marker from the last long click; markers built after the photo was
	 * taken (GlobiLab recreated while the camera was open) no longer hold it, and it is dropped.
	 */
	public void setMarkerImage(Bitmap i) {
		if (markers == null){
			newBitmap = i;
			return;
		}
		// The index can fall outside the list if the markers were rebuilt while a photo was being
		// taken; the image is then discarded.
		if (touchedMarkerIndex >= markers.size()) {
			newBitmap = null;
			return;
		}
		MarkerWidget m = markers.get(touchedMarkerIndex);
		m.setImage(i);
		redrawAndUpdateMarkers();
		newBitmap = null;
	}

	/**
	 * Only bundles flagged isLine are used; formula markers are skipped, as a file's fit curves
	 * are not read back. Y is read as a raw value and normalized before placing.
	 */
	public void addMarkersFromFile(ArrayList<Bundle> readAnnotations, int sourceCode) {
		if (plot == null) return;
		MarkerWidget m = null;
		for (Bundle b: readAnnotations) {
			if (!b.getBoolean("isLine")) continue;
			int iSens = b.getInt("iSens");
			float X = b.getFloat("X");
			float Y = b.getFloat("Y");
			int type = b.getInt("type");
			// Both x markers and tangents are created as x markers and the saved type is then set,
			// so the final redraw places tangents with their slope.
			if (type == 3 || type == 2) {
				m = addXMarker(iSens,X);
				m.type = type;
			} else if (type == 1) {
				Log.d("devlog",String.format("read XY=(%f,%f). renorm Y=%f", X,Y,expData.normValFromRaw(Y,iSens)));
				m = addAnnotation(new PointF(X,(float)expData.normValFromRaw(Y,iSens)));
				m.setText(b.getString("text"));
				String imageFileName = b.getString("imageFile");
				Log.d("devlog", String.format("annot: imageFile from bundle=%s", imageFileName));
				if (imageFileName != null) {
					Bitmap bm;
					// An EXPERIMENTS_GLOBI sourceCode reads the image from the filer; any other
					// value treats the name as a file path.
					if (sourceCode == MyListFrag.EXPERIMENTS_GLOBI) {
						Log.d("devlog", String.format("imageFile=%s", imageFileName));
						bm = getBitmapFromExpansionFile(imageFileName);
					}
					else
						bm = getBitmapFromUserPath(imageFileName);
					m.setImage(bm);
				}
			} else continue;
			// Saved bubble offsets override those set by fixOffsets at creation.
			m.setOffsetTo(b.getFloat("xOffset"),
					b.getFloat("yOffset"));
		}
		redrawAndUpdateMarkers();
	}

/**
 * One bundle per marker in list order. Y goes back from normalized to raw units with renormVal;
 * only an image flag is stored, the bitmaps come from packImagesForSave.
 */
public ArrayList<Bundle> packMarkersForSave() {
	ArrayList<Bundle> res = new ArrayList<>();
	for (MarkerWidget m : markers) {
		Bundle b = new Bundle();
		b.putBoolean("isLine", true);
		b.putInt("markerType",m.type);
		b.putInt("iSens", m.curveIndex);
		b.putFloat("X", (float) m.xVal);
		b.putFloat("Y", (float) expData.renormVal(m.yVal, m.curveIndex));
		b.putString("text", m.getText());
		b.putBoolean("hasImage",m.hasImage());
		b.putFloat("xOffset", m.getOffset().x);
		b.putFloat("yOffset", m.getOffset().y);
		res.add(b);
	}
	return res;
}

public ArrayList<Bitmap> packImagesForSave() {
	// Bitmaps in the same order as the markers whose hasImage is true, matching their flags in
	// packMarkersForSave.
	ArrayList<Bitmap> res = new ArrayList<>();
	for (MarkerWidget m : markers)
		if (m.hasImage())
			res.add(m.getImage());
	return res;
}


	/**
	 * Linear map of the time window onto the grid width, shifted by the grid's left edge: window
	 * 0..100 on a 500 px grid starting at 40 puts 50 at 290.
	 */
	private double xValToPix(double valX, boolean force) {
		RectF gridRect = plot.getGraphWidget().getGridRect();
		return (double) ValPixConverter.valToPix(valX,
				minXY.x, maxXY.x, gridRect.width(), false) + gridRect.left;
	}

	/**
	 * Flipped map so larger values sit higher: window 0..1 on a 300 px grid with top 20 puts 0.25
	 * at 20 + 225 = 245.
	 */
	private double yValToPix(double valY, boolean force) {
		RectF gridRect = plot.getGraphWidget().getGridRect();
		return (double) ValPixConverter.valToPix(valY,
				minXY.y, maxXY.y, gridRect.height(), true) + gridRect.top;
	}


	/**
	 * Searches 5 px either side of the tap, clipped to the curve's pixel span, and returns null if
	 * nothing is left, the span starts left of x = 0 or a column falls outside the data. For each
	 * pixel column it interpolates values at px and px+1 and samples the segment between them. The
	 * bundle holds the squared pixel distance and the best point in data and pixel units.
	 */
	private Bundle distFromOneCurve(OneSensorExpData curve, PointF pt, boolean debugMode){
		Bundle res = new Bundle();


		XYGraphWidget ww = plot.getGraphWidget();
		double px0 = pt.x - 5;
		double px1 = pt.x + 5;
		double firstPx = xValToPix(curve.getFirstT(),false);
		px0 = Math.max(px0, firstPx);
		double lastPx = xValToPix(curve.getLastT(),false);
		px1 = Math.min(px1, lastPx);
		if ((px0 >= px1) || (px0 < 0)) {
			return null;
		}
		double dist = DINF;
		double bestX = 0, bestY = 0, bestPx = 0, bestPy = 0;
		// keep the last interpolated values if interpolation fails
		double yVal = 0;
		double yVal2 = 0;
		for (double px = px0; px < px1; px += 1){
			double xVal = ww.getXVal((float) px);
			double xVal2 = ww.getXVal((float) px + 1);
			if (xVal < expData.firstX()) return null;
			if (xVal > expData.lastX()  ) return null;
			try {
				yVal = curve.interpolateY(xVal, true);
				yVal2 = curve.interpolateY(xVal2, true);
				if (debugMode) {
					Log.d("devlog", String.format("interpolate: px=%f xVal=%f xVal2=%f yVal=%f yVal2=%f",
							px, xVal, xVal2,
							yVal, yVal2));
				}
			} catch(IndexOutOfBoundsException e) {
				Log.e("devlog", String.format("interpolate exception: point(%f,%f) px0=%f px1=%f px=%f xVal=%f xVal2=%f",
						pt.x, pt.y, px0,px1,px, xVal,xVal2));
			}
			double py =  yValToPix(yVal,false);
			double py2 =  yValToPix(yVal2,false);
			if (debugMode) {
				Log.d("devlog", String.format("  py=%f py2=%f\n", py, py2));
			}
			// One sample per pixel of vertical change: a 9 px drop gives step 0.1 and ten samples,
			// a flat segment a single one.
			double step = 1 / (Math.abs(py - py2)+1);

			for (double fraction = 0; fraction < 1; fraction += step) {
				double xx = xVal + fraction * (xVal2 - xVal);
				double yy = yVal + fraction * (yVal2 - yVal);
				double pyy =  yValToPix(yy,false);
				double tDist = Math.pow(pt.x - (px+fraction), 2) + Math.pow(pt.y - pyy, 2);
				if (tDist < dist) {
					dist = tDist;
					bestX = xx;
					bestY = yy;
					bestPx = px + fraction;
					bestPy = pyy;
				}
			}

		}
		res.putDouble("dist",dist);
		res.putFloat("X", (float) bestX);
		res.putFloat("Y", (float) bestY);
		res.putFloat("PX", (float) bestPx);
		res.putFloat("PY", (float) bestPy);
		return res;

	}

	// returns true is user is near a curve and also updates closestCurvXXX vars to the closest curve
	private boolean isNearCurve(PointF pt) {
		Bundle b = new Bundle();
		closestCurveDistance = DINF;
		closestCurveIndex = -1;
		for (int i=0; i<dataList.size(); i++) {
			if (dataList.get(i).isReg()) break;
			b = distFromOneCurve(dataList.get(i), pt, false);
			if (b == null) continue;
			double dist = b.getDouble("dist");
			if (dist < closestCurveDistance) {
				closestPointVal = new PointF(b.getFloat("X"), b.getFloat("Y"));
				closestPointPx = new PointF(b.getFloat("PX"), b.getFloat("PY"));
				closestCurveDistance = dist;
				closestCurveIndex = i;
			}
		}
		Log.d("devlog", "tap: closest curve is " + closestCurveIndex + " dist=" + closestCurveDistance );
		if (closestCurveDistance < 40.0 * 40.0) return true;
		return false;
	}

	private int isTouchingMarker(PointF pt) {
		touchedMarkerIndex = -1;
		// Searches from the newest marker down so the one drawn on top wins; returns the touched
		// part and sets touchedMarkerIndex, or NONE with -1.
		for (int i = markers.size() - 1; i >= 0; i--) {
			MarkerWidget m = markers.get(i);
			int res = m.isTouching(pt);
			if (res != 0) {
				touchedMarkerIndex = i;
				return res;
			}
		}
		return NONE;
	}


	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				firstFinger = new PointF(e.getX(), e.getY());
				markerTouchMode = isTouchingMarker(firstFinger);
				mode = ONE_FINGER_DOWN;
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// A lift after a drag leaves AFTER_DRAG_IGNORE_TAP so the click that follows is
				// swallowed by onClick or onLongClick.
				if ((mode == ONE_FINGER_DRAG) || (mode == TWO_FINGERS_DRAG)) {
					mode = AFTER_DRAG_IGNORE_TAP;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				distBetweenFingers = spacing(e);
				// A second finger starts a pinch only when more than 5 px from the first.
				if ((distBetweenFingers > 5f)) {
					mode = TWO_FINGERS_DRAG;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == ONE_FINGER_DOWN) {
					PointF tp = new PointF(e.getX(),e.getY());
					double D = Math.abs(Math.sqrt(Math.pow(firstFinger.x - tp.x,2) +
							Math.pow(firstFinger.y - tp.y,2)));
					// Moves of 25 px or less still count as a tap, so small jitter does not start
					// a drag.
					if (D>25) mode = ONE_FINGER_DRAG;

				}



				if (mode == ONE_FINGER_DRAG) {
					// Deltas are measured from the previous move event; a positive lastHScrolling
					// means the finger went left, which moves the window later in time.
					PointF lastFinger = firstFinger;
					firstFinger = new PointF(e.getX(), e.getY());
					lastHScrolling = lastFinger.x - firstFinger.x;
					lastVScrolling = lastFinger.y - firstFinger.y;
					isHorizontal = (Math.abs(lastHScrolling) >= Math.abs(lastVScrolling));
					// With no marker under the finger the drag pans; the vertical delta is negated
					// because screen y grows downward.
					if (markerTouchMode == NONE) {
						if (isHorizontal) {
							scroll(lastHScrolling);
							plot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
							delayedBackToAutoPlot();
						} else {
							scrollY(-lastVScrolling);
							plot.setRangeBoundaries(minXY.y, maxXY.y, BoundaryMode.FIXED);
						}
					}
					// dragging the marker itself
					if (markerTouchMode == 2) {
						MarkerWidget m = markers.get(touchedMarkerIndex);
						if (m.type != 3 && m.type != 2) {
							moveAnnotationByXY(m,
									new PointF(-shiftForMarkerH(lastHScrolling), shiftForMarkerV(lastVScrolling)));
						} else {
							moveMarkerByX(m, -shiftForMarkerH(lastHScrolling));
						}
					}
					// dragging the marker's text bubble
					if (markerTouchMode == 1) {
						dragBubble(markers.get(touchedMarkerIndex), lastHScrolling, lastVScrolling);
					}
					redrawAndUpdateMarkers();
				}

				if (mode == TWO_FINGERS_DRAG) {
					if (e.getPointerCount() == 2) {
						float newDistBetweenFingers = spacing(e);
						// Old distance over new: spreading fingers from 100 to 200 px gives 0.5
						// and halves the window.
						lastZooming = distBetweenFingers / newDistBetweenFingers;
						distBetweenFingers = newDistBetweenFingers;
						if (isHorizontal) {
							midPoint = (e.getX(0) + e.getX(1))/2;
							zoom(lastZooming, midPoint);
							plot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
							delayedBackToAutoPlot();
							Log.d("devlog", String.format("new range=%f", maxXY.x-minXY.x));
							// The new time span is passed to expData after each horizontal zoom
							// step.
							expData.getNewRange(maxXY.x - minXY.x);
						} else {
							midPoint = (e.getY(0) + e.getY(1))/2;
							zoomY(lastZooming, midPoint);
							plot.setRangeBoundaries(minXY.y, maxXY.y, BoundaryMode.FIXED);
						}
						redrawAndUpdateMarkers();
					}
				}
				break;
			default: break;
		}
		return false;
	}

	/**
	 * Only while recording: 3000 ms after the last scroll or zoom, on the UI thread, the domain is
	 * switched to AUTO.
	 */
	private void delayedBackToAutoPlot(){
		// Removing the pending callback restarts the 3000 ms countdown on each scroll or zoom
		// step.
		if (!expData.online) return;
		plot.removeCallbacks(backToAutoPlot);
		plot.postDelayed(backToAutoPlot, 3000);

	}

	private final Runnable backToAutoPlot = new Runnable() {
			@Override
			public void run() {
				Log.d("devlog", "got timeout");
				plot.setDomainBoundaries(minXY.x,maxXY.x, BoundaryMode.AUTO);
				expData.getNewRange(maxXY.x - minXY.x);
			}
		};

	/**
	 * Keeps the time under the finger at the same screen fraction: window 0..100, width 1000,
	 * finger at 250 gives ratio 0.25 and fulcrum 25; zoomBy 0.5 gives 12.5..62.5, then
	 * setNewMinMax clamps it.
	 */
	private void zoom(float zoomBy, float xpixel) {
		float oldMin = minXY.x;
		float oldMax = maxXY.x;
		float oldRange = oldMax - oldMin;
		float newRange = oldRange * zoomBy;
		float ratio = xpixel / plot.getWidth();
		float fulcrum = oldMin + oldRange * ratio;
		float newMin = fulcrum - newRange * ratio;
		float newMax = fulcrum + newRange * (1 - ratio);
		Log.d("devlog",String.format("prev[%f,%f], scale=%f mid=%f ratio=%f next[%f,%f]",
				oldMin, oldMax, zoomBy, xpixel, ratio, xpixel - newRange * ratio, xpixel + newRange * (1 - ratio)));

		setNewMinMax(newMin,newMax);
	}

	/**
	 * The ratio is measured from the bottom since pixel y grows downward; unlike time zoom, values
	 * are not clamped.
	 */
	private void zoomY(float zoomBy, float ypixel) {
		float oldMin = minXY.y;
		float oldMax = maxXY.y;
		float oldRange = oldMax - oldMin;
		float ratio = 1 - ypixel / plot.getHeight();
		float fulcrum = oldMin + oldRange*ratio;
		float newRange = oldRange * zoomBy;
		float newMin = fulcrum - newRange * (ratio);
		float newMax = fulcrum + newRange * (1-ratio);
		minXY.y = newMin;
		maxXY.y = newMax;
	}

	/**
	 * Converts a pixel delta to time units with the window width over the whole plot width.
	 */
	private float shiftForMarkerH(float pxX) {
		return pxX * ((maxXY.x - minXY.x) / plot.getWidth());
	}

	private float shiftForMarkerV(float pxY) {
		return pxY * ((maxXY.y - minXY.y) / plot.getHeight());
	}


	/**
	 * Window 0..100 over 1000 px dragged 50 px shifts by 5 to 5..105, then clamped by
	 * setNewMinMax.
	 */
	private void scroll(float pxX) {
		float shiftX = pxX * ((maxXY.x - minXY.x) / plot.getWidth());
		float oldMin = minXY.x;
		float oldMax = maxXY.x;
		setNewMinMax(oldMin + shiftX, oldMax + shiftX);
	}

	/**
	 * Value panning has no limits.
	 */
	private void scrollY(float pxY) {
		float shiftY = pxY * ((maxXY.y - minXY.y) / plot.getHeight());
		minXY.y += shiftY;
		maxXY.y += shiftY;
	}

	/**
	 * Clamps the time window to the data span plus a margin of one twentieth of the current width
	 * on each side, sliding it to keep its width. Data 0..100 and window 0..20 give limits
	 * -1..101, so a request of -5..15 becomes -1..19. If it still does not fit, the change is
	 * dropped.
	 */
	private void setNewMinMax(float newMin, float newMax) {
		float L = newMax-newMin;
		float margin = (maxXY.x-minXY.x)/20; // margin of one 20th of the range
		float beginLimit = (float)expData.firstX()-margin;
		float endLimit = (float)expData.lastX()+margin;
		if (newMin < beginLimit) {
			newMin = beginLimit;
			newMax = beginLimit + L;
		}
		if (newMax > endLimit) {
			newMin = endLimit - L;
			newMax = endLimit;
		}
		if (newMin < beginLimit) return;
		if (newMax > endLimit) return;
		minXY.x = newMin;
		maxXY.x = newMax;
	}

		/**
		 * Determine the space between the first two fingers
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			// Also sets isHorizontal from the pinch orientation; equal offsets count as vertical.
			isHorizontal = (Math.abs(x) > Math.abs(y));
			return (float) Math.sqrt(x * x + y * y);
		}


	@Override
	public void onClick(View view) {
		// Swallows the click ending a drag and resets mode for the next gesture.
		if (mode == AFTER_DRAG_IGNORE_TAP) {
			mode = NONE;
			return;
		}
		if ((mode == ONE_FINGER_DRAG) || (mode == TWO_FINGERS_DRAG))
			return;
		// Only taps inside the grid act. A tap in the legend tells the host; elsewhere, a tap near
		// a curve makes it the axis curve and restyles while keeping the time range.
		if (plot.getGraphWidget().getGridRect().contains(firstFinger.x, firstFinger.y)) {
			if (plot.getLegendWidget().containsPoint(firstFinger)) {
				Log.d("devlog", String.format("tap inside legend"));
				mListener.onFragmentInteraction(GlobiLab.INTERACTION_LINE);

			} else if (plot.getLegendWidget().containsPoint(firstFinger)) {
				Log.d("devlog", String.format("tap inside legend"));
			} else {
				for (MarkerWidget m: markers)
					m.isTouching(firstFinger);
				if (isNearCurve(firstFinger)) {
					axisSensor = closestCurveIndex;
					formatCurves();
					updateGraphFromData(true);
				}


			}

		} else {
			Log.d("devlog", "Touch outside of grid");
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (mode == AFTER_DRAG_IGNORE_TAP) {
			mode = NONE;
			return false;
		}

		if ((mode == ONE_FINGER_DRAG) || (mode == TWO_FINGERS_DRAG))
			return false;
		XYGraphWidget ww = plot.getGraphWidget();
		if (ww.getGridRect().contains(firstFinger.x, firstFinger.y)) {
			// Rechecks the marker under the tap point; touchedMarkerIndex is then used by the
			// dialog callbacks.
			int touchMode = isTouchingMarker(firstFinger);
			if (touchMode != NONE) {
				MarkerWidget m = markers.get(touchedMarkerIndex);
				// Annotations get a dialog to add a photo or gallery image, edit the text, or
				// delete; other markers can switch between x marker and tangent or be deleted.
				if (m.type == 1) {
					// Set up the input
					final EditText input = new EditText(ctx);
					input.setText(m.getText());
					input.setHint(m.getTextHint());

					new AlertDialog.Builder(ctx)
							.setTitle(R.string.annotation_options)
							.setItems(new CharSequence[]
											{
													ctx.getString(R.string.take_photo),
													ctx.getString(R.string.choose_from_gallery)
											},
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case 0:
													Log.d("devlog", String.format("take photo"));
													Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
													// The camera writes to a temp.jpg file in external
													// storage, exposed through FileProvider.
													cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
															FileProvider.getUriForFile(ctx, "com.pelvedex.globilab", new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
													// Camera results come back with request code
													// REQUEST_CAMERA_LINE and gallery picks with SELECT_FILE_LINE.
													startActivityForResult(cameraIntent, GlobiLab.REQUEST_CAMERA_LINE);
													break;
												case 1:
													Log.d("devlog", String.format("gallery"));
													Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
													intent.setType("image/*");
													startActivityForResult(intent, GlobiLab.SELECT_FILE_LINE);
													break;
												default:
													Log.d("devlog", String.format("nothing"));
											}
										}
									})
							.setView(input)
							.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Editable value = input.getText();
									setMarkerText(touchedMarkerIndex, value.toString());
								}
							})
							.setNegativeButton(R.string.delete_annotation, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									removeMarker(touchedMarkerIndex);
								}
							})
							.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
				else {
					EditText input = new EditText(ctx);
					int changeBtnName = (m.type == 3) ? R.string.tangent : R.string.marker;
					new AlertDialog.Builder(ctx)
							.setTitle(String.format(getContext().getString(R.string.marker),
									MarkerWidget.names[m.type]))
							.setMessage(getContext().getString(R.string.choose_action))
							.setNegativeButton(getContext().getString(changeBtnName), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									changeMarkerType(touchedMarkerIndex);
								}
							})
							.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									removeMarker(touchedMarkerIndex);
								}
							})
							.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			} else {
				// With no marker hit, a long press near a curve adds an x marker at the nearest
				// point's time, otherwise an annotation at the tap's data position from the grid
				// widget.
				if (isNearCurve(firstFinger)) {
					Log.d("devlog", "long click. firstFinger=" + firstFinger.x + "," + firstFinger.y);
					addXMarker(closestCurveIndex, closestPointVal.x);
				} else {
					Log.d("devlog", "Add annotation at " + firstFinger.x + "," + firstFinger.y);
					double xVal = ww.getXVal(firstFinger.x);
					double yVal = ww.getYVal(firstFinger.y);
					addAnnotation(new PointF((float)xVal, (float)yVal));
				}
			}
			redrawAndUpdateMarkers();
			// Returning true consumes the long press so no click follows it.
			return true;
		}
		return false;
	}

	/**
	 * The host receives command codes such as INTERACTION_LINE when the legend is tapped.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(int command);
	}
}
