/*
 * Runs the app's main screen. It builds one ExperimentData and gives it to the line, bar, table
 * and map fragments, and it shows one view fragment at a time. It drives a data logger through
 * myBluetooth, or the tablet's own sensors through DeviceSensors when no logger is attached. BT,
 * logger and tablet all report back by posting to mHandler, whose switch turns logger replies into
 * run-state changes, new experiments, live samples, meter readings or downloaded packets. Menu
 * items, toolbar buttons, list dialogs and fragment callbacks become command bytes sent through BT
 * or changes of view. Shared flags such as isRunning, isRunOnConnect, gettingExperimentsTable and
 * downloadingExperiment stop the periodic meter poll from overlapping other exchanges.
 */
package com.pelvedex.globilab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.pelvedex.expdownloader.SampleDownloaderActivity;
import com.pelvedex.globilab.communication.myBluetooth;
import com.pelvedex.globilab.communication.myMessageParser;
import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.deubg.logData;
import com.pelvedex.globilab.device.DeviceSensors;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.device.Sensors;
import com.pelvedex.globilab.device.deviceTester;
import com.pelvedex.globilab.dialogs.BTWizard;
import com.pelvedex.globilab.dialogs.CurveSetup;
import com.pelvedex.globilab.dialogs.DiscSetup;
import com.pelvedex.globilab.dialogs.ExperimentsTable;
import com.pelvedex.globilab.dialogs.MeterSetup;
import com.pelvedex.globilab.dialogs.MyListFrag;
import com.pelvedex.globilab.dialogs.SetPrefActivity;
import com.pelvedex.globilab.dialogs.StatTable;
import com.pelvedex.globilab.dialogs.findBleDialog.FindBleDeviceDialog;
import com.pelvedex.globilab.filer.CSVHandler;
import com.pelvedex.globilab.filer.ExpansionFilesHandler;
import com.pelvedex.globilab.filer.PdfHandler;
import com.pelvedex.globilab.filer.myFiler;
import com.pelvedex.globilab.filer.myXML;
import com.pelvedex.globilab.filer.prefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;

