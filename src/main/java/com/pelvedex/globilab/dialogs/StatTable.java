/*
 * Shows per-sensor statistics in a dialog: a bold header row, the sample count and sampling rate
 * taken from the first bundle, and one row per bundle with minimum, maximum, average and standard
 * deviation. setStat must run before the dialog is created, since onCreateDialog reads the stored
 * list, device and context, and reads index 0 without a size check. An inner ArrayAdapter fills
 * each row from the keys of its bundle. onStart sizes the window from the row count and screen
 * class, onResume centers it, and a tap on any row closes the dialog.
 */
package com.pelvedex.globilab.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.R;
import com.pelvedex.globilab.device.GlobiDevice;

import java.util.ArrayList;

public class StatTable extends DialogFragment {

    /**
     * Set by setStat and used only to resolve the rate string resource.
     */
    private Context ctx;

    /**
     * Private class for the adapter
     * This class defines a structure for a single row in the list
     */
    private class StatAdapter extends ArrayAdapter<Bundle> {

        // Elements list
        private ArrayList<Bundle> items;

        /**
         * Constructor
         * @param context context
         * @param textViewResourceId layout of simple list
         * @param items  the list of elements
         */
        public StatAdapter(Context context, int textViewResourceId, ArrayList<Bundle> items) {

            super(context, textViewResourceId, items);
            // The adapter keeps its own reference to the list and reads rows from it directly.
            this.items = items;
        }

        /**
         * Get view event - each call to this will generate a view for a single list
         * @param position row number
         * @param convertView View holding the list - construct
         * @param parent The master view
         * @return view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused, and a new one is inflated only when none is given.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_stat_table, null);
            }

            Bundle o = items.get(position);
            // A null bundle leaves the view as it was, so a recycled view keeps the previous row's
            // text.
            if (o != null) {

                String prec;

                TextView t1 = v.findViewById(R.id.stat_sensor);
                // Each view lookup is null-checked, so a row layout without one of these ids just
                // skips that column.
                if (t1 != null) {
                    t1.setText(o.getString("sensor"));
                }

                // The precision comes from each bundle. For example, prec 2 builds "%.2f", which
                // shows 3.14159 as 3.14. A missing key reads as 0 and gives whole numbers.
                prec = "%." + o.getInt("prec") + "f";

                t1 = v.findViewById(R.id.stat_min);
                if (t1 != null) {
                    t1.setText(String.format(prec, o.getFloat("min")));
                }

                t1 = v.findViewById(R.id.stat_max);
                if (t1 != null) {
                    t1.setText(String.format(prec, o.getFloat("max")));
                }

                t1 = v.findViewById(R.id.stat_average);
                if (t1 != null) {
                    t1.setText(String.format(prec, o.getFloat("average")));
                }

                t1 = v.findViewById(R.id.stat_stdv);
                if (t1 != null) {
                    t1.setText(String.format(prec, o.getFloat("stdv")));
                }
            }
            return v;
        }
    }

    /**
     * onCreateDialog uses the first bundle for the sample count and rate and every bundle for the
     * rows. onStart uses the list size for the window height.
     */
    private ArrayList <Bundle> statList = null;
    private StatAdapter statAdapter = null;
    private GlobiDevice _dev = null;

    /**
     * Store data for the rows
     * @param stat list of bundles: save, avg, stdv etc.
     * @param dev
     */
    public void setStat(ArrayList <Bundle> stat, GlobiDevice dev, Context ctx) {
        // The list must not be null, because its size is read at once.
        Log.d("AppTrace", String.format("got Stat. length=%d", stat.size()));
        statList = stat;
        _dev = dev;
        this.ctx = ctx;
    }

    /**
     * Create Dialog box
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        float fontSize;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.experiment_statistics);

        //Pull the custom view from the layout xml file
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.stat_table, null);

        // Screens below the xlarge size class get 16 sp text and xlarge screens get 24 sp.
        if (GlobiLab.screenLayout < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            fontSize = 16;
        } else {
            fontSize = 24;
        }

        // Draw the headers
        TextView t1 = view.findViewById(R.id.stat_sensor);
        // The header uses the same view ids as the row layout, with the titles in bold.
        t1.setTextSize(fontSize);
        t1.setText(R.string.sensor);
        t1.setTypeface(null, Typeface.BOLD);

        t1 = view.findViewById(R.id.stat_min);
        t1.setTextSize(fontSize);
        t1.setText(R.string.minimum);
        t1.setTypeface(null, Typeface.BOLD);

        t1 = view.findViewById(R.id.stat_max);
        t1.setTextSize(fontSize);
        t1.setText(R.string.maximum);
        t1.setTypeface(null, Typeface.BOLD);

        t1 = view.findViewById(R.id.stat_average);
        t1.setTextSize(fontSize);
        t1.setText(R.string.average);
        t1.setTypeface(null, Typeface.BOLD);

        t1 = view.findViewById(R.id.stat_stdv);
        t1.setTextSize(fontSize);
        t1.setText(R.string.standard_deviation);
        t1.setTypeface(null, Typeface.BOLD);

        t1 = view.findViewById(R.id.stat_samples);
        t1.setTextSize(fontSize);
        // The count ("num") and the rate are read only from bundle 0, so the list needs at least
        // one entry.
        t1.setText(String.format(getActivity().getString(R.string._d_samples), statList.get(0).getInt("num")));

        t1 = view.findViewById(R.id.stat_rate);
        t1.setTextSize(fontSize);
        double rate = statList.get(0).getDouble("rate");
        // The device maps the rate value to a string resource id, which is resolved through the
        // context stored by setStat.
        int rString = _dev.dT2RateStringRes(rate);
        t1.setText(String.format(getActivity().getString(R.string.rate_s), ctx.getString(rString)));

        builder.setView(view);

        ListView myList = view.findViewById(R.id.stat_table);

        // The adapter gets the same list object that setStat stored.
        statAdapter = new StatAdapter(view.getContext(), R.layout.row_stat_table, statList);
        myList.setAdapter(statAdapter);

        // A row click closes the table
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                String msg = "I Clicked on Row " + position + " and it worked!" ;

                Log.i("AppTrace", msg);
                // A tap on any row dismisses the dialog. The position is only logged.
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        Dialog dlg = builder.create();

        dlg.setCanceledOnTouchOutside(true);
        
        return dlg;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-centers the window each time the fragment resumes.
        getDialog().getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        Log.d("AppTrace", "StatTable: onStart");
        super.onStart();

        // Height grows with the number of rows
        float rh = (statList.size() * 50) + 300;
        // The width is 550 dp below xlarge and 800 dp on xlarge. The height is rows × 50 + 300 dp,
        // so 4 rows give 500 dp.
        float width_dp = GlobiLab.screenLayout < Configuration.SCREENLAYOUT_SIZE_XLARGE ? 550 : 800;

        int ww, wh;
        // dp values are scaled by logicalDensity and rounded up. At density 1.5, 550 dp becomes
        // 825 px and 500 dp becomes 750 px.
        ww = (int) Math.ceil(width_dp * GlobiLab.logicalDensity);
        wh = (int) Math.ceil(rh * GlobiLab.logicalDensity);

        // The sizes are computed first, and the window is resized only when a dialog exists.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setLayout(ww, wh);
    }
}
