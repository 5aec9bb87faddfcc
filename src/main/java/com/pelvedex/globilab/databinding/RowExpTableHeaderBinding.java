/*
 * Binds the header row of a table, with four text columns, to typed fields. Inflation uses
 * R.layout.row_exp_table_header and then bind. bind either returns a complete binding or throws a
 * NullPointerException naming the first absent child.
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

public final class RowExpTableHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind fills it by casting the root instead of looking up a
   * child.
   */
  @NonNull
  public final LinearLayout expHorizontalLayout;

  @NonNull
  public final TextView expRate;

  @NonNull
  public final TextView expSamples;

  @NonNull
  public final TextView expSensors;

  @NonNull
  public final TextView expTime;

  private RowExpTableHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout expHorizontalLayout, @NonNull TextView expRate,
      @NonNull TextView expSamples, @NonNull TextView expSensors, @NonNull TextView expTime) {
    this.rootView = rootView;
    this.expHorizontalLayout = expHorizontalLayout;
    this.expRate = expRate;
    this.expSamples = expSamples;
    this.expSensors = expSensors;
    this.expTime = expTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root is left detached and gets no layout params from a container.
   */
  @NonNull
  public static RowExpTableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowExpTableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout params can come from it. Attaching happens only through
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_exp_table_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExpTableHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Lookups run in the order rate, samples, sensors, time. A break leaves id set to the first
    // one that returned null.
    missingId: {
      LinearLayout expHorizontalLayout = (LinearLayout) rootView;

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

      id = R.id.exp_sensors;
      TextView expSensors = ViewBindings.findChildViewById(rootView, id);
      if (expSensors == null) {
        break missingId;
      }

      id = R.id.exp_time;
      TextView expTime = ViewBindings.findChildViewById(rootView, id);
      if (expTime == null) {
        break missingId;
      }

      return new RowExpTableHeaderBinding((LinearLayout) rootView, expHorizontalLayout, expRate,
          expSamples, expSensors, expTime);
    }
    // If a layout lacks exp_sensors, rate and samples pass, id holds R.id.exp_sensors, and its
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