public class GlobiLab extends FragmentActivity implements ToolbarFragment.OnFragmentInteractionListener,
        LineGraphFragment.OnFragmentInteractionListener,
        BarGraphFragment.OnFragmentInteractionListener,
        MetersFragment.OnFragmentInteractionListener,
        MyMapFragment.OnFragmentInteractionListener,
        TableFragment.OnFragmentInteractionListener,
        SplashFragment.OnFragmentInteractionListener,
        FindBleDeviceDialog.OnBleDevicesScannedListInteraction {

    /**
     * Hands any throwable to the ACRA error reporter without rethrowing it. Because the method is
     * static, code that holds no reference to the activity can also report caught exceptions.
     */
    public static void catchReport(Throwable th){
        ACRA.getErrorReporter().handleException(th);
    }

    /**
     * Values of msg.what that mHandler dispatches on; each must stay distinct, because one switch
     * routes them all. MESSAGE_TOAST also reads arg1: when arg1 equals MESSAGE_DISCONNECTED, the
     * action bar title is reset to the plain app name after the toast.
     */
    public static final int MESSAGE_TOAST =                 1;

    public static final int MESSAGE_CONNECTING =            2;
    public static final int MESSAGE_CONNECTED =             3;
    public static final int MESSAGE_DISCONNECTED =          4;
    public static final int MESSAGE_GOT_LOGGER_MSG =        5;
    public static final int MESSAGE_UPDATE_LOGGER_OF_SETUP_CHANGE = 6;
    public static final int MESSAGE_UPDATE_SETUP_OF_CHANGE_FROM_LOGGER = 7;
    public static final int MESSAGE_SETUP_DISMISSED =         8;
    public static final int MESSAGE_BTWIZ_STARTED =     9;
    public static final int MESSAGE_BTWIZ_NEWDEVICE =   10;
    public static final int MESSAGE_BTWIZ_DO_PAIRING =  11;
    public static final int MESSAGE_GOT_TABLET_ONLINE =  12;
    public static final int MESSAGE_GOT_TABLET_STOP =  13;
    public static final int MESSAGE_SEND_CALIBRATION_REQUEST_TO_LOGGER =  14;
    public static final int MESSAGE_GOT_TIMEOUT_WAITING_TO_LOGGER = 15;
    public static final int MESSAGE_GOT_JUNK_BYTES = 16;
    public static final int MESSAGE_GOT_CATCH_BEFORE_CRASH = 17;

    /**
     * onRequestPermissionsResult acts only on this request code. The Bluetooth permission requests
     * in onCreate, onStart and onResume pass 1, so their results match no case there.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Requested as one batch whenever neither BLUETOOTH_CONNECT nor the older BLUETOOTH permission
     * is granted; the batch also asks for fine location.
     */
    private static String[] PERMISSIONS = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Set once in onCreate from brandWard and reused in the action bar title, the close dialog and
     * the connection titles in mHandler.
     */
    private static String appName=null;
    /**
     * Compared as a literal string in onCreate, onPrepareOptionsMenu, readPrefs and mHandler to
     * pick brand-specific strings and the default temperature unit. A value matching neither
     * literal falls back to the default resources in onCreate and leaves the menu titles
     * unchanged.
     */
    public static String brandWard = "GlobiLab";
    /**
     * Read on disconnect: when true the logger object is cleared, otherwise its type is set to 4,
     * the type for which incoming logger messages are ignored.
     */
    public static boolean internalSensorsEnabled = true;
    /**
     * BT, logger and tablet are created in onCreate with mHandler, so their callbacks reach this
     * activity only as messages handled on the main thread.
     */
    private myBluetooth BT;
    private GlobiDevice logger;
    private DeviceSensors tablet;
    private DiscSetup discSetup = null;
    private MeterSetup meterSetup = null;
    private ExperimentData expData = null;
    private ExperimentsTable expTable = null;
    /**
     * Packet count for the running download, computed from the first packet's header; the handler
     * compares each packNum against it to decide between asking for the next packet and finishing.
     */
    private int packetsInCurrentDownload = 0;

    /**
     * Created when packet 0 of a download arrives and dismissed after the last packet; it is shown
     * only for downloads longer than two packets.
     */
    private ProgressDialog downloadExpProgress=null;
    private BTWizard btwiz = null;

    /**
     * miniTester enables the tester text view and deviceTester in onCreate; miniTesterOn is
     * toggled at run time by five curve-fit presses and gates each call into tester from mHandler.
     */
    public static boolean miniTester = false;
    public static boolean miniTesterOn = false;

    /**
     * When true, onCreate creates myLogData and safeLog records events; when false, every safeLog
     * call does nothing.
     */
    public static boolean isLogData = false;
    /**
     * Counts consecutive curve-fit toolbar presses; any other toolbar button resets it to 0.
     */
    public static int easterEgg = 0;
    public static Context baseCtx=null;
    /**
     * Set by doOpenDlg (false) and doAppend (true) before the file list is shown, and read in
     * onListSelection to choose between replacing the current data and appending to it.
     */
    public static boolean isAppend=false;
    public static boolean isPaused=false;
    /**
     * Holds only the size bits of the screen configuration, compared in onPrepareOptionsMenu
     * against the LARGE and XLARGE size buckets.
     */
    public static int screenLayout=0;
    public static float logicalDensity=1;

    private DrawerLayout mDrawerLayout = null;
    private LinearLayout mDrawerToolbar = null;
    private ActionBarDrawerToggle mDrawerToggle = null;

    private LineGraphFragment lineGraphFragment = new LineGraphFragment();
    private BarGraphFragment barGraphFragment = new BarGraphFragment();
    private TableFragment tableFragment = new TableFragment();
    private MetersFragment metersFragment = new MetersFragment();
    private MyMapFragment mapFragment = new MyMapFragment();
    private SplashFragment splashFragment = new SplashFragment();
    private myFiler filer = new myFiler(this);
    private ExpansionFilesHandler expansionHandler = new ExpansionFilesHandler(this);
    private SampleDownloaderActivity expDownloader = new SampleDownloaderActivity();

    // constants to define which view is displayed

    public static final int VIEW_LINE=1;
    public static final int VIEW_BAR=2;
    public static final int VIEW_TABLE=3;
    public static final int VIEW_METERS=4;
    public static final int VIEW_MAP=5;
    /**
     * setView has no case for VIEW_PREF, so passing it hides every view fragment and shows none.
     */
    public static final int VIEW_PREF=6;

    /**
     * setView hides every entry here before showing one. The splash fragment is in the list, so
     * the first setView call hides it, and no view type shows it again.
     */
    Fragment[] viewFragmentsList = {lineGraphFragment, barGraphFragment, tableFragment,
            metersFragment, mapFragment, splashFragment};

    private deviceTester tester=null;
    private logData myLogData=null;

    /**
     * tryAutoRecovery records in onPause whether a device was connected; lastConnection is the
     * name or BLE address used to reconnect in onResume and saved to preferences on pause and
     * exit.
     */
    private boolean tryAutoRecovery=false;
    private String lastConnection=null;

    /**
     * Cleared on the first MESSAGE_CONNECTED; while still true, saveLastConnection stores an empty
     * device so the next launch does not auto-connect.
     */
    private boolean noConnectionInThisSession=true;
    /**
     * Wall-clock milliseconds taken in onPause; onResume subtracts it to decide whether to
     * reconnect.
     */
    private long disconnectionTime=0;

    private boolean isFahrenheit=false;
    /**
     * isRunning marks a run this app started or is receiving live data for. isRunOnConnect marks a
     * logger that reported itself running when the app connected. Either flag makes the run button
     * send a stop and blocks meter polling.
     */
    private boolean isRunning=false;
    private boolean isRunOnConnect=false;

    private myXML xml=null;

    /**
     * Sample interval in seconds from the logger's rate index, updated on every status reply; a
     * positive value selects the line view for a new run and zero selects the bar view.
     */
    private double lastDt = 1.0;

    /**
     * hashCode of the "find more devices" submenu item built in onPrepareOptionsMenu;
     * onOptionsItemSelected compares the clicked item's hashCode against it, because the item has
     * no resource id.
     */
    private int findLoggersId = 0;

    /**
     * Index of the next sample slot for live readings from Dymo-type devices; 0 means the next
     * packet starts a new experiment, and a Dymo status reply resets it to 0.
     */
    public int nextDymoOnlineSamp=0;
    /**
     * Both flags pause the meter-timer poll; gettingExperimentsTable is set by the download button
     * and cleared by several replies and by connect or disconnect, and downloadingExperiment lasts
     * from the download request to the last packet.
     */
    public boolean gettingExperimentsTable=false;
    public boolean downloadingExperiment=false;
    public static final int timeoutDelayMS=500;
    /**
     * true lists the bundled gallery experiments in doOpenDlg and false lists the user's saved
     * files; only doOpenDlg(true) flips it.
     */
    public boolean showGallery=true;

    /**
     * Request codes for marker images; onActivityResult masks the incoming code with 0xfff, and
     * all of these codes, like PREFERENCES_CHANGED, are below 4096 and pass through unchanged,
     * e.g. 1236 & 0xfff = 1236.
     */
    public static final int SELECT_FILE_LINE=1235;
    public static final int SELECT_FILE_BAR=1237;
    public static final int REQUEST_CAMERA_LINE=1234;
    public static final int REQUEST_CAMERA_BAR=1236;
    /**
     * true when the last menu preparation found no paired devices; the connect item then starts a
     * classic scan instead of relying on the submenu.
     */
    private boolean noPaired=true;
    /**
     * Guards the body of onCreate so the setup runs at most once for this activity instance.
     */
    private Boolean createDone=false;

    public static final int KEEP_ACTIVE_SENSOR=-1;

    /**
     * Keys that fragments pass to onFragmentInteraction(String): the timer key triggers one meter
     * poll, and the ready key schedules the meters view 2 s later.
     */
    public static final String KEY_METER_TIMER="metertimer";
    public static final String KEY_METER_READY="meterready";

    /**
     * Type codes for onFragmentInteraction(int): the bar code opens the bar-sensor list and the
     * line code opens CurveSetup.
     */
    public static final int INTERACTION_BAR=1;
    public static final int INTERACTION_LINE=2;

    String[] lastListOptions;

    /**
     * Request code for the settings screen; onActivityResult rereads preferences for it whatever
     * the result code.
     */
    public final static int PREFERENCES_CHANGED = 2345;
    /**
     * One dialog instance, created at the end of onCreate and shown again each time the
     * find-devices item is chosen.
     */
    private FindBleDeviceDialog findBleDeviceDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The request runs only when both the newer connect permission and the legacy BLUETOOTH
        // permission are denied, so a device that grants either one is never asked here; it also
        // runs before super.onCreate.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        // A second onCreate on the same instance skips all setup, so fields such as BT and expData
        // are created once.
        if (!createDone) {

            if ("DataHub".equals(GlobiLab.brandWard)) {
                appName = getString(R.string.app_name_ward);
            } else if("GlobiLab".equals(GlobiLab.brandWard)){
                appName = "GlobiLab";
            } else {
                appName = getString(R.string.app_name);
            }


            Log.d("timing", "GlobiLab: onCreate()");
            super.onCreate(savedInstanceState);

            // All three take mHandler, so Bluetooth, logger and tablet events are serialized
            // through handleMessage on the UI thread.
            BT = new myBluetooth(this, mHandler);
            logger = new GlobiDevice(mHandler);
            tablet = new DeviceSensors(this, mHandler);

            // A single ExperimentData is shared by reference with the line, bar, map and table
            // fragments; the code below keeps this object and never replaces it, so the fragments
            // always see the current data.
            expData = new ExperimentData();

            lineGraphFragment.setContext(this, filer);
            lineGraphFragment.expData = expData;
            barGraphFragment.setContext(this, filer);
            barGraphFragment.expData = expData;
            mapFragment.expData = expData;
            tableFragment.expData = expData;
            Sensors.ctx = this;
            // The meters fragment gets the logger and tablet objects directly, because it reads
            // sensor configuration from them instead of from expData.
            metersFragment.set(this, logger, tablet);
            filer.setExpansionHandler(expansionHandler);

            setContentView(R.layout.activity_app_main);

            // Keeps only the size bits of the configuration mask, e.g. a large screen leaves
            // SCREENLAYOUT_SIZE_LARGE (3) so later equality tests against LARGE and XLARGE work.
            screenLayout = getResources().getConfiguration().screenLayout;
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Display density, the scale factor from density-independent pixels to real pixels,
            // kept in a static for use elsewhere.
            logicalDensity = metrics.density;

            // With the tester build flag on, the hidden status text is shown, and tapping it
            // forwards to deviceTester.doHeartTap.
            if (miniTester) {
                TextView testerText = findViewById(R.id.tester_text);
                testerText.setVisibility(View.VISIBLE);
                tester = new deviceTester(logger, expData, BT, testerText);
                testerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tester.doHeartTap();
                    }
                });
            }

            if (isLogData) {
                TextView testerText = findViewById(R.id.tester_text);
                testerText.setVisibility(View.VISIBLE);
                myLogData = new logData(testerText);
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // A toolbar container exists only in the large layout; otherwise the layout uses a
            // navigation drawer. On a large layout recreated from saved state the method returns
            // here, before the view fragments are added, readPrefs runs, createDone is set and the
            // BLE dialog is created.
            if (findViewById(R.id.fragment_container_toolbar) != null) {
                if (savedInstanceState != null) {
                    return;
                }
                ToolbarFragment toolbarFragment = new ToolbarFragment();
                toolbarFragment.setArguments(getIntent().getExtras());
                fragmentTransaction.add(R.id.fragment_container_toolbar, toolbarFragment);
            } else {
                Log.d("DebugLog", "Main:onCreate() - small device");
                mDrawerLayout = findViewById(R.id.drawer_layout);
                mDrawerToolbar = findViewById(R.id.left_drawer);
                // Both drawer callbacks are empty; the toggle is needed only so the action bar
                // home icon opens and closes the drawer through onOptionsItemSelected and
                // onPostCreate.
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
                    public void onDrawerClosed(View view) {
                    }
                    public void onDrawerOpened(View drawerView) {
                    }
                };
                Log.d("DebugLog", "Main:onCreate() mDrawerLayout:" + mDrawerLayout.toString());
                Log.d("DebugLog", "Main:onCreate() mDrawerToggle:" + mDrawerToggle.toString());
                mDrawerLayout.setDrawerListener(mDrawerToggle);

                // Enables the home icon as the drawer button; onOptionsItemSelected hands each
                // item to mDrawerToggle first so taps on it are consumed there.
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setHomeButtonEnabled(true);
            }


            // All six view fragments share one container and stay attached; setView only hides and
            // shows them, so each keeps its state across view switches.
            fragmentTransaction.add(R.id.fragment_container_views, lineGraphFragment);
            fragmentTransaction.add(R.id.fragment_container_views, barGraphFragment);
            fragmentTransaction.add(R.id.fragment_container_views, tableFragment);
            fragmentTransaction.add(R.id.fragment_container_views, mapFragment);
            fragmentTransaction.add(R.id.fragment_container_views, metersFragment);
            fragmentTransaction.add(R.id.fragment_container_views, splashFragment);

            fragmentTransaction.commit();

            // When Google Play services is missing, a recoverable error gets the services error
            // dialog with request code 1001; any other error only warns that maps are unavailable,
            // and the rest of the app continues.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

            Log.d("DebugLog", String.format("Google Play services code = %d",resultCode));

            if(resultCode != ConnectionResult.SUCCESS){
                if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)){
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1001).show();
                }else
                    Toast.makeText(this,"Map display is not supported on this device", Toast.LENGTH_LONG).show();
            }

            Log.d("DebugLog", "....1.....");

            // isFirst true sets the temperature units without redrawing, since no data is plotted
            // yet.
            readPrefs(true);

            Log.d("DebugLog", "....2.....");

            createDone = true;

            getActionBar().setIcon(R.mipmap.ic_launcher);

            findBleDeviceDialog = FindBleDeviceDialog.Companion.newInstance();
        }
    }


