/*
 * Binds one row of a statistics table with the text cells statSensor, statAverage, statMax,
 * statMin and statStdv. StatTableBinding also uses this binding for its title view by calling this
 * class's bind on it. inflate uses R.layout.row_stat_table and then bind, which throws naming the
 * first absent child.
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

public final class RowStatTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points to the root itself, filled by a cast in bind.
   */
  @NonNull
  public final LinearLayout expHorizontalLayout;

  @NonNull
  public final TextView statAverage;

  @NonNull
  public final TextView statMax;

  @NonNull
  public final TextView statMin;

  @NonNull
  public final TextView statSensor;

  @NonNull
  public final TextView statStdv;

  private RowStatTableBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout expHorizontalLayout, @NonNull TextView statAverage,
      @NonNull TextView statMax, @NonNull TextView statMin, @NonNull TextView statSensor,
      @NonNull TextView statStdv) {
    this.rootView = rootView;
    this.expHorizontalLayout = expHorizontalLayout;
    this.statAverage = statAverage;
    this.statMax = statMax;
    this.statMin = statMin;
    this.statSensor = statSensor;
    this.statStdv = statStdv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the row detached, with no layout params taken from a container.
   */
  @NonNull
  public static RowStatTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowStatTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only gives layout params to the inflater. addView attaches when asked, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.row_stat_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowStatTableBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      // Requires a LinearLayout root, which also applies to the title view bound from
      // StatTableBinding.
      LinearLayout expHorizontalLayout = (LinearLayout) rootView;

      // Checks run in the order average, max, min, sensor, stdv. The first null ends the block
      // with id set to that view's id.
      id = R.id.stat_average;
      TextView statAverage = ViewBindings.findChildViewById(rootView, id);
      if (statAverage == null) {
        break missingId;
      }

      id = R.id.stat_max;
      TextView statMax = ViewBindings.findChildViewById(rootView, id);
      if (statMax == null) {
        break missingId;
      }

      id = R.id.stat_min;
      TextView statMin = ViewBindings.findChildViewById(rootView, id);
      if (statMin == null) {
        break missingId;
      }

      id = R.id.stat_sensor;
      TextView statSensor = ViewBindings.findChildViewById(rootView, id);
      if (statSensor == null) {
        break missingId;
      }

      id = R.id.stat_stdv;
      TextView statStdv = ViewBindings.findChildViewById(rootView, id);
      if (statStdv == null) {
        break missingId;
      }

      return new RowStatTableBinding((LinearLayout) rootView, expHorizontalLayout, statAverage,
          statMax, statMin, statSensor, statStdv);
    }
    // When this bind runs on StatTableBinding's title and stat_min is absent there, the message
    // names stat_min, not title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
