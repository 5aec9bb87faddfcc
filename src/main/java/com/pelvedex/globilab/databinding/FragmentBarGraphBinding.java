/*
 * Binds the fragment_bar_graph layout, whose root is a FrameLayout, without any child lookups.
 * bind stores the root twice, once as the root and once as barLayout. inflate builds the tree and
 * hands it to bind.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#fragment_bar_graph} layout file.
 */
public final class FragmentBarGraphBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final FrameLayout rootView;

    /** {@link FrameLayout} for {@code bar_layout}. */
    @NonNull
    public final FrameLayout barLayout;

    private FragmentBarGraphBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout barLayout) {
        this.rootView = rootView;
        this.barLayout = barLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBarGraphBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBarGraphBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_bar_graph, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBarGraphBinding bind(@NonNull View rootView) {
        // This is the only null check bind makes. No id is looked up, so the missing-view
        // exception used elsewhere cannot arise here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // barLayout is the root itself, so barLayout and getRoot() return the same FrameLayout.
        // The cast throws ClassCastException when the root is some other type.
        FrameLayout barLayout = (FrameLayout) rootView;

        return new FragmentBarGraphBinding((FrameLayout) rootView, barLayout);
    }
}