/****************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.globi_lab, menu);
        // Looks up the platform action bar view by resource name in the android package; the
        // fetched background is not used further.
        int resID = getResources().getIdentifier("action_bar", "id", "android");
        View resActionBar = findViewById(resID);
        resActionBar.getBackground();
        return true;
    }

/****************************************************/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("timing", "onPrepareOptionsMenu");
        MenuItem item;

        // The connect item's submenu is cleared and refilled with device names on every
        // preparation, so it always reflects the current paired list.
        MenuItem mc = menu.findItem(R.id.action_connect);
        SubMenu sub = mc.getSubMenu();
        Log.d("DebugLog","main:onPrepareOptionsMenu submenu has " + sub.size() +" items");
        Log.d("DebugLog","main:onPrepareOptionsMenu screenlayout="+screenLayout);
        if (brandWard.equals("DataHub")) {
            menu.findItem(R.id.action_connect).setTitle(getString(R.string.action_connect_ward));
            menu.findItem(R.id.action_delete).setTitle(getString(R.string.action_delete_ward));

        } else if (brandWard.equals("GlobiLab")){
            menu.findItem(R.id.action_connect).setTitle(getString(R.string.action_connect));
            menu.findItem(R.id.action_delete).setTitle(getString(R.string.action_delete));
        }

        // The disconnect title includes the logger's name only while connected; the disconnect and
        // delete items are hidden otherwise.
        if (BT.isConnected()) {
            menu.findItem(R.id.action_disconnect).setTitle(getString(R.string.disconnect_) + logger.devname);
        }
        menu.findItem(R.id.action_disconnect).setVisible(BT.isConnected());

        menu.findItem(R.id.action_delete).setVisible(BT.isConnected());

        menu.findItem(R.id.action_settings).setVisible(true);
        // Map setup appears only while the map is shown, and both fit items only when the line
        // graph reports it is ready for a fit.
        menu.findItem(R.id.action_set_map).setVisible(mapFragment.shown);

        menu.findItem(R.id.action_linear_fit).setVisible(lineGraphFragment.readyForFit());
        menu.findItem(R.id.action_quad_fit).setVisible(lineGraphFragment.readyForFit());

        // Export and statistics need at least one sensor and one sample and a screen of exactly
        // the LARGE bucket, so they stay hidden on XLARGE and smaller screens even with data.
        boolean dataExists = expData!=null && expData.nSens>0 && expData.nSamp()>0 && screenLayout==Configuration.SCREENLAYOUT_SIZE_LARGE;

        // findItem returns null when the inflated menu lacks an id, so these two items are looked
        // up with a null check.
        item = menu.findItem(R.id.action_export);
        if (item !=null) {
            item.setVisible(dataExists);
        }

        item = menu.findItem(R.id.action_stat);
        if (item !=null) {
            item.setVisible(dataExists);
        }

        // re-create the paired devices sub-menu each time the menu is prepared
        ArrayList<String> devices = BT.getAllDevices();
        // Each device name becomes a plain title item with no id; onOptionsItemSelected recognizes
        // it by validating the title as a device name.
        sub.clear();
        for (String deviceName : devices){
            sub.add(deviceName);
        }

        noPaired = devices.size()==0;

        if (!noPaired) {
            // The find-more item is added only when at least one paired device exists; with none,
            // the connect item itself starts a classic scan.
            findLoggersId = sub.add(R.string.find_more_devices_).hashCode();
        }

        /* set different meter numbers as appropriate */

        menu.findItem(R.id.Meters1).setVisible(metersFragment.shown);
        menu.findItem(R.id.Meters2).setVisible(metersFragment.shown);
        // Meters1 and Meters2 show wherever meters are shown, Meters3 only below XLARGE, and
        // Meters4 and Meters6 only on XLARGE screens, so each screen size offers its own meter
        // counts.
        menu.findItem(R.id.Meters3).setVisible(metersFragment.shown && screenLayout<Configuration.SCREENLAYOUT_SIZE_XLARGE);
        menu.findItem(R.id.Meters4).setVisible(metersFragment.shown && screenLayout==Configuration.SCREENLAYOUT_SIZE_XLARGE);
        menu.findItem(R.id.Meters6).setVisible(metersFragment.shown && screenLayout==Configuration.SCREENLAYOUT_SIZE_XLARGE);

        // From API 24 on, the meter items get a second set of icons.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            menu.findItem(R.id.Meters1).setIcon(R.drawable.meters1gd);
            menu.findItem(R.id.Meters2).setIcon(R.drawable.meters2gd);
            menu.findItem(R.id.Meters4).setIcon(R.drawable.meters4gd);
            menu.findItem(R.id.Meters6).setIcon(R.drawable.meters6gd);
        }

        return super.onPrepareOptionsMenu(menu);
    }

/**********************************************************/
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        Log.d("timing", "GlobiLab: onPostCreate()");

        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle!=null) mDrawerToggle.syncState();

        // Checks the expansion file that holds the gallery experiments and activity documents
        // before anything reads it.
        expansionHandler.checkExtensionFile();

        // An empty saved device means none was kept, and nothing is connected; otherwise the
        // classic connect path is tried and the name becomes lastConnection.
        String lastDev = prefManager.getLastDevice(this);
        Log.d("DebugLog",String.format(">>>>>>>>>>>>>>>>>>>>>> last device = %s <<<<<<<<<<<<<<<",lastDev));
        if (!lastDev.isEmpty()) { lastConnection = lastDev; BT.connectDeviceSafe(lastDev,true); }

        // Short press opens the experiment list in the current gallery or user mode; long press
        // opens the open-or-append chooser, whose choice returns through onListSelection.
        ImageButton button = findViewById(R.id.toolbar_open);
        if (button != null) {
            Log.d("DebugLog", "open button found");
        }
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("DebugLog", "open button click");
                        doOpenDlg(false);
                    }
                }
        );

        button.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        Log.d("DebugLog", "open button long click");
                        doOpenSelectAction();
                        return true;
                    }
                }
        );
    }


/**********************************************************/

        @Override
        protected void onStart() {
            // Without either Bluetooth permission the request is made and the BLE scan is skipped;
            // otherwise every start of the activity begins a BLE scan.
            super.onStart();
            // start looking for bluetooth devices
            
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return;
            }

                Log.d("sensor-disk","starting to scan ble devices app was just started");
                BT.startScanningBle();

        }

/**********************************************************/
    @Override
    protected void onStop(){
        Log.d("bug","main: onStop"); 
        super.onStop();
        // BT.stop runs on every stop, and clearing the meters flag hides the meter-count menu
        // items and the meters view checks until setView(VIEW_METERS) sets it again.
        BT.stop();
        metersFragment.shown=false;
    }

/**********************************************************/
    private void saveLastConnection() {
        // The second check runs after the first, so when no connection was made this session the
        // stored device ends up empty and the next launch skips auto-connect.
        if (BT.isConnected() && lastConnection!=null && !lastConnection.isEmpty()) {
            Log.d("bug",String.format("prefManager-->"+lastConnection));
            prefManager.setLastDevice(this, lastConnection);
        }

        if (noConnectionInThisSession) {
            prefManager.setLastDevice(this, "");
        }
    }

/**********************************************************/
    @Override
    protected void onPause() {
        Log.d("bug","main: onPause");
        // Tablet polling stops, and the connection state is captured before BT.unregister so
        // onResume can tell whether to reconnect.
        tablet.stopPolling();
        isPaused = true;
        tryAutoRecovery = BT.isConnected();
        saveLastConnection();
        // Start time for the reconnect window that onResume measures.
        disconnectionTime = System.currentTimeMillis();
        BT.unregister();
        super.onPause();
    }

/**********************************************************/
    @Override
    protected void onResume() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        Log.d("timing","onResume");
        super.onResume();
        baseCtx = this.getBaseContext();
        // Registers again what onPause unregistered, so the two calls stay paired across each
        // pause.
        BT.register();

        Log.d("bug",String.format("Main: onResume. try=%b last=%s",tryAutoRecovery,lastConnection));
        // Runs once per resume, because the flag is cleared before reconnecting. While the flag is
        // true, the disconnect toast in mHandler is suppressed.
        if (tryAutoRecovery && lastConnection!=null){
            tryAutoRecovery=false;
            long dt=(System.currentTimeMillis()-disconnectionTime)/1000;
            Log.d("DebugLog",String.format("*** resumed after %d seconds",dt));

            // dt is whole seconds, e.g. a pause of 600000 ms gives 600 and no reconnect, while
            // 300000 ms gives 300 and reconnects. BLE devices reconnect by the stored address,
            // classic devices by name.
            if (dt<570) {
                // reconnect only if the user returned soon enough
                if (BT.isDeviceBle(lastConnection)) {
                    BT.connectToBleDeviceViaAddress(lastConnection);
                } else {
                    BT.connectDeviceSafe(lastConnection, true);
                }
            }

        }
        isPaused = false;
        Log.d("bug",String.format("Main: onResume. lineG = %s; lineG.ctx = %s",lineGraphFragment.toString(),lineGraphFragment.getContext().toString()));
    }


/**********************************************************/
    @Override
    public void onBackPressed() {

        // For a language code containing "az" a localized message without the app name is used;
        // other languages get the generic text with appName appended.
        String language = Locale.getDefault().getLanguage();
        String alertMessage = getString(R.string.are_you_sure_you_want_to_close_) + appName +"?";

        if(language.contains("az")){
            alertMessage = getString(R.string.locale_are_you_sure_you_want_to_close);
        }

            // Confirming saves the last device, finishes the activity and ends the process with
            // System.exit(0); the negative button only closes the dialog.
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Closing " + appName)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveLastConnection();
                            finish();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();

    }

