/*
 * Binds row_curve_setup, a LinearLayout row holding a colour button, two toggle buttons, a text
 * view and a check box, all required. inflate builds the row, optionally adds it to parent and
 * passes it to bind. bind finds the five children by id in a fixed order and either returns every
 * view or throws naming the first missing one. Each inflate call creates a fresh row with its own
 * views and its own binding, so code that shows several rows holds one binding per row.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class RowCurveSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button curveColorButton;

  @NonNull
  public final ToggleButton curveDots;

  @NonNull
  public final ToggleButton curveLine;

  @NonNull
  public final TextView curveSensorName;

  @NonNull
  public final CheckBox curveShowHide;

  private RowCurveSetupBinding(@NonNull LinearLayout rootView,
      @NonNull Button curveColorButton, @NonNull ToggleButton curveDots,
      @NonNull ToggleButton curveLine, @NonNull TextView curveSensorName,
      @NonNull CheckBox curveShowHide) {
    this.rootView = rootView;
    this.curveColorButton = curveColorButton;
    this.curveDots = curveDots;
    this.curveLine = curveLine;
    this.curveSensorName = curveSensorName;
    this.curveShowHide = curveShowHide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCurveSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCurveSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters during inflation; the row is attached by addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_curve_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCurveSetupBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.curve_color_button;
      Button curveColorButton = ViewBindings.findChildViewById(rootView, id);
      if (curveColorButton == null) {
        break missingId;
      }

      id = R.id.curve_dots;
      // The view found under curve_dots is cast to ToggleButton, so a layout that gives this id a
      // plain Button throws ClassCastException rather than breaking out.
      ToggleButton curveDots = ViewBindings.findChildViewById(rootView, id);
      if (curveDots == null) {
        break missingId;
      }

      id = R.id.curve_line;
      ToggleButton curveLine = ViewBindings.findChildViewById(rootView, id);
      if (curveLine == null) {
        break missingId;
      }

      id = R.id.curve_sensor_name;
      TextView curveSensorName = ViewBindings.findChildViewById(rootView, id);
      if (curveSensorName == null) {
        break missingId;
      }

      id = R.id.curve_show_hide;
      CheckBox curveShowHide = ViewBindings.findChildViewById(rootView, id);
      if (curveShowHide == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; a row root other than a LinearLayout fails
      // this cast.
      return new RowCurveSetupBinding((LinearLayout) rootView, curveColorButton, curveDots,
          curveLine, curveSensorName, curveShowHide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
