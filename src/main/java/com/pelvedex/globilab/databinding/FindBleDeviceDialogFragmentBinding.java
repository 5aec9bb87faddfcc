/*
 * Binds the find_ble_device_dialog_fragment layout, whose root is a ConstraintLayout, to a Button,
 * a ProgressBar and a RecyclerView, all required. inflate builds the tree and hands the root to
 * bind. bind looks each child up in that order and either builds the binding or throws with the
 * name of the first missing id.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#find_ble_device_dialog_fragment} layout file.
 */
public final class FindBleDeviceDialogFragmentBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final ConstraintLayout rootView;

    /** {@link Button} for {@code btn_retry_scan}. */
    @NonNull
    public final Button btnRetryScan;

    /** {@link ProgressBar} for {@code loader_find_ble_devices_progress}. */
    @NonNull
    public final ProgressBar loaderFindBleDevicesProgress;

    /** {@link RecyclerView} for {@code rv_ble_devices_list}. */
    @NonNull
    public final RecyclerView rvBleDevicesList;

    /**
     * Called only from bind once all three views are known to exist, so the NonNull fields hold
     * for every instance.
     */
    private FindBleDeviceDialogFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnRetryScan, @NonNull ProgressBar loaderFindBleDevicesProgress,
            @NonNull RecyclerView rvBleDevicesList) {
        this.rootView = rootView;
        this.btnRetryScan = btnRetryScan;
        this.loaderFindBleDevicesProgress = loaderFindBleDevicesProgress;
        this.rvBleDevicesList = rvBleDevicesList;
    }

    /**
     * The root is exposed as ConstraintLayout, so callers get its concrete type without casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FindBleDeviceDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FindBleDeviceDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below. Passing the parent here only lets the inflater build
        // layout parameters for it.
        View root = inflater.inflate(R.layout.find_ble_device_dialog_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FindBleDeviceDialogFragmentBinding bind(@NonNull View rootView) {
        // id names the lookup currently running, so a break reports the right view.
        int id;
        // Example: if btn_retry_scan exists but loader_find_ble_devices_progress does not, the
        // block breaks with id at R.id.loader_find_ble_devices_progress, and rv_ble_devices_list
        // is never searched.
        missingId: {
            id = R.id.btn_retry_scan;
            Button btnRetryScan = ViewBindings.findChildViewById(rootView, id);
            if (btnRetryScan == null) {
                break missingId;
            }

            id = R.id.loader_find_ble_devices_progress;
            ProgressBar loaderFindBleDevicesProgress = ViewBindings.findChildViewById(rootView, id);
            if (loaderFindBleDevicesProgress == null) {
                break missingId;
            }

            id = R.id.rv_ble_devices_list;
            RecyclerView rvBleDevicesList = ViewBindings.findChildViewById(rootView, id);
            if (rvBleDevicesList == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast, which runs only after all three
            // children were found.
            return new FindBleDeviceDialogFragmentBinding((ConstraintLayout) rootView, btnRetryScan,
                    loaderFindBleDevicesProgress, rvBleDevicesList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