/**********************************************************/
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggls
    if (mDrawerToggle!=null) mDrawerToggle.onConfigurationChanged(newConfig);
}

/**********************************************************/
public void setRunStopButton(boolean isStop){
    // isStop true shows the run image, meaning the next press starts a run; false shows the stop
    // image while a run is active.
    ImageButton button = findViewById(R.id.toolbar_run);
    if (isStop)
        button.setImageResource(R.drawable.toolbar_run);
    else
        button.setImageResource(R.drawable.toolbar_stop);
}
/**********************************************************/
public void setView(int vType) {

    Log.d("timing","setViews "+vType);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    // Hiding every fragment first makes the switch below show at most one, and a type with no case
    // leaves all of them hidden.
    for (Fragment viewFragment : viewFragmentsList) {
        fragmentTransaction.hide(viewFragment);
    }

    switch (vType) {
        case VIEW_BAR:
            fragmentTransaction.show(barGraphFragment);
            break;
        case VIEW_LINE:
            fragmentTransaction.show(lineGraphFragment);
            break;
        case VIEW_TABLE:
            fragmentTransaction.show(tableFragment);
            break;
        case VIEW_METERS:
            fragmentTransaction.show(metersFragment);
            break;
        case VIEW_MAP:
            fragmentTransaction.show(mapFragment);
    }

    // The shown flags are kept in step with visibility because menu preparation, saving and the
    // live-data handler read them.
    metersFragment.shown = (vType==VIEW_METERS);
    mapFragment.shown = (vType==VIEW_MAP);

    lineGraphFragment.setShown(vType==VIEW_LINE);
    barGraphFragment.setShown(vType==VIEW_BAR);

    // With only tablet sensors, the meters view starts polling for live readings; leaving it stops
    // polling unless a run still needs the samples.
    if (logger.isTabletOnly()) {
        if (vType==VIEW_METERS)  {
            tablet.startPolling(false);
        } else if (!isRunning) {
            tablet.stopPolling();
        }
    }

    // The meters are shown 2 s after their page loads, also when the user has left meanwhile.
    fragmentTransaction.commitAllowingStateLoss();

}

    /**********************************************************/
public void readPrefs(boolean isFirst) {
    Log.d("timing","readPrefs");
    // The default unit string depends on the brand; the value "2" means Fahrenheit and any other
    // number means Celsius, while a non-numeric value makes parseInt throw.
    String tempUnitsString = PreferenceManager.
            getDefaultSharedPreferences(this).
            getString("temp_units", ("DataHub".equals(brandWard)?"2":"1"));
    int tempUnits = Integer.parseInt(tempUnitsString);
    isFahrenheit = (tempUnits==2);

    // setTempUnitsToF returns whether the unit actually changed; redrawing happens only on later
    // calls with a real change, so a settings screen closed without edits does no work.
    boolean unitsChanged = expData.setTempUnitsToF(isFahrenheit);
    metersFragment.setTempUnitsToF(isFahrenheit);

    if (!isFirst && unitsChanged) {
        if (expData.nSens>0) {
            lineGraphFragment.formatCurves();
            // With data present the bar range label is rebuilt from the current axis sensor, so
            // its unit text follows the new temperature scale.
            barGraphFragment.plot.setRangeLabel(expData.getSensData(barGraphFragment.axisSensor).nameAndUnit);
        }
        tableFragment.updateTable();
        revertAll();
    }
}
/**********************************************************/
@Override
public void onActivityResult(int requestType, int resultCode, Intent data) {
    // Keeps the low 12 bits of the request code, e.g. 2345 & 0xfff = 2345, so codes in this class
    // match however the request was started.
    int frag = requestType & 0xfff;
    Log.d("DebugLog",String.format("request=%d result=%d",frag,resultCode));
    // Settings are reread whatever the result code; marker images are handled only on RESULT_OK,
    // and super is called only in that branch.
    if (frag==PREFERENCES_CHANGED) {
        readPrefs(false);
    } else if (Activity.RESULT_OK == resultCode) {
        // The filer decodes the image from the camera or picker result, and the request code picks
        // which graph receives it as a marker image.
        Bitmap bitmap = filer.getBitmapFromResult(frag,data,this);
        switch(frag){
            case REQUEST_CAMERA_BAR:
            case SELECT_FILE_BAR:
                barGraphFragment.setMarkerImage(bitmap);
                break;
            case REQUEST_CAMERA_LINE:
            case SELECT_FILE_LINE:
                lineGraphFragment.setMarkerImage(bitmap);
                break;
        }
        Log.d("DebugLog","setMarkerImage...");
        super.onActivityResult(requestType, resultCode, data);
    }
}

/**********************************************************/
@Override
public boolean onOptionsItemSelected(MenuItem item) {

    // The drawer toggle sees every item first and consumes the home-icon tap.
    if(mDrawerToggle!=null && mDrawerToggle.onOptionsItemSelected(item)) return true;

    String name;
    int id;

    if (item.getTitle() != null) {
        name = item.getTitle().toString();
        Log.d("DebugLog", "onOptionsItem... item=" + name);
        // Device submenu items are matched by title: classic devices connect by name, BLE devices
        // by name with their address stored in lastConnection, so onResume can reconnect by
        // address.
        if (GlobiDevice.isValidDeviceName(name) &&!BT.isDeviceBle(name)) {

            lastConnection = name;
            BT.connectDeviceSafe(name, true);
            return true;

        } else if (GlobiDevice.isValidDeviceName(name) && BT.isDeviceBle(name)) {

            lastConnection = BT.getBleDeviceAddress(name);
            BT.connectToBleDevice(name);
            return true;
        }
    }

    // The find-more item is matched by the hashCode recorded in onPrepareOptionsMenu; it starts a
    // BLE scan and opens the scan dialog.
    if(item.hashCode() == findLoggersId) {
        Log.d("DebugLog", "find new loggers");
        BT.startScanningBle();
        findBleDeviceDialog.show(getSupportFragmentManager(), "find-ble-devices-dialog");
        return true;
    }

    id = item.getItemId();

    // Items handled here and broken out of still reach the second switch, where their ids match no
    // view and end in the default branch, passing to the superclass; only view changes invalidate
    // the menu.
    switch (id) {
        case R.id.action_set_map:
            selectSensor(MyListFrag.SENSORS_MAP);
            break;
        case R.id.action_settings:
            Intent i = new Intent();
            i.setClass(this, SetPrefActivity.class);
            startActivityForResult(i,PREFERENCES_CHANGED);
            break;
        case R.id.Meters1:
            metersFragment.setNumberOfMeters(1);
            break;
        case R.id.Meters2:
            metersFragment.setNumberOfMeters(2);
            break;
        case R.id.Meters3:
            metersFragment.setNumberOfMeters(3);
            break;
        case R.id.Meters4:
            metersFragment.setNumberOfMeters(4);
            break;
        case R.id.Meters6:
            metersFragment.setNumberOfMeters(6);
            break;
        case R.id.action_help:
            PdfHandler ph = new PdfHandler(this);
            ph.openHelp();
            break;
        case R.id.action_connect:
            // If there are no paired devices
            if (noPaired) {
                // start scanning
                BT.startScanning();
            }
            break;
        case R.id.revert:
            revertAll();
            break;
        case R.id.action_disconnect:
            BT.disconnect();
            break;
        case R.id.action_linear_fit:
            lineGraphFragment.curveFit(ExperimentData.FIT_LINEAR);
            break;
        case R.id.action_quad_fit:
            lineGraphFragment.curveFit(ExperimentData.FIT_QUAD);
            break;
        case R.id.action_export:
            doExport();
            break;
        case R.id.action_stat:
            doStat();
            break;
        case R.id.action_delete:
            // Asks for confirmation and then sends command byte 0x99 to the logger; the method
            // returns at once, so the dialog result is handled only in the listener.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.erase_experiments)
                    .setMessage(R.string.are_you_sure_)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Yes button clicked
                            BT.sendCommand(logger.getType(), (byte) 0x99);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
    }

    switch (item.getItemId()) {
        case R.id.Line:
            setView(VIEW_LINE);
            break;
        case R.id.Bar:
            setView(VIEW_BAR);
            break;
        case R.id.Table:
            setView(VIEW_TABLE);
            break;
        case R.id.Meters:
            setView(VIEW_METERS);
            break;
        case R.id.Map:
            setView(VIEW_MAP);
            break;
        default:
            return super.onOptionsItemSelected(item);
    }
    // Rebuilding the menu after a view change refreshes the items that depend on the shown view,
    // such as the meter counts, the map setup and the fit items.
    invalidateOptionsMenu();
    return true;
}

/**********************************************************/
public void onColorMapClick(View v) {
    // Opens the sensor list in map mode, the same path as the map setup menu item.
    Log.d("DebugLog","click on colormap");
    selectSensor(MyListFrag.SENSORS_MAP);
}


