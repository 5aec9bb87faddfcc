/*
 * Binds the activity_app_main layout to typed fields, so callers reach its drawer, fragment
 * containers, tester text and toolbar buttons without repeated view lookups. inflate builds the
 * view tree and hands its root to bind. bind finds every child by id and passes them all to the
 * private constructor, which only stores them. Only the fragment_container_views lookup is
 * enforced, so every field marked Nullable may hold null and must be checked before use. The root
 * view also serves as drawerLayout.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#activity_app_main} layout file.
 */
public final class ActivityAppMainBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final View rootView;

    /** {@link View} for {@code drawer_layout}. */
    @NonNull
    public final View drawerLayout;

    /** {@link FrameLayout} for {@code fragment_container_toolbar}. */
    @Nullable
    public final FrameLayout fragmentContainerToolbar;

    /** {@link FrameLayout} for {@code fragment_container_views}. */
    @NonNull
    public final FrameLayout fragmentContainerViews;

    /** {@link LinearLayout} for {@code left_drawer}. */
    @Nullable
    public final LinearLayout leftDrawer;

    /** {@link TextView} for {@code tester_text}. */
    @Nullable
    public final TextView testerText;

    /** {@link ImageButton} for {@code toolbar_activities}. */
    @Nullable
    public final ImageButton toolbarActivities;

    /** {@link ImageButton} for {@code toolbar_curevfit}. */
    @Nullable
    public final ImageButton toolbarCurevfit;

    /** {@link ImageButton} for {@code toolbar_download}. */
    @Nullable
    public final ImageButton toolbarDownload;

    /** {@link ImageButton} for {@code toolbar_export}. */
    @Nullable
    public final ImageButton toolbarExport;

    /** {@link ImageButton} for {@code toolbar_open}. */
    @Nullable
    public final ImageButton toolbarOpen;

    /** {@link ImageButton} for {@code toolbar_run}. */
    @Nullable
    public final ImageButton toolbarRun;

    /** {@link ImageButton} for {@code toolbar_save}. */
    @Nullable
    public final ImageButton toolbarSave;

    /** {@link ImageButton} for {@code toolbar_setup}. */
    @Nullable
    public final ImageButton toolbarSetup;

    /** {@link ImageButton} for {@code toolbar_statistics}. */
    @Nullable
    public final ImageButton toolbarStatistics;

    /**
     * Stores the references exactly as supplied. All checking happens in bind, which is the only
     * caller.
     */
    private ActivityAppMainBinding(@NonNull View rootView, @NonNull View drawerLayout,
            @Nullable FrameLayout fragmentContainerToolbar,
            @NonNull FrameLayout fragmentContainerViews, @Nullable LinearLayout leftDrawer,
            @Nullable TextView testerText, @Nullable ImageButton toolbarActivities,
            @Nullable ImageButton toolbarCurevfit, @Nullable ImageButton toolbarDownload,
            @Nullable ImageButton toolbarExport, @Nullable ImageButton toolbarOpen,
            @Nullable ImageButton toolbarRun, @Nullable ImageButton toolbarSave,
            @Nullable ImageButton toolbarSetup, @Nullable ImageButton toolbarStatistics) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.fragmentContainerToolbar = fragmentContainerToolbar;
        this.fragmentContainerViews = fragmentContainerViews;
        this.leftDrawer = leftDrawer;
        this.testerText = testerText;
        this.toolbarActivities = toolbarActivities;
        this.toolbarCurevfit = toolbarCurevfit;
        this.toolbarDownload = toolbarDownload;
        this.toolbarExport = toolbarExport;
        this.toolbarOpen = toolbarOpen;
        this.toolbarRun = toolbarRun;
        this.toolbarSave = toolbarSave;
        this.toolbarSetup = toolbarSetup;
        this.toolbarStatistics = toolbarStatistics;
    }

    /**
     * Returns the root handed to bind, typed only as View, and the same object held in
     * drawerLayout.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must place getRoot() into a
     * view hierarchy itself.
     */
    @NonNull
    public static ActivityAppMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAppMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false for attaching lets the inflater build layout parameters
        // suited to that parent. The actual attach is left to the addView step, so attachToParent
        // alone decides it.
        View root = inflater.inflate(R.layout.activity_app_main, parent, false);
        // When attachToParent is true the parent must be non-null. The one-argument inflate passes
        // false, so it never reaches this call.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached, so a missing required child throws after
        // the root has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityAppMainBinding bind(@NonNull View rootView) {
        // Only fragment_container_views is required; the other views may be absent in some layout variants.
        FrameLayout fragmentContainerToolbar = ViewBindings.findChildViewById(rootView,
                R.id.fragment_container_toolbar);
        // findChildViewById searches the root's descendants and returns null rather than throwing
        // when no view has the id, so each lookup here can yield null.
        FrameLayout fragmentContainerViews = ViewBindings.findChildViewById(rootView,
                R.id.fragment_container_views);
        // This is the only null check in bind, and the remaining lookups run only after it passes.
        if (fragmentContainerViews == null) {
            // getResourceName turns the numeric id into its package:type/entry name, so the
            // message ends in id/fragment_container_views rather than showing a bare number.
            String missingId = rootView.getResources().getResourceName(R.id.fragment_container_views);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout leftDrawer = ViewBindings.findChildViewById(rootView, R.id.left_drawer);
        TextView testerText = ViewBindings.findChildViewById(rootView, R.id.tester_text);
        ImageButton toolbarActivities = ViewBindings.findChildViewById(rootView, R.id.toolbar_activities);
        ImageButton toolbarCurevfit = ViewBindings.findChildViewById(rootView, R.id.toolbar_curevfit);
        ImageButton toolbarDownload = ViewBindings.findChildViewById(rootView, R.id.toolbar_download);
        ImageButton toolbarExport = ViewBindings.findChildViewById(rootView, R.id.toolbar_export);
        ImageButton toolbarOpen = ViewBindings.findChildViewById(rootView, R.id.toolbar_open);
        ImageButton toolbarRun = ViewBindings.findChildViewById(rootView, R.id.toolbar_run);
        ImageButton toolbarSave = ViewBindings.findChildViewById(rootView, R.id.toolbar_save);
        ImageButton toolbarSetup = ViewBindings.findChildViewById(rootView, R.id.toolbar_setup);
        ImageButton toolbarStatistics = ViewBindings.findChildViewById(rootView, R.id.toolbar_statistics);

        // rootView is passed twice, as the root and as drawerLayout, so both refer to the same
        // view. The other arguments must follow the constructor's parameter order, because
        // swapping two same-typed buttons would still compile but bind the wrong views.
        return new ActivityAppMainBinding(rootView, rootView, fragmentContainerToolbar,
                fragmentContainerViews, leftDrawer, testerText, toolbarActivities,
                toolbarCurevfit, toolbarDownload, toolbarExport, toolbarOpen, toolbarRun,
                toolbarSave, toolbarSetup, toolbarStatistics);
    }
}
