/*
 * Binds a sensor setup row holding a button, an icon, a name label and a checkbox. inflate builds
 * the row from R.layout.row_setup_sensor and hands it to bind. bind finds the four children by id
 * and throws naming the first missing one. The root is kept only as rootView, with no second field
 * pointing at it.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class RowSetupSensorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button sensorCalib;

  @NonNull
  public final ImageView sensorIcon;

  @NonNull
  public final TextView sensorName;

  @NonNull
  public final CheckBox sensorSwitch;

  private RowSetupSensorBinding(@NonNull LinearLayout rootView, @NonNull Button sensorCalib,
      @NonNull ImageView sensorIcon, @NonNull TextView sensorName,
      @NonNull CheckBox sensorSwitch) {
    this.rootView = rootView;
    this.sensorCalib = sensorCalib;
    this.sensorIcon = sensorIcon;
    this.sensorName = sensorName;
    this.sensorSwitch = sensorSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, there are no layout params from a container and no attachment.
   */
  @NonNull
  public static RowSetupSensorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSetupSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. addView does so only on request, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.row_setup_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSetupSensorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Lookups run in the order calib, icon, name, switch. When a break occurs, id holds the one
    // checked last.
    missingId: {
      id = R.id.sensor_calib;
      Button sensorCalib = ViewBindings.findChildViewById(rootView, id);
      if (sensorCalib == null) {
        break missingId;
      }

      id = R.id.sensor_icon;
      ImageView sensorIcon = ViewBindings.findChildViewById(rootView, id);
      if (sensorIcon == null) {
        break missingId;
      }

      id = R.id.sensor_name;
      TextView sensorName = ViewBindings.findChildViewById(rootView, id);
      if (sensorName == null) {
        break missingId;
      }

      id = R.id.sensor_switch;
      CheckBox sensorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sensorSwitch == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout passes every lookup and
      // then fails with a ClassCastException.
      return new RowSetupSensorBinding((LinearLayout) rootView, sensorCalib, sensorIcon, sensorName,
          sensorSwitch);
    }
    // A row without sensor_switch fails after the other three lookups succeed, with
    // R.id.sensor_switch turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