/**
 * listType SENSORS_MAP selects the map sensor and SENSORS_BAR the bar sensor. With fewer than 2
 * sensors there is nothing to choose, so the bar color of sensor 0 is changed directly.
 */
public void selectSensor(int listType) {

    if (expData.nSens < 2) {
        barGraphFragment.changeColor(0);
        return;
    }
    MyListFrag l=new MyListFrag();
    // For the bar list, the current axis sensor's entry gets a change-color suffix; picking that
    // entry again changes its color instead of switching sensors, which onListSelection handles.
    String[] sensorsArray = expData.sensorList();
    if (listType==MyListFrag.SENSORS_BAR) {
        int axisSensor = barGraphFragment.axisSensor;
        sensorsArray[axisSensor] += " - " + getString(R.string.change_color);
    }

    l.setType(this,listType,sensorsArray);
    l.show(getSupportFragmentManager(), ",myList");
}

    /**********************************************************/
public void onListSelection(int id, int listType) {
    // Dispatches a picked list row by listType; id is the row index in the array given to
    // MyListFrag.setType.
    String fileUri;
    switch(listType) {
        case MyListFrag.ACTIVITIES:
            // A running logger is stopped before the activity document opens; the document is read
            // as a stream from the expansion files.
            if (logger.isLogger() && isRunning) {
                doStop();
            }
            PdfHandler ph=new PdfHandler(this);
            fileUri = expansionHandler.getFilename(MyListFrag.ACTIVITIES,id);
            InputStream pdfStream = expansionHandler.openFile(fileUri,MyListFrag.ACTIVITIES);
            ph.openPdf(pdfStream,fileUri);
            break;
        case MyListFrag.EXPERIMENTS_GLOBI:
            // open experiment from gallery
        case MyListFrag.EXPERIMENTS_USER:
            // Any active or run-on-connect run is stopped before loading, and myXML is created on
            // first use; gallery entries fall through here with their own list type.
            if (isRunning || isRunOnConnect) doStop();
            if (xml==null) xml=new myXML(this);
            float[][] dataFromFile;

            // User files are read from a path, gallery files from a stream opened out of the
            // expansion files; a null result means the file could not be read and nothing changes.
            if (listType==MyListFrag.EXPERIMENTS_USER) {
                fileUri = filer.getFilename(listType, id, true, false);
                dataFromFile = xml.readExp(fileUri,listType);
            } else {
                fileUri = expansionHandler.getFilename(listType, id);
                InputStream inputStream = filer.getInputStream(fileUri, listType);
                dataFromFile = xml.readExp(inputStream, fileUri, listType);
            }

            if (dataFromFile == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_open_file_) + filer.getFilename(listType,id,true,false), Toast.LENGTH_SHORT).show();
                return;
            }

            // Replacing loads the file's data, redraws for its active sensor, restores markers and
            // switches to the saved view. Appending keeps the current view and markers; a negative
            // result is reported with a toast about matching sampling rates and nothing is
            // redrawn.
            if (!isAppend) {
                expData.setDataFromFile(dataFromFile, xml.sensID, xml.nSensNet, xml.nSamp, xml.t0, xml.dt);

                clearAllViewsAndShowNewData(xml.activeSens);

                lineGraphFragment.addMarkersFromFile(xml.markers,listType);
                barGraphFragment.addMarkersFromFile(xml.markers,listType);
                setView(xml.viewType);

            } else {
                int ok = expData.appendDataFromFile(dataFromFile, xml.sensID, xml.nSensNet, xml.nSamp, xml.t0, xml.dt);
                if (ok<0) {
                    Toast.makeText(getApplicationContext(),
                            R.string.opened_experiment_s_sampling_rate_should_match_the_current_viewed_experiment,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                clearAllViewsAndShowNewData(xml.activeSens);
            }

            break;

        case MyListFrag.SENSORS_MAP:
            mapFragment.updateMapFromData(id);
            break;
        case MyListFrag.SENSORS_BAR:
            // Picking a different sensor moves the bar graph to it; picking the current axis
            // sensor changes its color instead.
            if (id != barGraphFragment.axisSensor) {
                barGraphFragment.setSensor(id);
            } else {
                barGraphFragment.changeColor(id);
            }
            break;
        case MyListFrag.FUNC_TYPE:
            // Row ids follow the order in doCurveFit: 2 adds a derivative curve, and any other id
            // goes to curveFit as the fit type, which needs the line graph to be ready for a fit.
            if (id==2) {
                lineGraphFragment.addDerivative(getString(R.string.per_time));
            } else {
                if (lineGraphFragment.readyForFit()) lineGraphFragment.curveFit(id);
                else {
                    Toast.makeText(getApplicationContext(),
                            R.string.in_order_to_fit_a_curve_set_exactly_two_markers_on_a_graph,
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
        case MyListFrag.OPEN_TYPE:
            // Row 0 opens a file to replace the data and row 1 appends one, matching the order in
            // doOpenSelectAction.
            if (id == 0) {
                doOpenDlg(false);
            }
            if (id == 1) {
                doAppend();
            }
            break;
    }
}

/**********************************************************/
void clearAllViewsAndShowNewData(int activeSens) {
    // Both graphs are cleared for the active sensor before everything is redrawn from expData.
    lineGraphFragment.clearGraph(activeSens);
    barGraphFragment.clearGraph(activeSens);
    updateAllViews(activeSens);

}
/**********************************************************/
void updateAllViews(int activeSens) {
    lineGraphFragment.updateGraphFromData(false);
    barGraphFragment.updateGraphFromData();
    // A negative activeSens lets the map choose its own sensor; zero or more selects that sensor.
    if (activeSens>=0) {
        mapFragment.updateMapFromData(activeSens);
    } else {
        mapFragment.updateMapFromData();
    }
    tableFragment.updateTable();
}

/**********************************************************/
void revertAll() {
    // Resets the graphs and table to their default state and redraws the map, as after a change of
    // temperature units.
    lineGraphFragment.revert();
    barGraphFragment.revert();
    tableFragment.revert();
    mapFragment.updateMapFromData();
}

/**********************************************************/
public void onDownloadExpSelection(int expNum) {
    // Marks a download in progress, which pauses meter polling, and sends command 0x44 with the
    // experiment number; the logger's status reply echoing 0x44 makes mHandler request the first
    // packet.
    downloadingExperiment=true;
    Bundle b=new Bundle();
    b.putInt("expNum",expNum);
    safeLog(logData.LOG_START_DOWNLOAD,expNum);
    BT.sendCommand(logger.getType(), (byte) 0x44, b);
}

    /**********************************************************/
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle b;
            String btMsg;
            int msgBytes;
            byte[] ubmsg;
            Log.d("DebugLog","main: message handler");

            switch (msg.what) {

                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();

                    // The toast text arrives in obj; arg1 equal to MESSAGE_DISCONNECTED also
                    // resets the title.
                    if (msg.arg1 == MESSAGE_DISCONNECTED) getActionBar().setTitle(appName);

                    break;

                case MESSAGE_CONNECTING:
                    getActionBar().setTitle(appName+getString(R.string._connecting_));
                    break;
                case MESSAGE_CONNECTED:

                    // obj holds the device name, which sets the logger type; the tablet's own
                    // sensors are deactivated once a device connects.
                    gettingExperimentsTable=false;
                    btMsg = (String) msg.obj;
                    logger.setTypeFromName(btMsg);
                    noConnectionInThisSession = false;
                    tablet.disactivateAll();
                    if (logger.isDymo()) metersFragment.updateDevice(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.connected_to_) + btMsg, Toast.LENGTH_SHORT).show();
                    getActionBar().setTitle(appName + " (" + btMsg + ")");
                    if (miniTesterOn) {
                        setView(VIEW_LINE);
                        tester.setConnected(btMsg);
                    }

                    Log.d("DebugLog",String.format("call send first comm. type=%d",logger.getType()));
                    // Type 1 loggers get command 0xaa sent with the extra arguments 500 and 5;
                    // mini loggers get a second 0xaa with 1000 and 10.
                    if (logger.getType()==1) {
                        BT.sendCommand(logger.getType(), (byte) 0xaa,500,5);
                    }

                    if (logger.isMini()) {
                        // send another wake up
                        BT.sendCommand(logger.getType(), (byte) 0xaa,1000,10);
                    }

                    break;

                case MESSAGE_DISCONNECTED:

                    Log.d("DebugLog","Main: msg disconnect");

                    gettingExperimentsTable=false;

                    btMsg = (String) msg.obj;
                    // The loss toast is skipped while an automatic reconnect is pending; the
                    // logger falls back to the tablet or to type 4 according to
                    // internalSensorsEnabled.
                    if (!tryAutoRecovery) Toast.makeText(getApplicationContext(), getString(R.string.lost_connection_to_) + btMsg, Toast.LENGTH_SHORT).show();
                    getActionBar().setTitle(appName);
                    if (internalSensorsEnabled) {
                        logger.clear(true);
                    } else {
                        logger.setType(4);
                    }
                    metersFragment.updateDevice(true);
                    break;

                case MESSAGE_GOT_LOGGER_MSG:

                    // Any reply cancels the pending timeout; type 4 ignores replies, and byte 2 of
                    // the raw packet is the acknowledge code that selects one of the blocks below.
                    BT.cancelTimeout();

                    if (logger.getType() == 4) {
                        break;
                    }
                    ubmsg = (byte[]) msg.obj;
                    msgBytes = msg.arg1;

                    // The parser turns the raw packet into a Bundle by logger type; the blocks
                    // below read their fields by key, and only the 0x83 block checks the bundle
                    // for null.
                    Bundle bundle = myMessageParser.parseMessage(msg, logger.getType());

                    byte cmdAck = ubmsg[2];

                    if (cmdAck == (byte)0x83) {
                        if (bundle != null) {
                            short vH = bundle.getShort("versionBig");
                            short vL = bundle.getShort("versionSmall");
                            logger.setVersion(vH, vL);
                            // Each status reply updates the logger version and the sample
                            // interval; Dymo devices reporting mode 0 are treated as stopped and
                            // the run state is cleared.
                            lastDt = logger.rateId2Dt(bundle.getInt("rateIndex"));
                            if (!logger.isLabdiscOrMini()) {
                                if (logger.isDymo()) {
                                    // DYMO

                                    nextDymoOnlineSamp=0;
                                    boolean isStopped = bundle.getInt("mode")==0;
                                    if (isStopped) {
                                        setRunStopButton(true);
                                        isRunning = false;
                                        expData.online = false;
                                    }
                                }
                            } else {

                                Log.d("DebugLog","GlobiLab: got status. dt="+lastDt+" last op="+ String.format("%02x ",ubmsg[3]));

                                // DataLab

                                Log.d("DebugLog",String.format("###mode = %d",bundle.getInt("mode")));

                                logger.updateState(bundle);
                                // A logger already running when the status arrives shows the stop
                                // button and sets isRunOnConnect, so the run button sends a stop
                                // and meter polling pauses.
                                if (bundle.getInt("mode") == 1 && !isRunning) {
                                    setRunStopButton(false);
                                    isRunOnConnect=true;
                                }
                                byte id = ubmsg[3];
                                // Byte 3 echoes the last command the logger handled; 0x33 clears
                                // all run state and redraws, 0x23 to 0x25 report a start refusal,
                                // 0x44 asks for the first download packet, and the others only
                                // notify the tester.
                                switch (id) {
                                    case (byte) 0x33:
                                        setRunStopButton(true);
                                        isRunning = false;
                                        isRunOnConnect = false;
                                        expData.online = false;
                                        tablet.stopPolling();
                                        updateAllViews(0);
                                        if (miniTesterOn) tester.gotStop();
                                        break;
                                    case (byte) 0x99:
                                        if (miniTesterOn) tester.gotStatus();
                                        break;
                                    case (byte) 0x10:
                                        if (miniTesterOn) tester.gotStatus();
                                        break;
                                    case (byte) 0x11:
                                        if (miniTesterOn) tester.doClean();
                                        break;

                                    case (byte) 0x23:
                                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_start_logging_please_charge_the_logger_), Toast.LENGTH_LONG).show();
                                        break;

                                    case (byte) 0x24:
                                    case (byte) 0x25:
                                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_start_logging_logger_memory_is_full_), Toast.LENGTH_LONG).show();
                                        break;
                                    case (byte) 0x44:
                                        // getting the first packet of experiment
                                        Log.d("DebugLog", "request first packet");
                                        safeLog(logData.LOG_GOT_STATUS_START);
                                        safeLog(logData.LOG_REQUEST_NEXT_PACKET);
                                        BT.sendCommand(logger.getType(), (byte) 0x46, 500);
                                        break;
                                }
                            }

                        }
                    }

                    if (cmdAck == (byte) 0x84) {
                        gettingExperimentsTable = false;
                        // nsamp 0 marks the first live sample: the view changes only if a graph,
                        // map or meters view is shown, and the experiment is built from the
                        // logger's sensor bits plus the tablet's active sensors.
                        int nSamp = bundle.getInt("nsamp");
                        if (nSamp == 0) {

                            if (mapFragment.shown || metersFragment.shown || lineGraphFragment.shown || barGraphFragment.shown) {
                                if (lastDt > 0) setView(VIEW_LINE);
                                else setView(VIEW_BAR);
                            }

                            short bits = bundle.getShort("sensorBits");
                            ArrayList<Integer> bitList = logger.bitsToSensorIDs(bits);

                            bitList.addAll(tablet.activeSensorList());

                            expData.newExperiment(bitList);

                            clearAllViewsAndShowNewData(0);

                            setRunStopButton(false);
                            isRunning = true;
                            isRunOnConnect = false;
                            if (tablet.isUsed()) tablet.startPolling(true);
                        }
                        // Live samples arriving while not running are dropped. Each kept sample
                        // also carries the current tablet sensor values, so both sources share one
                        // row per sample.
                        if (!isRunning) break;

                        bundle.putDoubleArray("AndroidSensVals",tablet.getAndroidSensorValues());
                        expData.addOneSample(bundle, lastDt);
                        if (miniTesterOn) tester.getOnline(bundle);
                        updateAllViews(0);
                    }

                    if (myMessageParser.isDymoOnline(cmdAck)) {

                        // Five values make one reading, e.g. 20 values give 4 samples and advance
                        // nextDymoOnlineSamp by 4; the first packet after a reset starts a new
                        // experiment from the logger's active sensors.
                        int[] values = bundle.getIntArray("dymoVals");
                        Log.d("DebugLog",String.format("got dymo packet %d, %d readings",nextDymoOnlineSamp,values.length/5));
                        if (nextDymoOnlineSamp==0) {

                            if (mapFragment.shown || metersFragment.shown) {
                                if (lastDt > 0) setView(VIEW_LINE);
                                else setView(VIEW_BAR);
                            }

                            // first packet
                            expData.newExperiment(logger.activeSensorIDs());
                            clearAllViewsAndShowNewData(0);
                            setRunStopButton(false);
                            isRunning = true;
                        }

                        expData.addDymoSamples(bundle,nextDymoOnlineSamp,lastDt);

                        updateAllViews(0);

                        nextDymoOnlineSamp += (values.length / 5);
                    }

                    if (cmdAck == (byte) 0x81) {
                        gettingExperimentsTable = false;
                        byte[] sensorValues = bundle.getByteArray("sensVals");
                        // Snapshot bytes are converted to meter values in the current temperature
                        // unit and shown on the meters.
                        double[] meterVals = logger.convertSnapValues(sensorValues, isFahrenheit);
                        metersFragment.setMeterVals(meterVals);
                    }

                    if (cmdAck == (byte) 0x82) {
                        gettingExperimentsTable=false;
                        BT.cancelTimeout();
                        if (miniTesterOn) tester.gotSensID();
                        // New sensor ids update the logger, then command 0x10 is sent and the
                        // meters rebuild for the new sensors.
                        logger.setSensors(bundle.getByteArray("sensID"));
                        BT.sendCommand(logger.getType(), (byte) 0x10);
                        metersFragment.updateDevice(true);
                    }

                    if (cmdAck == (byte) 0x85) {
                        logger.setExtSensors(bundle.getInt("ext1"), bundle.getInt("ext2"));
                        if (discSetup != null) discSetup.updateExtSensors();
                    }

                    if (cmdAck == 0x55) {
                        // experiment data
                        Log.d("device-message-handler", "got experiment data");
                        // Each 0x55 reply adds one row to expTable, which the download button
                        // created; the dialog is shown when the row whose expNum equals
                        // logger.nExp arrives.
                        int expNum = bundle.getInt("expNum");
                        bundle.putString("rateName", getString(logger.getRateStringRes(bundle.getInt("rateIndex"))));
                        bundle.putIntegerArrayList("sensorIcons", logger.bitsToSensorIconsID(bundle.getShort("sensorBits")));
                        expTable.addOneExperiment(bundle);
                        if (expNum == logger.nExp) expTable.show(getSupportFragmentManager(), "expTable");
                    }

                    if (cmdAck == 0x54) {
                        // experiment packet
                        Log.d("device-message-handler", "got experiment packet");

                        int bytesPerExp,expNum,packNum;
                        expNum = bundle.getInt("expNum");
                        packNum = bundle.getInt("packNum");
                        safeLog(logData.LOG_GOT_PACKET,packNum);

                        Log.d("DebugLog",String.format("main: exp %d, pack %d",expNum,packNum));

                        // Packet 0 carries the header: bytes per sample from the sensor bits, the
                        // sample interval and the sensor ids. With interval 0, each sample counts
                        // 6 extra bytes when estimating the packet count.
                        if(packNum==0) {

                            // first packet
                            bytesPerExp = logger.bytesPerSample(bundle.getShort("sensorBits"));
                            bundle.putInt("bytesPerSamp", bytesPerExp);

                            expData.dtForDownload = logger.rateId2Dt(bundle.getInt("rateIndex"));

                            short bits = bundle.getShort("sensorBits");
                            ArrayList<Integer> bitList = logger.bitsToSensorIDs(bits);
                            Log.d("DebugLog","****main0: bits="+bits+" size="+bitList.size()+" "+bitList.toString());
                            bundle.putIntegerArrayList("sensorIDs",bitList);

                            packetsInCurrentDownload = myMessageParser.expectedNumberOfPackets(bundle.getInt("samples"), expData.dtForDownload==0 ? bytesPerExp+6 : bytesPerExp);

                            downloadExpProgress=new ProgressDialog(GlobiLab.this);
                            downloadExpProgress.setTitle(getString(R.string.downloading_experiment));
                            downloadExpProgress.setMessage(getString(R.string.download_in_progress_));
                            downloadExpProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            downloadExpProgress.setProgress(0);
                            downloadExpProgress.setMax(packetsInCurrentDownload);

                            if (packetsInCurrentDownload>2) downloadExpProgress.show();

                            Log.d("DebugLog", String.format("Packet 1. bytesPerExp=%d. nSamp=%d. expected packets=%d",
                                    bytesPerExp, bundle.getInt("samples"),packetsInCurrentDownload));
                        }

                        downloadExpProgress.setProgress(packNum+1);

                        int nBytes = expData.collectDownloadBytes(bundle);

                        Log.d("DebugLog","bigBuffer size="+nBytes);
                        // With 5 expected packets, packets 0 to 3 each request the next one after
                        // a delay, and packet 4 turns the collected bytes into data, redraws,
                        // closes the progress dialog and picks the line or bar view by interval.
                        if (packNum<packetsInCurrentDownload-1){
                            // request next packet
                            safeLog(logData.LOG_REQUEST_NEXT_PACKET);
                            BT.sendCommandDelayed(logger.getType(), (byte) 0x46, 50, 500);
                        } else {
                            expData.useDownloadBytes();
                            clearAllViewsAndShowNewData(0);
                            downloadExpProgress.dismiss();
                            downloadingExperiment=false;
                            setView(expData.getDt()>0? VIEW_LINE:VIEW_BAR);
                            if (miniTesterOn) tester.gotDownload();
                        }

                    }

                    break;

                case MESSAGE_UPDATE_LOGGER_OF_SETUP_CHANGE:
                    if (logger.isLabdiscOrMini()) {
                        // Setup changes are forwarded as command 0x11 with the setup bundle, for
                        // Labdisc and mini loggers only.
                        BT.sendCommand(logger.getType(), (byte) 0x11, (Bundle) msg.obj);
                    }
                    break;

                case MESSAGE_UPDATE_SETUP_OF_CHANGE_FROM_LOGGER:
                    if (discSetup != null) {
                        discSetup.updateAll();

                        // arg1 1 reports a setting refused while running, any other non-zero value
                        // a setting refused while setting, and 0 shows no message.
                        if (msg.arg1==1){
                            String notRunWellString = brandWard.equals("DataHub") ? getString(R.string.cannot_set_while_running_ward) : getString(R.string.cannot_set_while_running);
                            Toast.makeText(getApplicationContext(),notRunWellString, Toast.LENGTH_LONG).show();
                        } else if (msg.arg1!=0) {
                            String notSetWellString = brandWard.equals("DataHub") ? getString(R.string.cannot_set_while_setting_ward) : getString(R.string.cannot_set_while_setting);
                            Toast.makeText(getApplicationContext(),notSetWellString, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case MESSAGE_SETUP_DISMISSED:
                    discSetup = null;
                    break;

                case MESSAGE_BTWIZ_STARTED:
                    // The wizard gets mHandler so its choices come back as NEWDEVICE and
                    // DO_PAIRING messages; pairing connects with false as the second argument.
                    btwiz =  new BTWizard();
                    btwiz.setHandler(mHandler);
                    btwiz.show(getSupportFragmentManager(), getString(R.string.bluetooth_wizard));
                    break;

                case MESSAGE_BTWIZ_NEWDEVICE:
                    btMsg = (String)msg.obj;
                    btwiz.addDevice(btMsg);
                    break;

                case MESSAGE_BTWIZ_DO_PAIRING:
                    btMsg = (String)msg.obj;
                    BT.connectDeviceSafe(btMsg, false);
                    break;

                case MESSAGE_GOT_TABLET_ONLINE:
                    int rowsRead = msg.arg1;
                    bundle = (Bundle)msg.obj;

                    // Row 0 starts a tablet run: it switches to the line view when a graph, map or
                    // meters view is shown and builds the experiment from the active tablet
                    // sensors.
                    if (rowsRead==0){
                        isRunning = true;
                        if (mapFragment.shown || metersFragment.shown || lineGraphFragment.shown || barGraphFragment.shown) {
                            setView(VIEW_LINE);
                        }

                        ArrayList<Integer> bitList = tablet.activeSensorList();

                        expData.newExperiment(bitList);

                        clearAllViewsAndShowNewData(0);

                        setRunStopButton(false);
                    }
                    // The interval is the rate in milliseconds times 0.001, so a 500 ms rate
                    // stores 0.5 s per sample.
                    expData.addOneSample(bundle,logger.rate2ms(logger.rateIndex)*0.001);
                    updateAllViews(0);
                    break;

                case MESSAGE_GOT_TABLET_STOP:
                    setRunStopButton(true);
                    isRunning = false;
                    expData.online = false;
                    break;

                case MESSAGE_SEND_CALIBRATION_REQUEST_TO_LOGGER:
                    // arg1 carries the sensor id sent with command 0xe1; other logger types ignore
                    // the request.
                    if(logger.isLabdiscOrMini()) {
                        b = new Bundle();
                        b.putInt("sensID", msg.arg1);
                        BT.sendCommand(logger.getType(), (byte) 0xe1, b);
                    }
                    break;

                case MESSAGE_GOT_TIMEOUT_WAITING_TO_LOGGER:
                    safeLog(logData.LOG_GOT_TIMEOUT);
                    break;

                case MESSAGE_GOT_JUNK_BYTES:
                    safeLog(logData.LOG_GOT_JUNK_BYTES);
                    break;

                case MESSAGE_GOT_CATCH_BEFORE_CRASH:
                    safeLog(logData.LOG_GOT_CATCH_BEFORE_CRSAH);
                    break;

            }
        }
    };
