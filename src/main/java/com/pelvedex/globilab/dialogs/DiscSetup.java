package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.device.DeviceSensors;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.device.Sensors;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DiscSetup extends DialogFragment
    implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
    
    private SensorAdapter sensorAdapter = null;
	private ArrayList<Bundle> sensorList = null;
	private GlobiDevice _logger = null;
	private DeviceSensors _tablet = null;
	private int nLoggerSens = 0;
	private NumberPicker ratePicker = null;
	private NumberPicker samplesPicker = null;
	
	// all these are for the GUI wheels issue:
	private int lastStateRate = 0, lastStateSamples = 0;	// wait until this is zero then sends command
	/**
	 * True while a value change is pending or a picker is moving; cleared once the values are
	 * sent.
	 */
	private volatile boolean waitingForIdle = false;
    private volatile boolean idleCheckFirst = true;
    private int lastRate;
    private int lastSamp;
    private Timer myTimer = null;
	
	/**
	 * Tags below this value are list positions of logger sensors. Tags from this value upward are
	 * tablet indexes plus this offset, which holds only while the logger has fewer than 100
	 * sensors.
	 */
	public final static int ANDROID_SHIFT = 100;		// offset of the tablet's sensors in the checkbox tags
	
	public DiscSetup() {
		// Required empty public constructor
		sensorList = new ArrayList<Bundle>();
	}
	
	// We set device and sensors parameters so we can modify sensors states and rate or samples number
	//
	public void setDevice(GlobiDevice device, DeviceSensors tablet) {
		_logger = device;
		// Taken once here. The adapter uses it to turn list positions after the logger's entries
		// into tablet indexes.
		nLoggerSens = _logger.sensorIDs.size();
		_tablet = tablet;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v;
        builder.setTitle(R.string.logger_setup);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        v = getActivity().getLayoutInflater().inflate(R.layout.disc_setup, null);
        builder.setView(v);
                
		// We prepare the array adapter needed for this listview from sensorData
		sensorList.clear();
        if (_logger != null) {
        	for (Integer id : _logger.sensorIDs) {
        		sensorList.add(Sensors.getSensorData(id));
        	}
        	// Add tablet internal sensors if exist:
        	if (_logger.isTabletOnly()) {
        		for (Integer id : _tablet.sensorIDs) {
        			sensorList.add(Sensors.getSensorData(id));
        		}
        	}
        }

        ListView sensorListView = v.findViewById(R.id.setup_sensor_list);
        sensorListView.setAdapter(sensorAdapter = new SensorAdapter(v.getContext(), R.layout.row_setup_sensor, sensorList));
                
        // Minimum widths of the pickers by the device's resolution so they
        // will match for every device:
        final int minPicWidth = (int)Math.ceil(50*GlobiLab.logicalDensity);
        
        // Rate picker:
        ratePicker = v.findViewById(R.id.setup_rate_picker);
        if (ratePicker != null) {
        	// Number of rates is dependent of the logger (lab or mini)
        	ArrayList<Integer> rates = _logger.getRatesID();
            
	        // Rate picker data:
        	ratePicker.setMinValue(0);
            // Picker values are indexes 0..size-1 into the logger's list of string resources, and
            // the displayed array has exactly one entry per index.
            ratePicker.setMaxValue(rates.size()-1);
            ratePicker.setMinimumWidth(minPicWidth);
            String[] rateStrings = new String[rates.size()];
			for (int i = 0; i < rates.size(); i++) {
				rateStrings[i] = getActivity().getString(rates.get(i));
			}
			ratePicker.setDisplayedValues(rateStrings);
            // Without wrapping, scrolling stops at the first and last entry.
            ratePicker.setWrapSelectorWheel(false);
            ratePicker.setOnValueChangedListener(this);
            ratePicker.setOnScrollListener(this);
            // Keeps the picker's text field from taking focus, so the value can't be typed in.
            ratePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
       
        // Samples picker
        samplesPicker = v.findViewById(R.id.setup_samples_picker);
        if (samplesPicker != null) {
        	// Number of possible samples is dependent of the logger (lab or mini)
        	ArrayList<Integer> samples = _logger.getSamplesID();
        	
        	// Samples picker data:
        	samplesPicker.setMinValue(0);
            samplesPicker.setMaxValue(samples.size()-1);
            samplesPicker.setMinimumWidth(minPicWidth);
            String[] sampStrings = new String[samples.size()];
			for (int i = 0; i < samples.size(); i++) {
				sampStrings[i] = getActivity().getString(samples.get(i));
			}
			samplesPicker.setDisplayedValues(sampStrings);
            samplesPicker.setWrapSelectorWheel(false);
            samplesPicker.setOnValueChangedListener(this);
            samplesPicker.setOnScrollListener(this);
            samplesPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        
        // Set GUI:
  		updateAll();
  		
        // Build after all is inflated:
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        
        checkForUnexpectedIdle();

        return dialog;
    }
    
    
    public void updateAll() {
    	// Nothing is set until setDevice has given a logger.
    	if (_logger == null) return;
    	
    	ratePicker.setValue(_logger.rateIndex);
    	samplesPicker.setValue(_logger.samplesIndex);
    	
    	Log.d("DevTrace", "------> update all: rate="+_logger.rateIndex+" samp="+_logger.samplesIndex);
    	sensorAdapter.notifyDataSetChanged();
    }
    
    public void updateExtSensors() {
    	// Rebuild the list from the logger's current sensors
		if (_logger == null) return;

    	// Lists only the logger's sensors; tablet entries added in onCreateDialog are not re-added
    	// here.
    	sensorList.clear();
    	for (Integer id : _logger.sensorIDs) {
    		sensorList.add(Sensors.getSensorData(id));
    	}
    	
    	sensorAdapter.notifyDataSetChanged();
    }

    
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    	Log.d("DevTrace", "<----- value changed from "+oldVal+" to "+newVal);
    	
    	// A value change is sent at once only while the picker that changed is idle, meaning its
    	// last scroll state is SCROLL_STATE_IDLE. Otherwise it is flagged and sent later by
    	// onScrollStateChange or by the timer. Both picker values are always sent together.
    	if (((picker == ratePicker) && (lastStateRate == SCROLL_STATE_IDLE)) ||
    		((picker == samplesPicker) && (lastStateSamples == SCROLL_STATE_IDLE))) {
	    	// If we are here then state is idle and we can send the command
    		_logger.updateStateFromSetup(ratePicker.getValue(), samplesPicker.getValue());
    	} else waitingForIdle = true;     	
    }
    
    public void checkForUnexpectedIdle() {
    	// This method is an attempt to solve the issue in which onValueChange is called not following onScroll()
    	// onScroll() should happen every time new value of picker has changed
    	
		// This is just a safty check - if waitingForIdle field do not change time after time
		// and both of the pickers has stayed the same value after 1 loop, we know for sure that
		// update command has not been handled correctly, so now we do it:
		
		// This is a timer which will be repeated until the dialog is dismissed:
		myTimer = new Timer();
		// Runs on the timer's own thread: first 100 ms after creation, then every 500 ms. One pass
		// takes a snapshot and a later pass compares with it, so a pending update waits at least
		// one full period.
		myTimer.scheduleAtFixedRate(new TimerTask() {
      		@Override
      		public void run() {
				if (waitingForIdle) {
					if (idleCheckFirst) {
						// We need to pass twice for a confirmation
						lastRate = ratePicker.getValue();
						lastSamp = samplesPicker.getValue();
						idleCheckFirst = false;
						return;
					} else {
						if ((lastRate == ratePicker.getValue()) && (lastSamp == samplesPicker.getValue())) {
							// We rescue when both pickers stay still 1/2":
							waitingForIdle = false;
							Log.d("DevTrace", "rescued by timer loop");
				    		_logger.updateStateFromSetup(ratePicker.getValue(), samplesPicker.getValue());
				    		
				    		// Ready for next values:
				    		idleCheckFirst = true;
						}
					}
				}
      		}}, 100, 500);	// check only after 100 mS from showing up dialog and from then rechecks only every 500 mS
    }
    
    public void onScrollStateChange (NumberPicker picker, int scrollState) {
    	Log.d("DevTrace", String.format("scrollStateChanged to %d", scrollState));
		
		// A pending value change is sent once the picker becomes idle:
    	if (waitingForIdle && (scrollState == SCROLL_STATE_IDLE)) {
    		_logger.updateStateFromSetup(ratePicker.getValue(), samplesPicker.getValue());
    	}
		
		// NumberPicker returns values 0,1,2 for IDLE, TOUCH_SCROLL, FLING respectively:
    	if (picker == ratePicker) lastStateRate = scrollState;
    	if (picker == samplesPicker) lastStateSamples = scrollState;
    	
    	// Keep waiting while the picker is not idle:
		waitingForIdle = (scrollState != SCROLL_STATE_IDLE);
		// Restarts the timer's two-pass check, so a send from the timer never relies on a snapshot
		// taken before this scroll state change.
		idleCheckFirst = true;
    }
    
    // Called when a sensor switch is toggled
	public void onSetupCheckboxClicked(View view) {
    	// Is the view now checked?
        CheckBox chbox=(CheckBox)view;
        
        // Also to which number the view belongs to?
        int spID = (int) view.getTag();
    	Log.d ("DevTrace", "checkbox clicked. tag="+spID+" state="+chbox.isChecked());
        
    	// Update the logger or tablet sensor state:
        if (spID < ANDROID_SHIFT) {
        	_logger.activeSensors.set(spID, chbox.isChecked());
        	_logger.updateStateFromSetup(-1,  -1);
        } else {
        	_tablet.setActive(spID-ANDROID_SHIFT,  chbox.isChecked());
        }
    }
    
    @Override
	public void onDismiss(DialogInterface dialog) {
    	Log.d("DevTrace", "my onDismiss");
    	if (myTimer != null) myTimer.cancel();
    	((GlobiLab)getActivity()).dismissSetup();
		super.onDismiss(dialog);
	}
    
	public void onStart() {
	    super.onStart();   
	    if (getDialog() == null) return;
	    
	    // Set width to 700dp (1 logical density pixel = (dpi/160))
	  	int wid = (int)Math.ceil(700*GlobiLab.logicalDensity);
	    getDialog().getWindow().setLayout(wid, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
    private class SensorAdapter extends ArrayAdapter<Bundle> {

        private ArrayList<Bundle> items;

        public SensorAdapter(Context context, int textViewResourceId, ArrayList<Bundle> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_setup_sensor, null);
            }
            
            // Set again on every call because rows are recycled. Tapping anywhere in the row flips
            // its checkbox and reports it like a direct click.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	Log.d("DevTrace", "In here");
                	CheckBox chBox = v.findViewById(R.id.sensor_switch);
                	chBox.setChecked(!chBox.isChecked());
                	onSetupCheckboxClicked(chBox);                	
                }
              });
            
            Bundle o = items.get(position);
            if (o != null) {
            	TextView tt = v.findViewById(R.id.sensor_name);
                if (tt != null) {
                	tt.setText(o.getString("name"));
                }
                
                ImageView sensIcon = v.findViewById(R.id.sensor_icon);
				if (sensIcon != null) {
					Drawable sensDrawable;
					sensDrawable = getResources().getDrawable(o.getInt("iconID", 32));
				    // These are raw pixels, not dp.
				    sensIcon.getLayoutParams().height = 48;
				    sensIcon.getLayoutParams().width = 48;
				    sensIcon.setImageDrawable(sensDrawable);
			    }
				
				CheckBox chBox = v.findViewById(R.id.sensor_switch);
				if (chBox != null) {
					if (!o.getBoolean("isAndroid")) {
						// Logger active flags are indexed by list position, which equals the index
						// in the logger's sensorIDs.
						chBox.setChecked(_logger.activeSensors.get(position));
						chBox.setTag(position);								// this tells each checkbox who he is
					} else {
						chBox.setChecked(_tablet.activeSensors.get(position-nLoggerSens));
						// Tablet sensors are tagged with their index in the tablet list plus
						// ANDROID_SHIFT. For example, with 4 logger sensors, list position 5 is
						// tablet index 1 and gets tag 101.
						chBox.setTag(position-nLoggerSens + ANDROID_SHIFT);		// This is in case both logger and tablet has same sensor ID
					}
				}
				
				Button sensCalib = v.findViewById(R.id.sensor_calib);
				if (sensCalib != null) {
					// get sensor ID and check if it is within the sensors that have calibration option:
					final int ID = o.getInt("ID");

					// Only the pH and air pressure sensors have a calibration
					if (_logger.isMini() && ((ID == Sensors.PH) || (ID == Sensors.AIRPRESSURE))) {
						sensCalib.setVisibility(View.VISIBLE);
						sensCalib.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								Log.d("DevTrace", "Calibrate pH/Air requested");
								_logger.calibrateSensor(ID);
							}
						});
					} else sensCalib.setVisibility(View.GONE);						
				}
				
            }

            // the view must be returned to our activity
            return v;
        }

    }
    
}
