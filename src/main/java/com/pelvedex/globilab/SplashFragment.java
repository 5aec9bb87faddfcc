package com.pelvedex.globilab;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvedex.globilab.databinding.FragmentSplashBinding;

/**
 * The splash image (fragment_splash). GlobiLab adds it last over the views, and it stays until
 * setView hides it. Activities that contain this fragment must implement the
 * {@link SplashFragment.OnFragmentInteractionListener} interface.
 */
public class SplashFragment extends Fragment {

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return FragmentSplashBinding.inflate(inflater, container, false).getRoot();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