/**********************************************************/
    // callback of inner fragments

    @Override
    public void onFragmentInteraction(String key) {

        // The meter timer sends one 0x55 poll only when no table fetch, setup dialog, run,
        // run-on-connect, download or scan is active, so it never interleaves with those
        // exchanges; tablet-only mode reads sensor values instead.
        if(key.equals(KEY_METER_TIMER)) {
            if (BT.isConnected() && logger.isLogger()) {
                if (!gettingExperimentsTable && discSetup == null && !isRunning && !isRunOnConnect && !downloadingExperiment && !BT.isScanning()) {
                    BT.sendCommand(logger.getType(), (byte) 0x55);
                }
            } else if (logger.isTabletOnly() && discSetup == null && !isRunning && !BT.isScanning()) {

                // The meter update is posted to the UI thread because the timer callback may
                // arrive from another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        metersFragment.setMeterVals(tablet.getAndroidSensorValues());
                    }
                });

            }
        }
        if (key.equals(KEY_METER_READY)){
            // Posted through mHandler, so the view switch runs on the main thread 2000 ms later,
            // whatever screen is active then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setView(VIEW_METERS);
                }
            }, 2000);
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d("DebugLog","Toolbar interaction"+uri.toString());
    }

    @Override
    public void onFragmentInteraction(int type) {
        // The line interaction opens curve setup for the line graph; the bar interaction opens the
        // bar sensor list.
        switch(type){
            case INTERACTION_LINE:
                CurveSetup curveSetup = new CurveSetup();
                curveSetup.set(lineGraphFragment);
                curveSetup.show(getSupportFragmentManager(), "curveSetup");
                break;

            case INTERACTION_BAR:
                Log.d("DebugLog","Toolbar interaction. type="+type);
                selectSensor(MyListFrag.SENSORS_BAR);
                break;
        }
    }

    @Override
    public void onFragmentInteraction(View v) {

        Log.d("DebugLog","Toolbar interaction"+v.toString());
    }

    /**********************************************************/

    public void onSetupCheckboxClicked(View v) {
        // Forwards the checkbox click only while a setup dialog is open; otherwise it is ignored.
        if (discSetup!=null) discSetup.onSetupCheckboxClicked(v);
    }

    /**********************************************************/
    // ui commands

    public void onCurveShowHideClicked(View v){
        CheckBox cb = (CheckBox) v;
        Log.d("DebugLog","Show/Hide"+cb.isChecked());
    }

    /**********************************************************/
    public void onCurveLineDotClicked(View v){
        ToggleButton tb = (ToggleButton) v;
        Log.d("DebugLog","Line/dot" + tb.isChecked());
    }

    /**********************************************************/

    public void doCurveFit(){
        // The item order sets the ids handled by list type FUNC_TYPE.
        MyListFrag l=new MyListFrag();
        l.setType(this,MyListFrag.FUNC_TYPE,new String[]{
                getString(R.string.linear),
                getString(R.string.quadratic),
                getString(R.string.derivative)});
        l.show(getSupportFragmentManager(),",myList");

    }
