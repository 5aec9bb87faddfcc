/*
 * Runs a Bluetooth pairing dialog that starts on a search screen, lists logger names passed to
 * addDevice, and, after the user taps one, shows how to put that logger into pairing mode. Two
 * presses of Next then lead to the pairing-code prompt and to the pairing request. Every screen
 * change goes through setMode, which also records the mode that the Next listener switches on.
 * setMode and addDevice use views and the adapter made in onCreateDialog, so they must only be
 * called after the dialog has been created.
 */
package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;

import java.util.ArrayList;

public class BTWizard extends DialogFragment {

	/**
	 * Values accepted by setMode; the Next button acts only in MODE_PUT_INTO_PAIRING_MODE and
	 * MODE_PUT_PAIRING_CODE.
	 */
	public static final int MODE_DISCOVER = 1;
	public static final int MODE_DISCOVER_NONEMPTY = 2;
    public static final int MODE_PUT_INTO_PAIRING_MODE = 3;
    public static final int MODE_PUT_PAIRING_CODE = 4;
    public static final int MODE_DO_PAIRING = 5;
    public static final int MODE_DISMISS = 6;

    private	int mode;
	/**
	 * Backing list of the list adapter; names are shown in the order they are added, duplicates
	 * included.
	 */
	private ArrayList<String> devices = null;
	private ArrayAdapter<String> arrayAdapter = null;
	private ImageView image = null;
	private ListView listview = null;
	private TextView text  = null;
	private Button btnNext;
	private Button btnBack;
    private Handler handler;
	private BTWizard l = this;
	int lastColor = 0;
	int colorChangingForCurve = 0;
    /**
     * Set from the tapped row before setMode(MODE_PUT_INTO_PAIRING_MODE), which lowercases it, so
     * it must be non-null by then; later shown in the code prompt and sent with the pairing
     * message.
     */
    private String devName;

	
	public BTWizard() {
		devices = new ArrayList<String>();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.bluetooth_pairing_wizard);
		View v = getActivity().getLayoutInflater().inflate(R.layout.bt_wizard, null);
		builder.setView(v);

		listview = v.findViewById(R.id.bt_device_list);
		image = v.findViewById(R.id.bt_image);
		text = v.findViewById(R.id.bt_title);
		btnNext = v.findViewById(R.id.bt_next);
		btnBack = v.findViewById(R.id.bt_back);

		// Next moves forward only from the two instruction screens: pairing-mode instructions go
		// to the code prompt, and the code prompt goes to pairing; in any other mode a click does
		// nothing.
		btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (mode) {
                    case MODE_PUT_INTO_PAIRING_MODE:
                        setMode(MODE_PUT_PAIRING_CODE);
                        return;
                    case  MODE_PUT_PAIRING_CODE:
                        setMode(MODE_DO_PAIRING);
                        return;
                    default:
                        return;
                }
            }
        });

		// The adapter wraps the same devices list, so names added later appear once
		// notifyDataSetChanged is called.
		arrayAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1, devices);
		listview.setAdapter(arrayAdapter);
		listview.setOnItemClickListener(
			    new AdapterView.OnItemClickListener(){
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id){

                    // will get here when user clicks an item

                    TextView tv = (TextView) v;
                    // Rows use simple_list_item_1, a single TextView, so its text is exactly the
                    // name that was added.
                    String text = tv.getText().toString();
                    Log.d("DevLog", String.format("will try to pair %s", text));
                    devName = text;

                    setMode(MODE_PUT_INTO_PAIRING_MODE);

                }
			    }
				);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Each new dialog opens on the search screen, with no image and both buttons hidden.
		setMode(MODE_DISCOVER);
		return dialog;

	}

    public void setHandler(Handler h) {handler = h; }

    public void setMode(int md) {
        mode = md;
	    switch (md) {
            case MODE_DISCOVER:
                text.setText(R.string.searching_for_loggers_);
                image.setImageDrawable(null);
                btnNext.setVisibility(View.GONE);
                btnBack.setVisibility(View.GONE);
                break;
            case MODE_DISCOVER_NONEMPTY:
                text.setText(R.string.select_a_logger_for_pairing);
                break;
            case MODE_PUT_INTO_PAIRING_MODE:
                // A name containing "mini" in any letter case gets the hold-key and LED
                // instructions with their image; any other name gets the scroll-key instructions.
                if (!(devName.toLowerCase().contains("mini"))) {
                    text.setText(getActivity().getString(R.string.press_and_hold_the_logger_scroll_key) + "\n"
                                    + getActivity().getString(R.string.the_logger_will_produce_a_long_beep) + "\n"
                                    + getActivity().getString(R.string.and_the_screen_will_show_bt_pairing));
                    Drawable d = getResources().getDrawable(R.drawable.bt_pairing);
                    image.setImageDrawable(d);
                } else {
                    text.setText(getActivity().getString(R.string.press_and_hold_the_logger_key) + "\n"
                            + getActivity().getString(R.string.until_the_LED_starts_flashing));
                    Drawable d = getResources().getDrawable(R.drawable.bt_pairing_mini);
                    image.setImageDrawable(d);
                }

                btnNext.setVisibility(View.VISIBLE);
                // No case of setMode makes the list visible again, so from here on only text,
                // image and Next are shown.
                listview.setVisibility(View.GONE);
                break;
            case MODE_PUT_PAIRING_CODE:
                text.setText(getActivity().getString(R.string.press_pair_to_pair_device) + " " + devName + ".\n" +
                        getString(R.string.when_requested_enter_the_code_1234));
                image.setImageDrawable(null);
                btnNext.setVisibility(View.VISIBLE);
                // Relabels Next, whose following press moves to MODE_DO_PAIRING.
                btnNext.setText(R.string.pair);
                // todo: do something about back
                break;
            case MODE_DO_PAIRING:
                // Requires setHandler to have been called. Sends MESSAGE_BTWIZ_DO_PAIRING with
                // devName as obj, and the dialog closes right after.
                handler.obtainMessage(GlobiLab.MESSAGE_BTWIZ_DO_PAIRING, -1, -1, devName).sendToTarget();
                dismiss();
		}
    }

    /**
     * Only the first name moves the dialog from MODE_DISCOVER to the selection prompt; later names
     * keep the current mode and are just appended, even after the list has been hidden.
     */
    public void addDevice(String device) {

		devices.add(device);
		if (mode == MODE_DISCOVER) {
            setMode(MODE_DISCOVER_NONEMPTY);
		}
		arrayAdapter.notifyDataSetChanged();
    }

	@Override
	public void onDismiss(DialogInterface dialog){
		Log.d("DevLog" , "my onDismiss");
		super.onDismiss(dialog);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// No window to size when the fragment has no dialog; otherwise the height is fixed and the
		// width wraps the content.
		if (getDialog() == null) return;
		// Converts 500 density units to pixels, rounded up; for example, a density of 1.5 gives
		// 750 px.
		int h = (int) Math.ceil(500 * GlobiLab.logicalDensity);
		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setLayout(w, h);
	}

}
