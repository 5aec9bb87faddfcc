/*
 * Binds the disc_setup layout: two NumberPicker widgets and a ListView under a LinearLayout root,
 * all of them required. inflate creates the tree and passes the root to bind. bind searches it in
 * the order rate picker, samples picker, sensor list, so only the first id that fails is reported,
 * not every missing one.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#disc_setup} layout file.
 */
public final class DiscSetupBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final LinearLayout rootView;

    /** {@link NumberPicker} for {@code setup_rate_picker}. */
    @NonNull
    public final NumberPicker setupRatePicker;

    /** {@link NumberPicker} for {@code setup_samples_picker}. */
    @NonNull
    public final NumberPicker setupSamplesPicker;

    /** {@link ListView} for {@code setup_sensor_list}. */
    @NonNull
    public final ListView setupSensorList;

    /**
     * Receives only non-null views, since bind is the sole caller and returns only after all three
     * lookups succeed.
     */
    private DiscSetupBinding(@NonNull LinearLayout rootView,
            @NonNull NumberPicker setupRatePicker, @NonNull NumberPicker setupSamplesPicker,
            @NonNull ListView setupSensorList) {
        this.rootView = rootView;
        this.setupRatePicker = setupRatePicker;
        this.setupSamplesPicker = setupSamplesPicker;
        this.setupSensorList = setupSensorList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiscSetupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DiscSetupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the root. The addView below does that only when attachToParent
        // is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.disc_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiscSetupBinding bind(@NonNull View rootView) {
        // id is updated before each lookup so the throw below can report exactly which view was
        // absent.
        int id;
        missingId: {
            id = R.id.setup_rate_picker;
            NumberPicker setupRatePicker = ViewBindings.findChildViewById(rootView, id);
            if (setupRatePicker == null) {
                break missingId;
            }

            id = R.id.setup_samples_picker;
            NumberPicker setupSamplesPicker = ViewBindings.findChildViewById(rootView, id);
            if (setupSamplesPicker == null) {
                break missingId;
            }

            id = R.id.setup_sensor_list;
            ListView setupSensorList = ViewBindings.findChildViewById(rootView, id);
            if (setupSensorList == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout. It runs only once all three
            // children have been found.
            return new DiscSetupBinding((LinearLayout) rootView, setupRatePicker, setupSamplesPicker,
                    setupSensorList);
        }
        // If both pickers exist but setup_sensor_list does not, id is R.id.setup_sensor_list at
        // the break, and the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