/**********************************************************/
   public void doOpenSelectAction(){
        MyListFrag l=new MyListFrag();
        // The item order sets the ids handled by list type OPEN_TYPE.
        l.setType(this,MyListFrag.OPEN_TYPE,new String[]{getString(R.string.open_file),getString(R.string.append_file)});
        l.show(getSupportFragmentManager(),",myList");
     }

    /**********************************************************/
    public void doOpenDlg(boolean doFlip) {
        // Opening for replace clears isAppend first; doFlip toggles between the gallery and the
        // user's files before the list is built.
        isAppend=false;
        if (doFlip) {
            showGallery = !showGallery;
        }

        MyListFrag l = new MyListFrag();
        if (showGallery) {
            l.setType(this, MyListFrag.EXPERIMENTS_GLOBI, filer.getFileListExpansion(MyListFrag.EXPERIMENTS_GLOBI, false), true);
        } else {
            l.setType(this, MyListFrag.EXPERIMENTS_USER, filer.getFileList(MyListFrag.EXPERIMENTS_USER, false), true);
        }
        l.show(getSupportFragmentManager(), ",myList");
    }

    /**********************************************************/
    public void doAppend(){
        // Appending always lists the user's saved files, never the gallery.
        isAppend=true;
        MyListFrag l=new MyListFrag();
        l.setType(this,MyListFrag.EXPERIMENTS_USER,filer.getFileList(MyListFrag.EXPERIMENTS_USER,false), true);
        l.show(getSupportFragmentManager(),",myList");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:

                // On a grant the list opens in its current mode; on a denial the gallery flag is
                // flipped before opening.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doOpenDlg(false);
                } else {
                    Log.e("DebugLog", "Permission Denied, flipping back to gallery .");
                    doOpenDlg(true);
                }

                break;

        }
    }

    /**********************************************************/
    public void doSave(String title) {
            // A missing user directory ends the save without a message; xml must already exist, as
            // doSaveDlg creates it before any path here runs.
            File userDir = filer.getUserFilesDir(false);

            if (userDir==null){
                Log.d("DebugLog","didn't save");
                return;
            }

            Bundle b=new Bundle();

            String viewName="Line";
            int activeSens = 0;

            // Later checks override earlier ones, so the map beats the bar graph and the bar graph
            // beats the line; the meters and table views save as "Line" with sensor 0.
            if (lineGraphFragment.shown){
                activeSens = lineGraphFragment.axisSensor;
            }

            if (barGraphFragment.shown){
                viewName = "Bar";
                activeSens = barGraphFragment.axisSensor;
            }

            if (mapFragment.shown) {
                viewName = "Map";
                activeSens = mapFragment.activeSens;
            }

            b.putInt("activeSens",activeSens);
            b.putString("view",viewName);

            // Line markers and images come first, then bar ones are appended, into the lists myXML
            // writes with the experiment.
            xml.markers=lineGraphFragment.packMarkersForSave();
            xml.markers.addAll(barGraphFragment.packMarkersForSave());
            xml.images = lineGraphFragment.packImagesForSave();
            xml.images.addAll(barGraphFragment.packImagesForSave());

            xml.saveExp(userDir,title,expData,b);
    }

    /**********************************************************/
    public void doSafeSave(String title){
        // An existing name asks before overwriting; otherwise the file is saved at once.
        if (filer.isExpNameUsed(title)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.file_already_exists)
                    .setMessage(R.string.do_you_want_to_overwrite_the_existing_file_)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            doSave(title);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            doSave(title);
        }

    }

