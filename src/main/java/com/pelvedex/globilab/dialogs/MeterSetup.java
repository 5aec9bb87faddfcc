package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.MetersFragment;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.device.DeviceSensors;
import com.pelvedex.globilab.device.GlobiDevice;
import com.pelvedex.globilab.device.Sensors;

import java.util.ArrayList;

// MeterSetup pops up when long clicking on one meter gauge
//
public class MeterSetup extends DialogFragment {
	public Context ctx;
	public MetersFragment meters;
	int index, gaugeType;
	private GlobiDevice _logger = null;
	private DeviceSensors _tablet = null;
	private NumberPicker np = null;
	
	/**
	 * Must equal the number of entries in gaugeButtons. A gauge type is an index into that array,
	 * from 0 for radio_meter_360 to 6 for radio_meter_digital.
	 */
	final int nGaugeTypes = 7;
	
	public MeterSetup() {}
	
	// We set device and sensors parameters so we can pick the sensor shown by the gauge
	//
	public void set(Context context, GlobiDevice device, DeviceSensors tablet, MetersFragment instance, int item) {
		_logger = device;
		_tablet = tablet;
		ctx = context;
		meters = instance;
		index = item;
		gaugeType =  meters.typeOfGaugeByIndex(index);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View v;
        builder.setTitle(R.string.meter_setup);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_meter_setup, null);
        builder.setView(v);
        
        // Set the meter type by which button is pressed:
        
        // List of the available meters' buttons:
              
        final int gaugeButtons[] = {R.id.radio_meter_360, R.id.radio_meter_180, R.id.radio_meter_bar_h,
        		R.id.radio_meter_bar_v, R.id.radio_meter_bulb_red, R.id.radio_meter_bulb_blue, R.id.radio_meter_digital};
         
		final Button[] buttons = new Button[nGaugeTypes];
		
		for (int i = 0; i < nGaugeTypes; i++) {
			buttons[i] = v.findViewById(gaugeButtons[i]);
		}
		
		// Shows the gauge's current type as selected.
		buttons[gaugeType].setPressed(true);
		
		// Button onTouchListener:
		for (int i = 0; i < nGaugeTypes; i++) {
			// The listener consumes every touch, so the buttons never fire clicks. The pressed
			// state is set by hand so that exactly one button looks pressed, like a radio group,
			// and its index is kept in gaugeType.
			buttons[i].setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						// At first we set all to false and that one that is selected (by target) will automatically be set to true:
						for (int i = 0; i < nGaugeTypes; i++) {
							buttons[i].setPressed(buttons[i] == view);
							if (buttons[i] == view) gaugeType = i;
						};
						return true;
					}
				});
		}
		
		// Sensors that are available for the selected device:
		ArrayList<Integer> lib = _logger.getSensors(true);
	    // A tablet-only device replaces the logger's list with the tablet's sensors.
	    if (_logger.isTabletOnly()) lib = _tablet.getSensors();
	    
		// sensContent is built of all sensor names that are available for the selected device:
		final int nCountLib = lib.size();
		String[] sensContent = new String[nCountLib];
		for (int i = 0; i < lib.size(); i++) sensContent[i] = Sensors.getName(lib.get(i));
		
		// dismiss meters fragment:
		Button btnCancel = v.findViewById(R.id.dismiss_meters);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		// Sensor picker, set to the position of the gauge's sensor among
		// all sensors that are available for the selected device:
		np = v.findViewById(R.id.sensor_picker);
		if (np != null) {
			np.setMinValue(0);
			// The picker value is a position in this list, not a sensor ID.
			np.setMaxValue(nCountLib-1);
			np.setDisplayedValues(sensContent);
			np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			np.setValue(meters.posOfSensorByIndex(index));
			np.setMinimumWidth((int)Math.ceil(200*GlobiLab.logicalDensity));
		}
		
        // Build after all is inflated:
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
    }
    
    @Override
	public void onDismiss(DialogInterface dialog) {
    	Log.d("DevTrace", "my onDismiss");
    	// Update this gauge with the values:
		super.onDismiss(dialog);
		// Runs on every dismiss, including the cancel button and a touch outside. The gauge always
		// gets the picker position and the type shown at that moment.
		meters.modifyOneGauge(index, np.getValue(), gaugeType);
	}
    
	public void onStart() {
	    super.onStart();   
	    if (getDialog() == null) return;
	    
	    // Set width to 480dp and height to 400dp (1 logical density pixel = (dpi/160))
	    int wid = (int)Math.ceil(480*GlobiLab.logicalDensity);
	  	int hgt = (int)Math.ceil(400*GlobiLab.logicalDensity);
	    // At a logical density of 2.0 this is 960 × 800 px.
	    getDialog().getWindow().setLayout(wid, hgt);
	}
	
}
