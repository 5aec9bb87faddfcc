/*
 * Binds the experiment_table layout: a LinearLayout root with a required ListView and a required
 * header view that is wrapped in a RowExpTableHeaderBinding. bind checks the list first, then the
 * header, and turns the header view into its nested binding before building the result. Callers
 * therefore reach the header through title1 as a binding, not as a raw view.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#experiment_table} layout file.
 */
public final class ExperimentTableBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final LinearLayout rootView;

    /** {@link ListView} for {@code experiment_table}. */
    @NonNull
    public final ListView experimentTable;

    /** {@link RowExpTableHeaderBinding} for {@code title1}. */
    @NonNull
    public final RowExpTableHeaderBinding title1;

    /**
     * title1 receives the nested binding built in bind, not the header view that was found.
     */
    private ExperimentTableBinding(@NonNull LinearLayout rootView,
            @NonNull ListView experimentTable, @NonNull RowExpTableHeaderBinding title1) {
        this.rootView = rootView;
        this.experimentTable = experimentTable;
        this.title1 = title1;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExperimentTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExperimentTableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.experiment_table, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExperimentTableBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.experiment_table;
            ListView experimentTable = ViewBindings.findChildViewById(rootView, id);
            if (experimentTable == null) {
                break missingId;
            }

            id = R.id.title1;
            // The header is fetched as a plain View, because only its presence matters here before
            // it is handed on.
            View title1 = ViewBindings.findChildViewById(rootView, id);
            if (title1 == null) {
                break missingId;
            }
            // This runs only after the null check, so the nested bind always receives a found
            // view. Any exception it throws passes straight out of this bind, since it is not
            // routed through the missingId block's exit.
            RowExpTableHeaderBinding binding_title1 = RowExpTableHeaderBinding.bind(title1);

            return new ExperimentTableBinding((LinearLayout) rootView, experimentTable,
                    binding_title1);
        }
        // If experiment_table is missing, title1 is never searched and the message names
        // experiment_table.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
