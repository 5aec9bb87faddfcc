package com.pelvedex.globilab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvedex.globilab.databinding.FragmentToolbarBinding;

/**
 * The toolbar of the large-screen layout (fragment_toolbar). Its buttons reach
 * GlobiLab.onToolbarButtonPressed through their onClick attribute, and GlobiLab swaps the run/stop
 * image itself. Activities that contain this fragment must implement the
 * {@link ToolbarFragment.OnFragmentInteractionListener} interface.
 */
public class ToolbarFragment extends Fragment {

    public ToolbarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return FragmentToolbarBinding.inflate(inflater, container, false).getRoot();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(View v);
    }
}
