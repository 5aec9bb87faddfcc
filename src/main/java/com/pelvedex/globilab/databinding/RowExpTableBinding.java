/*
 * Binds a table row with six icons and three text views to typed fields. Both inflate methods
 * build the row from R.layout.row_exp_table and pass it to bind. bind finds each child by id and
 * either builds the binding or throws a NullPointerException naming the first absent child. All
 * references are final and set at construction, so a binding stays tied to one inflated row.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * Immutable holder of view references for one row. Instances come only from bind, because the
 * constructor is private.
 */
public final class RowExpTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind fills this field by casting the root rather than by
   * looking up a child.
   */
  @NonNull
  public final LinearLayout expHorizontalLayout;

  @NonNull
  public final ImageView expIcon1;

  @NonNull
  public final ImageView expIcon2;

  @NonNull
  public final ImageView expIcon3;

  @NonNull
  public final ImageView expIcon4;

  @NonNull
  public final ImageView expIcon5;

  @NonNull
  public final ImageView expIcon6;

  @NonNull
  public final TextView expRate;

  @NonNull
  public final TextView expSamples;

  @NonNull
  public final TextView expTime;

  private RowExpTableBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout expHorizontalLayout, @NonNull ImageView expIcon1,
      @NonNull ImageView expIcon2, @NonNull ImageView expIcon3, @NonNull ImageView expIcon4,
      @NonNull ImageView expIcon5, @NonNull ImageView expIcon6, @NonNull TextView expRate,
      @NonNull TextView expSamples, @NonNull TextView expTime) {
    this.rootView = rootView;
    this.expHorizontalLayout = expHorizontalLayout;
    this.expIcon1 = expIcon1;
    this.expIcon2 = expIcon2;
    this.expIcon3 = expIcon3;
    this.expIcon4 = expIcon4;
    this.expIcon5 = expIcon5;
    this.expIcon6 = expIcon6;
    this.expRate = expRate;
    this.expSamples = expSamples;
    this.expTime = expTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and stays detached.
   */
  @NonNull
  public static RowExpTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowExpTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the inflater can build layout params from it, but the inflater
    // never attaches. addView attaches only on request, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_exp_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExpTableBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // A failed lookup jumps straight to the error path with id still holding the id that failed.
    // Reaching the return means every child was found.
    missingId: {
      // Requires the layout's top view to be a LinearLayout, otherwise a ClassCastException is
      // thrown here.
      LinearLayout expHorizontalLayout = (LinearLayout) rootView;

      id = R.id.exp_icon1;
      ImageView expIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (expIcon1 == null) {
        break missingId;
      }

      id = R.id.exp_icon2;
      ImageView expIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (expIcon2 == null) {
        break missingId;
      }

      id = R.id.exp_icon3;
      ImageView expIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (expIcon3 == null) {
        break missingId;
      }

      id = R.id.exp_icon4;
      ImageView expIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (expIcon4 == null) {
        break missingId;
      }

      id = R.id.exp_icon5;
      ImageView expIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (expIcon5 == null) {
        break missingId;
      }

      id = R.id.exp_icon6;
      ImageView expIcon6 = ViewBindings.findChildViewById(rootView, id);
      if (expIcon6 == null) {
        break missingId;
      }

      id = R.id.exp_rate;
      TextView expRate = ViewBindings.findChildViewById(rootView, id);
      if (expRate == null) {
        break missingId;
      }

      id = R.id.exp_samples;
      TextView expSamples = ViewBindings.findChildViewById(rootView, id);
      if (expSamples == null) {
        break missingId;
      }

      id = R.id.exp_time;
      TextView expTime = ViewBindings.findChildViewById(rootView, id);
      if (expTime == null) {
        break missingId;
      }

      return new RowExpTableBinding((LinearLayout) rootView, expHorizontalLayout, expIcon1,
          expIcon2, expIcon3, expIcon4, expIcon5, expIcon6, expRate, expSamples, expTime);
    }
    // Example: if exp_icon1 and exp_icon2 are found but exp_icon3 is not, id is R.id.exp_icon3 and
    // the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
