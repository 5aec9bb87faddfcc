/*
 * Shows a dialog that lists stored experiments, one row each, with date/time, sample count, rate
 * name and up to six sensor icons. Callers fill the list with addOneExperiment, and the adapter
 * reads that same list when the ListView draws its rows. Tapping a row reports the 1-based
 * experiment number to the GlobiLab activity and closes the dialog. Closing the dialog by any
 * route clears the activity's gettingExperimentsTable flag.
 */
package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;

import java.util.ArrayList;

public class ExperimentsTable extends DialogFragment {
	
	/**
	 * These are the six icon slots in a row layout, so a row shows at most six sensor icons and
	 * any further icons are not drawn.
	 */
	private int[] imageViews = { R.id.exp_icon1, R.id.exp_icon2, R.id.exp_icon3, R.id.exp_icon4, R.id.exp_icon5, R.id.exp_icon6};
	private ExperimentAdapter expAdapter = null;
	/**
	 * Created in the constructor and handed to the adapter, which reads this same list rather than
	 * a copy.
	 */
	private ArrayList<Bundle>expList = null;
	
	public ExperimentsTable() {
		// Required empty public constructor
		expList = new ArrayList<Bundle>();
	}
	
	// Adds one row to the table:
	public void addOneExperiment(Bundle exp) {
		// Rows appear in the order they are added, and duplicates are kept.
		expList.add(exp);
	}
	
	// Creating the AlertDialog:
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v;
        builder.setTitle(R.string.choose_experiment);
		
	// Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        v = getActivity().getLayoutInflater().inflate(R.layout.experiment_table, null);
        
        // Change header size according to screen size:
        float txtSize = 16;
        // The mask keeps only the screen size category, and XLARGE is the largest category, so
        // only extra-large screens get the 24sp header.
        if ((getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
             // on an extra large screen device ...
        	txtSize = 24;
        }

        // Match text views to header and initialize header:
        TextView et = v.findViewById(R.id.exp_time);
		// The header uses the same view IDs as the row fields set in getView, so each header label
		// sits over its column.
		et.setTextSize(txtSize);
		et.setText(R.string.time);
		et = v.findViewById(R.id.exp_samples);
		et.setTextSize(txtSize);
		et.setText(R.string.samples);
		et = v.findViewById(R.id.exp_rate);
		et.setTextSize(txtSize);
		et.setText(R.string.rate);
		et = v.findViewById(R.id.exp_sensors);
		et.setTextSize(txtSize);
		et.setText(R.string.sensors);
		
		builder.setView(v);
        
		// We prepare the array adapter needed for this listview from expList
		ListView lv = v.findViewById(R.id.experiment_table);
		lv.setAdapter(expAdapter = new ExperimentAdapter(v.getContext(), R.layout.row_setup_sensor, expList));

		// The row position is zero-based, so tapping the third row (position 2) reports experiment
		// 3.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
					Log.i("DevTrace", "I Clicked on Row " + position + " and it worked!");
					// Tell the activity which experiment was selected (numbered from 1):
					((GlobiLab)getActivity()).onDownloadExpSelection(position+1);				
					ExperimentsTable.this.dismiss();		
			}
		});
		
		// Build after all is inflated:
		final Dialog dialog = builder.create();
	    dialog.setCanceledOnTouchOutside(true);
	        
	    return dialog;
	}
    

   /**
    * getDialog is only non-null once onCreateDialog has run, which is why the gravity is set here
    * and not in the constructor.
    */
   public void onResume() {
    super.onResume(); // to get the dialog
    this.getDialog().getWindow().setGravity(Gravity.CENTER);
   }
   
   @Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	    ((GlobiLab)getActivity()).gettingExperimentsTable = false;
	}
    
	public void onStart() {
	    super.onStart();   
	    if (getDialog() == null) return;
	    
	    // Set width to 650dp (1 logical density pixel = (dpi/160))
	  	int wid = (int)Math.ceil(650*GlobiLab.logicalDensity);
	    getDialog().getWindow().setLayout(wid, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
    
	// Experiment adapter:
	
    private class ExperimentAdapter extends ArrayAdapter<Bundle> {

        private ArrayList<Bundle> items;

        public ExperimentAdapter(Context context, int textViewResourceId, ArrayList<Bundle> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	
            // A recycled row is reused as it is, and a new one is inflated only when the list has
            // none to give.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_exp_table, null);
            }
            
            Bundle o = items.get(position);
            if (o != null) {
                TextView tt = v.findViewById(R.id.exp_time);
                if (tt != null) {
                	tt.setText(o.getString("dateTime"));
                }
                
                tt = v.findViewById(R.id.exp_samples);
                if (tt != null) {
                	// If the Bundle has no "samples" key, getInt returns 0, so the row shows 0.
                	tt.setText(String.format("%d", o.getInt("samples")));
                }
                
                tt = v.findViewById(R.id.exp_rate);
                if (tt != null) {
                	tt.setText(o.getString("rateName"));
                }
                
                // If "sensorIcons" is missing, icons is null and the loop throws. The exception is
                // caught, so the row still shows its text fields.
                try {
	            	Resources res = getResources();
	            	ArrayList<Integer> icons = o.getIntegerArrayList("sensorIcons");
	            	
	            	// With four icons, slots 0 to 3 are filled and shown, and slots 4 and 5 become
	            	// INVISIBLE. INVISIBLE still takes up space, so every row keeps the same
	            	// width.
	            	for (int i = 0; i < imageViews.length; i++) {
	            		ImageView sensIcon = v.findViewById(imageViews[i]);
	            		if (i < icons.size()) {
	            			sensIcon.setImageDrawable(res.getDrawable(icons.get(i)));
	            	    	sensIcon.setVisibility(View.VISIBLE);
	            		} else sensIcon.setVisibility(View.INVISIBLE);
	            	}
	            	
				} catch (Exception e) {
					e.printStackTrace();
				}
                
            }
            // the view must be returned to our activity
            return v;
        }
    }
}