/**********************************************************/
    public void doSaveDlg() {
        // Nothing is saved without at least one sensor; the typed name is trimmed before the
        // existing-name check.
        if (expData.nSens<1) return;
        final EditText fname=new EditText(this);

        if (xml==null) xml=new myXML(this);
        fname.setHint(R.string.my_experiment);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.save_experiment)
                .setMessage(R.string.choose_a_name_for_the_experiment)
                .setView(fname)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        String title = fname.getText().toString().trim();
                        doSafeSave(title);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**********************************************************/
    public void doStat(){
        // Statistics need at least one sensor; the table gets the logger for sensor details.
        if (expData.nSens<1) return;
        StatTable table=new StatTable();
        table.setStat(expData.getStats(),logger,this);
        table.show(getSupportFragmentManager(),"statTable");
    }

    /**********************************************************/
    public void doExport(){
        // Export runs only with at least one sensor and one sample, after the filer checks the app
        // directory.
        if (expData.nSens>0 && expData.nSamp()>0) {
            filer.isGlobilabDirExist(false);

            CSVHandler csvHandler=new CSVHandler(this);
            csvHandler.export(expData);
        }
    }

    /**********************************************************/

    public void doStop() {
        // Run flags are cleared at once; the run button changes only when the logger's stop status
        // or the tablet stop message arrives.
        isRunning = false;
        isRunOnConnect = false;
        if (logger.isLogger()) {
            BT.sendCommand(logger.getType(),(byte)0x33);
        } else if (logger.isTabletOnly()) {
            tablet.stop();
        }
    }

    /**********************************************************/

    public void onToolbarButtonPressed(View v){

        // Any other button resets the counter, so only five consecutive curve-fit presses toggle
        // the tester text, e.g. four presses and then save start the count again.
        if (v.getId()!=R.id.toolbar_curevfit) {
            easterEgg = 0;
        }

        switch(v.getId()){
            case R.id.toolbar_curevfit:
                if (miniTester) {
                    easterEgg++;
                    if (easterEgg==5) {
                        easterEgg=0;
                        TextView tv = findViewById(R.id.tester_text);
                        miniTesterOn = !miniTesterOn;
                        if (miniTesterOn) {
                            tv.setVisibility(View.VISIBLE);
                        } else {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                doCurveFit(); break;
            case R.id.toolbar_activities:{
                MyListFrag l=new MyListFrag();
                l.setType(this,MyListFrag.ACTIVITIES, filer.getFileListExpansion(MyListFrag.ACTIVITIES,false));
                l.show(getSupportFragmentManager(),",myList");
                }
                break;
            case R.id.toolbar_export:
                doExport(); break;
            case R.id.toolbar_open:
                Log.d("DebugLog","Toolbar: open"); doOpenDlg(false); break;
            case R.id.toolbar_save:
                Log.d("DebugLog","Toolbar: save"); doSaveDlg(); break;
            case R.id.toolbar_statistics:
                doStat();break;
            case R.id.toolbar_setup:
                // A new setup dialog each time; while discSetup is non-null, meter polling pauses,
                // until MESSAGE_SETUP_DISMISSED or dismissSetup clears it.
                discSetup = new DiscSetup();
                discSetup.setDevice(logger,tablet);
                discSetup.show(getSupportFragmentManager(), "discSetup");
                break;
            case R.id.toolbar_run:
                Log.d("DebugLog","Toolbar: run/stop");
                if (isRunning || isRunOnConnect) {
                    doStop();
                } else {
                    if (logger.isLogger()) {
                        final Bundle b = new Bundle();
                        b.putInt("rateIndex", logger.rateIndex);
                        b.putInt("nSamp", logger.nSamp);
                        // Non-mini loggers get start command 0x22 at once. Mini loggers first get
                        // 0xcc, and 0x22 follows 100 ms later on a Timer thread that cancels
                        // itself after sending.
                        if (!logger.isMini()) {
                            BT.sendCommand(logger.getType(), (byte) 0x22, b);
                        } else {
                            Timer t = new Timer();
                            BT.sendCommand(logger.getType(),(byte)0xcc,b);
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    BT.sendCommand(logger.getType(),(byte)0x22,b);
                                    t.cancel();
                                }
                            },100);
                        }
                    } else if (logger.isTabletOnly()) {
                        // Tablet-only runs use the rate in milliseconds and the sample count from
                        // the logger settings.
                        tablet.startRun(logger.rate2ms(logger.rateIndex), logger.nSamp);
                    }
                }
                break;


            case R.id.toolbar_download:
                Log.d("DebugLog","Toolbar: download");
                // Without a logger or with no stored experiments the method returns before closing
                // the drawer; otherwise command 0x45 asks for the table and expTable is created
                // for the replies.
                if (!logger.isLogger() || logger.nExp==0) return;
                if (!isRunning && !isRunOnConnect) {
                    gettingExperimentsTable=true;
                    BT.sendCommand(logger.getType(), (byte) 0x45);
                    // creating the dialog in on receiving a table;
                    expTable = new ExperimentsTable();
                }
                break;
            default:
                Log.d("DebugLog","Toolbar: other");
                break;
        }
        // Close the drawer if it was opened
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mDrawerToolbar);
    }
    //**********************************************************/
    public void dismissSetup() {
        // Clears the setup dialog reference so meter polling can resume.
        discSetup=null;
    }
    //**********************************************************/
    public void safeLog(int code){
        safeLog(code,0);
    }
    public void safeLog(int code,int arg){
        // Events are recorded only when isLogData created myLogData in onCreate.
        if (isLogData) {
            myLogData.logEvent(code, arg);
        }
    }
    //**********************************************************/
    @Override
    public void onDeviceNameClicked(String deviceName) {
        // The BLE address is stored for reconnecting after a pause; the connection itself goes by
        // name and the scan dialog closes.
        lastConnection = BT.getBleDeviceAddress(deviceName);
        BT.connectToBleDevice(deviceName);
        findBleDeviceDialog.getDialog().dismiss();
    }

    @Override
    public void onDialogClose() {
        // Clears the scanned list so a later scan starts from an empty list.
        BT.clearBleScannedDevicesList();
    }

    @Override
    public void scanAgain() {
        BT.startScanningBle();
    }

}
