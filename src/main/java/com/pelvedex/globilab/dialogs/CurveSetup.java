/*
 * Shows one row per curve of a line graph, with a checkbox to show or hide the curve, a line/dots
 * toggle pair and a color button. Each row edits its curve's bundle in place: the value-2 bit of
 * "mode" is flipped by the checkbox, and the value-1 bit is clear for line and set for dots. After
 * each change the whole list goes back through graph.setCurveData. set must run before the dialog
 * is created, since the adapter and every listener use graph and its list. Picked colors arrive in
 * colorChanged for the row stored in colorChangingForCurve.
 */
package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.LineGraphFragment;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.widgets.ColorPickerDialog;

import java.util.ArrayList;

public class CurveSetup extends DialogFragment 

	implements ColorPickerDialog.OnColorChangedListener {

	
	private CurveAdapter curveAdapter = null;
	private LineGraphFragment graph;
	/**
	 * After set, this is the list from graph.getCurveData, so bundle edits from the rows land in
	 * the same list handed back in setCurveData.
	 */
	private ArrayList<Bundle> sensList = null; //!< my data
	int lastColor = 0; 
	/**
	 * Row index whose color button was pressed last; colorChanged applies the picked color to that
	 * curve.
	 */
	int colorChangingForCurve = 0;
	
	public CurveSetup() {
		
		sensList = new ArrayList<Bundle>();
	}

	public void set(LineGraphFragment source) {
		
		graph = source;
		sensList = graph.getCurveData();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.curve_setup);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_curve_setup, null); 
		builder.setView(v);
		
		ListView listview = v.findViewById(R.id.curve_setup_list);
		curveAdapter = new CurveAdapter(v.getContext(), R.layout.row_curve_setup, sensList); 
		listview.setAdapter(curveAdapter);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * called by onClick listener from toggle. Sets its sibling to opposite
	 */
	public void toggleClick(View v, boolean isLine, Bundle bundle) {

		// Children 2 and 3 of the row layout are taken as the line and dots toggles, so this
		// depends on the child order in row_curve_setup.
		LinearLayout parent = (LinearLayout)v.getParent();
		ToggleButton tline = (ToggleButton)parent.getChildAt(2);
		ToggleButton tdots = (ToggleButton)parent.getChildAt(3);

		// The clicked toggle has already changed state, so its sibling is set to the opposite to
		// keep exactly one checked.
		if (isLine) {
			tdots.setChecked(!(tline.isChecked()));
		} else {
			tline.setChecked(!(tdots.isChecked()));
		}
		int mode = bundle.getInt("mode");
		// Flip the dots bit only when it disagrees with the toggles: line checked with mode 3
		// gives 2, line unchecked with mode 2 gives 3, and mode 2 with line checked stays 2.
		boolean needsToggle = ((tline.isChecked()) && ((mode % 2) == 1));
		needsToggle = (needsToggle || (((!(tline.isChecked())) && ((mode % 2) == 0))));

		if (needsToggle) 	mode = mode ^ 1; // toggle line mode
		bundle.putInt("mode", mode);
        graph.setCurveData(sensList);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		Log.d("DevLog" , "my onDismiss");
		super.onDismiss(dialog);
	}
	
	private class CurveAdapter extends ArrayAdapter<Bundle> {

		private ArrayList<Bundle> items;

		public CurveAdapter(Context context, int textViewResourceId, ArrayList<Bundle> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A reused row keeps its old listeners, but every call below sets new tags and
			// listeners, so clicks always read the row's current position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_curve_setup, null);
			}
			Bundle bundle = items.get(position);
			if (bundle != null) {

				int myMode = bundle.getInt("mode");
				TextView nameView = v.findViewById(R.id.curve_sensor_name);

				if (nameView != null) {
					nameView.setText(bundle.getString("name"));
				}

				CheckBox cb = v.findViewById(R.id.curve_show_hide);
				boolean show = (myMode >= LineGraphFragment.CURVE_LINE);
				cb.setChecked(show);
				// Listeners read the row position from the tag, not from the enclosing getView
				// call.
				cb.setTag(position);
				cb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// user clicked on checkbox: toggle show mode of this curve
						int position = (int) v.getTag();
						Bundle bundle = items.get(position);
						int mode = bundle.getInt("mode");
						// For example mode 2 (shown, line) becomes 0, and mode 1 (dots) becomes 3
						// with the line/dots bit left alone.
						mode = mode ^ 2; // toggle show mode
						bundle.putInt("mode", mode);
                        graph.setCurveData(sensList);
					}
				});

				// todo, big issue here. Have both as radio_buttons and control
				// them together in the onClick function...
				ToggleButton tline = v.findViewById(R.id.curve_line);
				tline.setTag(position);
				// Even mode means line, so exactly one of the two toggles starts checked.
				tline.setChecked( (myMode % 2) == 0);
				tline.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (int) v.getTag();
						Bundle bundle = items.get(position);
						toggleClick(v, true, bundle);
					}
				});

				ToggleButton tdots = v.findViewById(R.id.curve_dots);
				tdots.setTag(position);
				tdots.setChecked((myMode % 2) == 1);
				tdots.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (int) v.getTag();
						Bundle bundle = items.get(position);
						toggleClick(v, false, bundle);
					}
				});

				Button b = v.findViewById(R.id.curve_color_button);
				b.setTag(position);
				b.setTextColor(graph.getCurveColor(position));
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("DevLog","Color button" );
						int position = (int) v.getTag();
						colorChangingForCurve = position;
						// Reset each time the picker opens; colorChanged stores the chosen color
						// here.
						lastColor = 0;
						ColorPickerDialog ck = new ColorPickerDialog(graph.getContext(), CurveSetup.this, graph.getCurveColor(position));
						ck.show();
					}
				});

			}
			return v;
		}
	}

	@Override
	public void colorChanged(int color) {

        Log.d("DevLog", String.format("color selected is %d", color));
        lastColor = color;
        graph.setUserColor(colorChangingForCurve, color);
        // Redraws the rows so the color button's text takes on the new curve color.
        curveAdapter.notifyDataSetChanged();
    }

    @Override
    public void colorPickerDismissed() {

        Log.d("DevLog", "color picker dismissed");
    }

}
