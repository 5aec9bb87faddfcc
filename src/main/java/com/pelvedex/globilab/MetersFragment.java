/*
 * Shows six sensor gauges in a WebView page and keeps them supplied from a logger device or the
 * tablet's own sensors. The host passes in the device objects through set, and onResume loads the
 * page. When the page finishes loading, updateDevice picks a sensor and gauge style for each of
 * the six slots and sends them in one setAllMeters script call. A one-second Timer asks the host
 * activity for readings through the listener, and setMeterVals maps an array of readings into the
 * page by each slot's device position. Touching a gauge opens a MeterSetup dialog and pauses those
 * ticks through inSetup; modifyOneGauge replaces one slot and clears inSetup a second later.
 */
package com.pelvedex.globilab;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pelvedex.globilab.device.DeviceSensors;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.device.Sensors;
import com.pelvedex.globilab.dialogs.MeterSetup;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MetersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */


public class MetersFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Checked on every timer tick; while false, ticks are skipped but the timer keeps running.
     */
    public boolean shown=true;
    /**
     * Repeating tick timer, null when stopped. startTimer creates it and onDestroyView cancels it,
     * so a new view starts a fresh timer.
     */
    private Timer t=null;
    private OnFragmentInteractionListener mListener;

    /**
     * Updated only by setNumberOfMeters, and only when a page exists to receive the count.
     */
    public int nMeters=2;

    WebView myWebView=null;

    /**
     * Six slots once onCreate has allocated them, indexed by gauge number; entries stay null until
     * updateDevice or modifyOneGauge fills them.
     */
    private oneGaugeInfo[] gauges=null;
    /**
     * Binds one gauge slot to a sensor: its ID, its index in the device's sensor list (used by
     * setMeterVals to pick the reading), and a gauge type constant.
     */
    public class  oneGaugeInfo{
        public int sensID;
        public int posInDevice;
        public int gaugeType;
        public oneGaugeInfo(int id, int pos, int type)
        {
            sensID=id;
            posInDevice=pos;
            gaugeType=type;
        }
    }

    /**
     * Index is a gauge slot from 0 to 5; an unfilled slot throws NullPointerException.
     */
    public int posOfSensorByIndex(int index)
    {
        return gauges[index].posInDevice;
    }

    public int typeOfGaugeByIndex(int index)
    {
        Log.d("DevLog", String.format("get Guage(%d) type", index));
        return gauges[index].gaugeType;
    }


    /**
     * True from a gauge touch until a second after modifyOneGauge; while true, onTimerTick sends
     * nothing to the listener.
     */
    private boolean inSetup = false;

    private boolean isFahrenheit = false;

   /**
    * Gauge type codes double as indexes into gaugeNames, which holds the names the page expects,
    * e.g. DIGITAL 6 maps to display.
    */
   public final int GAUGE360=0;
   public final int GAUGE180=1;
   public final int BAR_H=2;
   public final int BAR_V=3;
   public final int BULB_RED =4;
   public final int BULB_BLUE =5;
   public final int DIGITAL =6;
   public final String[] gaugeNames={"radial", "gauge",   "bar", "linear", "redbulb","bluebulb", "display"};


    Context ctx=null;
    GlobiDevice logger=null;
    DeviceSensors tablet=null;
    /**
     * Kept so the JavaScript bridge can hand this fragment to the setup dialog.
     */
    MetersFragment thisFrag=null;

    public MetersFragment() {
        // Required empty public constructor
    }




    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MetersFragment.
     */
    public static MetersFragment newInstance(String param1, String param2) {
        MetersFragment fragment = new MetersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /*
    User interface communications
     */


    public void set(Context c, GlobiDevice l, DeviceSensors t){
        ctx=c;
        logger=l;
        tablet=t;
        thisFrag=this;
    }

    /**
     * Methods here are callable from the page's script; only those marked JavascriptInterface are
     * exposed.
     */
    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Log a debug message from the web page */
        @JavascriptInterface
        public void JSDebug(String toast) {
            Log.d("JS", "JSDebug="+toast);
        }

        @JavascriptInterface
        public void gaugeTouched(int gaugeTouched)
        {
            // Set before the dialog opens so timer ticks stop pushing readings while the user
            // edits this gauge.
            inSetup = true;
            Log.d("JS", "ID Message="+gaugeTouched);
            MeterSetup meterSetup = new MeterSetup();
            meterSetup.set(ctx, logger, tablet, thisFrag, gaugeTouched);
            meterSetup.show(getChildFragmentManager(), "meterSetup");
        }

        @JavascriptInterface
        public int nOnInit()
        {
            // The page starts with 2 meters on layouts up to large and with 6 on larger ones.
            if(GlobiLab.screenLayout<=Configuration.SCREENLAYOUT_SIZE_LARGE) return 2;
            else  return 6;
        }

        @JavascriptInterface
        public void debug(String toast) {
            Log.d("JS", String.format("JS-debug: %s", toast));
        }
    }

    public void setTempUnitsToF(boolean setF)
    {   isFahrenheit = setF;}

    /**
     * Rebuilds all six slots from the current sensor list and, when updateJS is true, pushes them
     * to the page. Nothing happens until set has supplied a logger and onCreate has allocated
     * gauges, or when no sensors are found. onCreate passes false because the WebView does not
     * exist yet.
     */
    public void updateDevice(boolean updateJS) {
        if ((logger!=null)&&(gauges!=null)) {
            int nSens = 6;
            ArrayList<Integer> IDs = logger.getSensors(true);
            //  preferred sensor IDs for the six gauges
            Integer[] sensID =  {Sensors.AMB_TEMP_NTC_CALC, Sensors.HUMIDITY_ANALOG, Sensors.SOUND,
                    Sensors.PH, Sensors.LIGHT, Sensors.AIRPRESSURE};
            Integer[] gaugeType = {
                    GAUGE360,
                    BAR_V,
                    BAR_H,
                    GAUGE360,
                    DIGITAL,
                    GAUGE360};

            // Tablet-only mode cycles through the tablet sensors: with four sensors, gauges 4 and
            // 5 reuse positions 0 and 1.
            if (logger.isTabletOnly())
            {
                // BULB_RED is 4, so this changes the fifth slot from the digital display to a
                // radial gauge.
                gaugeType[BULB_RED]=GAUGE360;
                IDs = tablet.getSensors();
                if (IDs.size() == 0) return;
                for (int i = 0; i < nSens; ++i) {
                    sensID[i] = IDs.get(i % IDs.size());
                    gauges[i] = new oneGaugeInfo(sensID[i], i % IDs.size(), gaugeType[i]);
                }
            }
            else {
                if (IDs.size() == 0) return;
                //  fill default sensors
                Integer[] defID = {Sensors.AMB_TEMP, Sensors.AMB_TEMP_NTC, Sensors.HEARTRATE_RATE,
                        Sensors.COLORIMETER_R, Sensors.HUMIDITY, Sensors.BAROMETER, Sensors.FA_FORCE5,
                        Sensors.FA_FORCE50, Sensors.FA_FORCE5, Sensors.FA_ACC_X, Sensors.FA_ACC_Y,
                        Sensors.FA_ACC_Z};

                // Shared across gauges, so each fallback ID in defID is tried at most once. If
                // gauge 1's preferred sensor is missing and AMB_TEMP matches at index 0, the next
                // gauge that needs a fallback starts at AMB_TEMP_NTC.
                int startLooking = 0;
                for (int i = 0; i < nSens; ++i) {
                    int pos = logger.posOfSensID(sensID[i], true);
                    Log.d("DevLog", String.format("UpdateDevice. gauge %d: ID=%d sens=%s pos=%d", i, sensID[i], Sensors.getName(sensID[i]), pos));
                    if (pos < 0) {  //  initial config is not there
                        for (int q = startLooking; q < defID.length && pos < 0; ++q) {
                            startLooking = q + 1;
                            pos = logger.posOfSensID(defID[q], true);
                        }
                        // With no preferred or fallback match, the slot shows the first sensor in
                        // the list.
                        if (pos < 0) pos = 0;
                        // The ID is read back from the logger's list at the found position, so the
                        // slot's ID and stored position agree.
                        sensID[i] = IDs.get(pos);
                        Log.d("DevLog", String.format("UpdateDevice. gauge %d: ---> ID=%d sens=%s pos=%d", i, sensID[i], Sensors.getName(sensID[i]), pos));

                    }
                    gauges[i] = new oneGaugeInfo(sensID[i], pos, gaugeType[i]);
                }
            }
            if(updateJS) {
                // Builds one call with seven arguments per gauge, the gauge name followed by the
                // oneSensParams output, 42 in all. Locale.US keeps the decimal point a dot, so
                // numbers never add commas to the argument list.
                String jsstr = "javascript:setAllMeters(";
                for (int i = 0; i < nSens; ++i) {
                    jsstr += String.format(Locale.US, "'%s', %s", gaugeNames[gaugeType[i]], oneSensParams(sensID[i]));
                    if (i < nSens - 1) jsstr += ", ";
                }
                jsstr += ");";
                android.util.Log.d("JS", "Qt: setAllMeters(...)");
                android.util.Log.d("DevLog", jsstr);
                myWebView.loadUrl(jsstr);
            }
        }
    }

    /**
     * Celsius to Fahrenheit: 0 becomes 32 and 100 becomes 212.
     */
    private float c2f(float cel) { return 1.8f*cel+32;}

    /**
     * Formats a sensor's name, unit, precision, min, max and typical value as script arguments,
     * with the two strings quoted.
     */
    private String oneSensParams(int sensorID)
    {
        Bundle b =Sensors.getSensorData(sensorID);
        String name=b.getString("name");
        String units=b.getString("unit");
        int prec=b.getInt("prec");
        float minv=(float)b.getDouble("min");
        float maxv=(float)b.getDouble("max");
        float prefv=(float)b.getDouble("typical");
        // In Fahrenheit mode only temperature sensors switch to their alternate unit and have min,
        // max and typical value converted, e.g. a 0 to 50 range becomes 32 to 122.
        if (isFahrenheit && b.getBoolean("isTemperature"))
        {
            units = b.getString("altunit");
            minv=c2f(minv);
            maxv = c2f(maxv);
            prefv = c2f(prefv);
        }

        return  String.format(Locale.US, "'%s', '%s', %d, %f, %f, %f",  name, units, prec, minv, maxv, prefv);
    }

    /**
     * SensPos indexes the same list updateDevice used: the logger's, or the tablet's in
     * tablet-only mode. gaugeID is a slot from 0 to 5.
     */
    public void modifyOneGauge(int gaugeID, int SensPos, int type)
    {
        ArrayList<Integer> IDs = logger.getSensors(true);
        if(logger.isTabletOnly()){IDs=tablet.getSensors();}
        this.gauges[gaugeID]=new oneGaugeInfo(IDs.get(SensPos), SensPos, type) ;
        String jsstr;
        jsstr=String.format(Locale.US, "javascript:setMeterSensor(%d, '%s', %s);", gaugeID, gaugeNames[type], this.oneSensParams(IDs.get(SensPos)) );
        myWebView.loadUrl(jsstr);
        // A one-shot timer, separate from the tick timer field, clears inSetup after a second and
        // then cancels itself to end its thread.
        Timer t=new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                inSetup=false;
                t.cancel();
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Allocated before updateDevice, which returns early on a null array.
        gauges=new oneGaugeInfo[6];
        updateDevice(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        startTimer();
        // The tick timer was started just above; because startTimer stops a running timer instead,
        // this relies on onDestroyView having cleared t.
        return inflater.inflate(R.layout.fragment_meters, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ticks end with the view that onCreateView started them for.
        if (t != null) {
            t.cancel();
            t = null;
        }
    }


    /**
     * Only the language code is checked, not the country. The seven listed codes select the page
     * variant that uses a comma as the decimal separator.
     */
    public boolean needComma()
    {
        String lang =  Locale.getDefault().getLanguage();

        if (lang.compareTo("az")==0 ||
                (lang.compareTo("fr")==0)  ||
                (lang.compareTo("pl")==0)  ||
                (lang.compareTo("pt")==0)  ||
                (lang.compareTo("ru")==0)  ||
                (lang.compareTo("es")==0)  ||
                (lang.compareTo("tr")==0))
        {
                return  true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The WebView is set up once; later resumes keep the existing page.
        if(myWebView==null) {
            myWebView = getView().findViewById(R.id.webPage);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            // Exposes JavaScriptInterface to the page as the global Android object.
            myWebView.addJavascriptInterface(new JavaScriptInterface(null), "Android");
            if(!needComma())    myWebView.loadUrl("file:///android_asset/html/steel/MeterArray.html");
            else                myWebView.loadUrl("file:///android_asset/html/steel/MeterArrayComma.html");  // For languages with Comma as decimal point symbol
            myWebView.setBackgroundColor(Color.parseColor("#E6E6E6"));
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    android.util.Log.d("JS", "Meters finished loading");
                    // The page can take setAllMeters only after loading, so the gauge setup is
                    // sent here before the host is told the meters are ready.
                    updateDevice(true);
                    if (mListener != null) {
                        mListener.onFragmentInteraction(GlobiLab.KEY_METER_READY);
                    }
                }
            });

        }
    }

    public void refreshRightColumn()
    {
        android.util.Log.d("JS", "Qt:refreshRightColumn");
        myWebView.loadUrl("javascript:refreshRightColumn();");
    }



    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    public void onTimerTick()
    {
        if(mListener!=null&&!inSetup) mListener.onFragmentInteraction(GlobiLab.KEY_METER_TIMER);
    }

    public void startTimer()
    {
        // Acts as a toggle: a running timer is stopped instead of restarted. Ticks start at once
        // and repeat every second.
        if(t==null) {
            t = new Timer();
            t.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            if(shown)onTimerTick();
                        }
                    },
                    0, 1000);
        }
        else
        {
            t.cancel();
            t = null;
        }
    }
    public void setNumberOfMeters(int n)
    {
        if (myWebView!=null) {
            myWebView.loadUrl("javascript:setMetersNumber(" + n + ", 'Qt');");
            nMeters = n;
        }
    }


    /**
     * vals is indexed by device sensor position. Each slot picks the value at its posInDevice, and
     * a position past the end leaves 0; with three values, a slot at position 4 shows 0.
     */
    public void setMeterVals(double[] vals){

        double[] newValues=new double[6];
        try {
            if (gauges != null) {
                // With fewer than six slots, nothing is sent.
                if (gauges.length < 6) return;
                for (int i = 0; i < 6; ++i) {
                    int dpos = gauges[i].posInDevice;
                    if (dpos < vals.length) {
                        newValues[i] = vals[dpos];
                    }
                }

                String jsstr = String.format(Locale.US, "javascript:setValues(%f,%f,%f,%f,%f,%f);", newValues[0], newValues[1], newValues[2], newValues[3], newValues[4], newValues[5]);
                Log.d("DevLog", String.format("send: %s", jsstr));
                myWebView.loadUrl(jsstr);
            }
        }
        catch(NullPointerException pointer)
            {
                // Unfilled slots, a null vals or a WebView not yet created land here, and the
                // values are dropped.
                Log.d("DevLog", "Null pointer, trying to set meters too soon?");
            }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that ticks after detaching reach no activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String who);
    }

}
