/*
 * Binds the bt_wizard layout, whose root is a LinearLayout, to five required views: two buttons, a
 * device list, an image and a title. inflate builds the tree and passes its root to bind. bind
 * looks up each child in a fixed order and either hands all five to the private constructor or
 * throws, naming the first one it could not find.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#bt_wizard} layout file.
 */
public final class BtWizardBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final LinearLayout rootView;

    /** {@link Button} for {@code bt_back}. */
    @NonNull
    public final Button btBack;

    /** {@link ListView} for {@code bt_device_list}. */
    @NonNull
    public final ListView btDeviceList;

    /** {@link ImageView} for {@code bt_image}. */
    @NonNull
    public final ImageView btImage;

    /** {@link Button} for {@code bt_next}. */
    @NonNull
    public final Button btNext;

    /** {@link TextView} for {@code bt_title}. */
    @NonNull
    public final TextView btTitle;

    /**
     * Only bind calls this, after confirming every argument is non-null, so the NonNull fields
     * hold for each instance.
     */
    private BtWizardBinding(@NonNull LinearLayout rootView, @NonNull Button btBack,
            @NonNull ListView btDeviceList, @NonNull ImageView btImage, @NonNull Button btNext,
            @NonNull TextView btTitle) {
        this.rootView = rootView;
        this.btBack = btBack;
        this.btDeviceList = btDeviceList;
        this.btImage = btImage;
        this.btNext = btNext;
        this.btTitle = btTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BtWizardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BtWizardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout parameters here. Attaching is done by addView below when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.bt_wizard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BtWizardBinding bind(@NonNull View rootView) {
        // id holds the resource id of the lookup in progress, so after a break it names the view
        // that was missing.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping the remaining lookups and
        // the return and falling through to the throw. For example, if bt_back exists but
        // bt_device_list does not, the break leaves id at R.id.bt_device_list and bt_image is
        // never searched.
        missingId: {
            id = R.id.bt_back;
            Button btBack = ViewBindings.findChildViewById(rootView, id);
            if (btBack == null) {
                break missingId;
            }

            id = R.id.bt_device_list;
            ListView btDeviceList = ViewBindings.findChildViewById(rootView, id);
            if (btDeviceList == null) {
                break missingId;
            }

            id = R.id.bt_image;
            ImageView btImage = ViewBindings.findChildViewById(rootView, id);
            if (btImage == null) {
                break missingId;
            }

            id = R.id.bt_next;
            Button btNext = ViewBindings.findChildViewById(rootView, id);
            if (btNext == null) {
                break missingId;
            }

            id = R.id.bt_title;
            TextView btTitle = ViewBindings.findChildViewById(rootView, id);
            if (btTitle == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all five children are found. A root of
            // another type throws ClassCastException here.
            return new BtWizardBinding((LinearLayout) rootView, btBack, btDeviceList, btImage,
                    btNext, btTitle);
        }
        // The message carries the full resource name, ending in id/ and the entry, rather than the
        // numeric id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
