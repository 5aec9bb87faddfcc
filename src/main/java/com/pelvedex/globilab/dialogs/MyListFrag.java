/*
 * Shows a titled single-choice list and passes the tapped row index, together with the list type,
 * to the hosting GlobiLab activity through onListSelection. setType must run before the dialog is
 * created, because it stores the item array and picks the title and the optional switch button
 * text from the type. onCreateDialog only reads those fields. When the switch button is added,
 * tapping it calls doOpenDlg(true) on the activity.
 */
package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.LineGraphFragment;
import com.pelvedex.globilab.R;

import java.util.ArrayList;

/**
 * List Selection dialog - used for activities selection and
 * experiments opening
 */
public class MyListFrag extends DialogFragment {

	private Context ctx;
	private LineGraphFragment.OnFragmentInteractionListener mListener;
	private ArrayList<String> optionsList;
	String [] optionsArray;
	public static final int ACTIVITIES = 0x01;  // activities
	public static final int EXPERIMENTS_GLOBI = 0x02;  // experiments by globilab
	public static final int EXPERIMENTS_USER = 0x03;  // experiments by the user
	public static final int SENSORS_MAP = 0x04;  // full sensor list
	public static final int SENSORS_BAR = 0x05;  // sensor list with colored name

	public static final int FUNC_TYPE = 0x06; //functions

	public static final int OPEN_TYPE = 0x07; // open: experiment/activity


	/**
	 * Shares the value 0x07 with OPEN_TYPE, so setType gives it the choose-action title and the
	 * activity receives the same type code for both.
	 */
	public static final int EXPERIMENTS_IMAGES = OPEN_TYPE; // experiment images


	/**
	 * Zero matches no case in setType, so the title stays null until a known type is set.
	 */
	int type = 0;

    String title = null;
    String switchText = null;
    boolean addSwitch = false;

	public int res = -1;

	public void setType(Context ctx, int type, String [] list) {
		setType(ctx, type, list, false);
	}

	/**
	 * The switch button is always on for EXPERIMENTS_USER and follows the caller's flag only for
	 * EXPERIMENTS_GLOBI. For other types addSwitch keeps its earlier value. A type with no case
	 * also keeps the earlier title.
	 */
	public void setType(Context ctx, int type, String [] list, boolean addSwitch) {
		this.ctx = ctx;
		this.type = type;

		switch (type) {

			case ACTIVITIES:
				// Any brand other than DataHub gets the globilab activities title.
				if ("DataHub".equals(GlobiLab.brandWard)) {
					title = this.ctx.getString(R.string.datahub_activities);
				} else if ("GlobiLab".equals(GlobiLab.brandWard)) {
					title = this.ctx.getString(R.string.globilab_activities);
				} else {
					title = this.ctx.getString(R.string.globilab_activities);
				}
				break;
			case EXPERIMENTS_GLOBI:
				title = ctx.getString(R.string.experiments_gallery);
				switchText = this.ctx.getString(R.string.show_my_experiments);
                this.addSwitch = addSwitch;
				break;
			case EXPERIMENTS_USER:
				title = ctx.getString(R.string.my_experiments);
                switchText = this.ctx.getString(R.string.show_experiments_gallery);
				this.addSwitch = true;
                break;
			case FUNC_TYPE:
				title = ctx.getString(R.string.select_curve_fit_type);
				break;
			case SENSORS_BAR:
			case SENSORS_MAP:
				title = ctx.getString(R.string.select_sensor);
				break;
			case OPEN_TYPE:
				title = ctx.getString(R.string.choose_action);
				break;
		}

		optionsArray = list;
	}

    /**
     * Create list dialog
     * @param savedInstanceState
     * @return dlg
     */
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
				.setItems(optionsArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the callback. The index is 0-based into
						// optionsArray, and the host activity must be a GlobiLab or the cast
						// throws.
						dialog.dismiss();
						((GlobiLab) getActivity()).onListSelection(which, type);
					}
				});
        if (addSwitch) {
            builder.setPositiveButton(switchText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
					Log.d("AppTrace", switchText);
					((GlobiLab) getActivity()).doOpenDlg(true);
				}
            });
        }
		Dialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}
}
