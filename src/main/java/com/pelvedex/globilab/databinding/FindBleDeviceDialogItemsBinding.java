/*
 * Binds the find_ble_device_dialog_items layout: a LinearLayout root with one required TextView.
 * bind either returns a binding holding both or throws when the TextView id is absent, so every
 * instance has a non-null tvDeviceName.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#find_ble_device_dialog_items} layout file.
 */
public final class FindBleDeviceDialogItemsBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final LinearLayout rootView;

    /** {@link TextView} for {@code tv_device_name}. */
    @NonNull
    public final TextView tvDeviceName;

    private FindBleDeviceDialogItemsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView tvDeviceName) {
        this.rootView = rootView;
        this.tvDeviceName = tvDeviceName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FindBleDeviceDialogItemsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FindBleDeviceDialogItemsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Even without attaching, passing the parent lets the inflater give the root layout
        // parameters that match it. The root is added only when attachToParent is true.
        View root = inflater.inflate(R.layout.find_ble_device_dialog_items, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FindBleDeviceDialogItemsBinding bind(@NonNull View rootView) {
        int id;
        // With a single lookup, the labeled block either returns or breaks with id at
        // R.id.tv_device_name, so that is the only name the message can carry.
        missingId: {
            id = R.id.tv_device_name;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout and runs only after the
            // TextView was found.
            return new FindBleDeviceDialogItemsBinding((LinearLayout) rootView, tvDeviceName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
