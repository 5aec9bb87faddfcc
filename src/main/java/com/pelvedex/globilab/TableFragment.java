/*
 * Shows experiment samples as a scrolling table: a header row with an index column, a time column
 * and up to six sensor columns, then one list row per sample. rowsList holds empty Bundles whose
 * only job is to set the row count; TableAdapter reads each cell straight from expData by row
 * position. onCreate must run before onCreateView, which builds the adapter over rowsList.
 * updateTable needs both to have run, plus an assigned expData; it fills the headers, resizes
 * rowsList and refreshes the list. Font sizes are chosen once, from the screen size class.
 */
package com.pelvedex.globilab;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedex.globilab.data.ExperimentData;
import com.pelvedex.globilab.device.Sensors;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TableFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TableFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TableFragment extends Fragment  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Cell ids for the sensor columns, in sensor order, used for both the header and each row. A
     * sensor past the sixth has no column.
     */
    private final int []cellId={R.id.table_s1,R.id.table_s2,R.id.table_s3,R.id.table_s4,R.id.table_s5,R.id.table_s6};
    private TableAdapter tableAdapter = null;


    private ArrayList<Bundle> rowsList = null;
    private OnFragmentInteractionListener mListener;
    public ExperimentData expData;
    private ListView listView = null;
    /**
     * Defaults for screens larger than normal; onCreate lowers both on small and normal screens.
     * gpsFontSize applies to latitude and longitude columns, which print smaller than the other
     * columns.
     */
    private int fontSize = 16;
    private int gpsFontSize = 15;
    View rootView = null;

    public TableFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TableFragment.
     */
    public static TableFragment newInstance(String param1, String param2) {
        TableFragment fragment = new TableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here, before onCreateView hands it to the adapter. updateTable returns early
        // while it is still null.
        rowsList = new ArrayList<Bundle>(15);

        // adjust font size to screen size
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Only small and normal layouts change the sizes. Large and extra-large screens keep the
        // defaults of 16 and 15.
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                fontSize=15;
                gpsFontSize=12;
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_table, container, false);

        // insert index title
        TextView tv = rootView.findViewById(R.id.table_index);
        tv.setTextSize(24);
        tv.setText("#");
        // insert time title
        tv = rootView.findViewById(R.id.table_time);
        tv.setTextSize(16);
        tv.setText(getString(R.string.time)+"\n"+getString(R.string._s_));
        tv.setGravity(Gravity.CENTER);

        listView = rootView.findViewById(R.id.table_list);
        // The list is emptied whenever the view is recreated, so rows reappear only after the next
        // updateTable.
        rowsList.clear();
        tableAdapter = new TableAdapter(getActivity(), rowsList);
        listView.setAdapter(tableAdapter);


        return rootView;
    }

    /**
     * Needs onCreateView to have run, since header cells are found through rootView and the
     * adapter is notified.
     */
    public void updateTable() {
        if (rowsList == null)
            return;
        TextView tv;
        for (int i=0; i<cellId.length;i++) {
            tv = rootView.findViewById(cellId[i]);
            // Header cells beyond the experiment's sensor count are blanked, so no name is left
            // over from an earlier experiment.
            if (i<expData.nSens) {
                tv.setTextSize(16);
                tv.setText(expData.getSensData(i).nameAndUnit);
                tv.setGravity(Gravity.CENTER);
            }
            else
                tv.setText("");
        }

        // At most 1000 rows are shown; samples after index 999 of the longest series get no row.
        int n = Math.min(1000,expData.nSampLongest());
        // Shrinking clears the list and the loop below refills it, while growing only appends.
        // Example: 10 rows with n = 4 leads to a clear and 4 new rows; 4 rows with n = 10 adds 6.
        if (n<rowsList.size()) {
            rowsList.clear();
        }

        while (n>rowsList.size()) {
            rowsList.add(new Bundle());
        }

        tableAdapter.notifyDataSetChanged();
        // During an online run the list follows the newest row.
        if (expData.online)
            listView.smoothScrollToPosition(n-1);
    }

    public void revert() {
        // Scrolls back to the first row.
        listView.smoothScrollToPosition(0);

    }

    /**
     * Rows carry no data of their own. Each view shows its index, the time from the longest
     * series, and every sensor's formatted value at that position.
     */
    private class TableAdapter extends ArrayAdapter<Bundle> {
        private final Context ctx;
        private final ArrayList<Bundle> rows;
        private final String[] values=null;

        public TableAdapter(Context context, ArrayList<Bundle> rows) {
            super(context, R.layout.row_of_table, rows);
            this.rows = rows;
            this.ctx = context;
            Log.d("Yuvalal",String.format("new Table adapter, %d items",rows.size()));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            View rowView = convertView;
            // Recycled row views are reused when given, so every cell below is rewritten on each
            // call.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_of_table, parent, false);

            }

            Bundle entry = rows.get(position);

            if (entry == null)
                return rowView;

            tv = rowView.findViewById(R.id.table_index);
            // The index column counts from 0.
            if (tv != null)
                tv.setText(String.format("%d",position));

            tv = rowView.findViewById(R.id.table_time);
            if (tv!=null)
                tv.setText(expData.getFormattedTForLongestExp(position));

            // for each sensor column
            for (int i=0; i<cellId.length;i++) {
                tv = rowView.findViewById(cellId[i]);
                if (i<expData.nSens) {
                    // The size is set for every sensor cell because a recycled view may still
                    // carry the GPS size used at another position.
                    if (Sensors.isLatLong(expData.getSensData(i).sensID))
                         tv.setTextSize(gpsFontSize);
                    else
                        tv.setTextSize(fontSize);

                    if (tv!=null)
                        tv.setText(expData.getFormattedY(i,position));
                    else
                        tv.setText("");
                }
                else {
                    // Unused sensor columns are cleared and reset to the normal size, again
                    // because recycled views may hold older text.
                    tv.setText("");
                    tv.setTextSize(fontSize);
                }
            }

            return rowView;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach stops onButtonPressed from reaching the detached
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
