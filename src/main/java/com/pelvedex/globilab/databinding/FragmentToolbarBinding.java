/*
 * Binds fragment_toolbar, a LinearLayout root with nine image buttons found by id. Seven of them
 * are required, and bind throws when one is absent. The export and statistics buttons may be
 * missing, and then their fields stay null. inflate creates the tree, optionally attaches it to
 * parent, then calls bind. Code that uses the binding must null-check those two fields before
 * touching them, while the other seven are always set.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class FragmentToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton toolbarActivities;

  @NonNull
  public final ImageButton toolbarCurevfit;

  @NonNull
  public final ImageButton toolbarDownload;

  @Nullable
  public final ImageButton toolbarExport;

  @NonNull
  public final ImageButton toolbarOpen;

  @NonNull
  public final ImageButton toolbarRun;

  @NonNull
  public final ImageButton toolbarSave;

  @NonNull
  public final ImageButton toolbarSetup;

  @Nullable
  public final ImageButton toolbarStatistics;

  private FragmentToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton toolbarActivities, @NonNull ImageButton toolbarCurevfit,
      @NonNull ImageButton toolbarDownload, @Nullable ImageButton toolbarExport,
      @NonNull ImageButton toolbarOpen, @NonNull ImageButton toolbarRun,
      @NonNull ImageButton toolbarSave, @NonNull ImageButton toolbarSetup,
      @Nullable ImageButton toolbarStatistics) {
    this.rootView = rootView;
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

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters at inflation; addView below attaches the view, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolbarBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message;
    // the export and statistics buttons are optional.
    int id;
    // Example: with toolbar_download missing, id was set to R.id.toolbar_download just before its
    // lookup, so the message names that view.
    missingId: {
      id = R.id.toolbar_activities;
      ImageButton toolbarActivities = ViewBindings.findChildViewById(rootView, id);
      if (toolbarActivities == null) {
        break missingId;
      }

      id = R.id.toolbar_curevfit;
      ImageButton toolbarCurevfit = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCurevfit == null) {
        break missingId;
      }

      id = R.id.toolbar_download;
      ImageButton toolbarDownload = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDownload == null) {
        break missingId;
      }

      // This lookup passes its id directly and leaves id untouched; since no break follows it, id
      // is read only after a failed required lookup, and each of those sets id first.
      ImageButton toolbarExport = ViewBindings.findChildViewById(rootView, R.id.toolbar_export);

      id = R.id.toolbar_open;
      ImageButton toolbarOpen = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOpen == null) {
        break missingId;
      }

      id = R.id.toolbar_run;
      ImageButton toolbarRun = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRun == null) {
        break missingId;
      }

      id = R.id.toolbar_save;
      ImageButton toolbarSave = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSave == null) {
        break missingId;
      }

      id = R.id.toolbar_setup;
      ImageButton toolbarSetup = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetup == null) {
        break missingId;
      }

      // Like the export lookup, a null result is kept and never breaks out, so a layout without
      // this view still binds.
      ImageButton toolbarStatistics = ViewBindings.findChildViewById(rootView,
          R.id.toolbar_statistics);

      // The root must be a LinearLayout; any other root type makes this cast throw.
      return new FragmentToolbarBinding((LinearLayout) rootView, toolbarActivities, toolbarCurevfit,
          toolbarDownload, toolbarExport, toolbarOpen, toolbarRun, toolbarSave, toolbarSetup,
          toolbarStatistics);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
