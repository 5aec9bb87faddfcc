/*
 * Binds the fragment_meter_setup layout, a LinearLayout root holding a dismiss button, a
 * LinearLayout, seven meter buttons and a NumberPicker, all exposed as final fields. inflate
 * creates the view tree, optionally adds it to a parent, then hands it to bind. bind resolves
 * every child by id in a fixed order. Every child is required: the first one missing stops the
 * lookup, and the method throws instead of returning a partial binding. Anyone who edits the
 * layout must keep each id and view type used here, or bind fails at run time.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class FragmentMeterSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dismissMeters;

  @NonNull
  public final LinearLayout radioGroup1;

  @NonNull
  public final Button radioMeter180;

  @NonNull
  public final Button radioMeter360;

  @NonNull
  public final Button radioMeterBarH;

  @NonNull
  public final Button radioMeterBarV;

  @NonNull
  public final Button radioMeterBulbBlue;

  @NonNull
  public final Button radioMeterBulbRed;

  @NonNull
  public final Button radioMeterDigital;

  @NonNull
  public final NumberPicker sensorPicker;

  private FragmentMeterSetupBinding(@NonNull LinearLayout rootView,
      @NonNull Button dismissMeters, @NonNull LinearLayout radioGroup1,
      @NonNull Button radioMeter180, @NonNull Button radioMeter360, @NonNull Button radioMeterBarH,
      @NonNull Button radioMeterBarV, @NonNull Button radioMeterBulbBlue,
      @NonNull Button radioMeterBulbRed, @NonNull Button radioMeterDigital,
      @NonNull NumberPicker sensorPicker) {
    this.rootView = rootView;
    this.dismissMeters = dismissMeters;
    this.radioGroup1 = radioGroup1;
    this.radioMeter180 = radioMeter180;
    this.radioMeter360 = radioMeter360;
    this.radioMeterBarH = radioMeterBarH;
    this.radioMeterBarV = radioMeterBarV;
    this.radioMeterBulbBlue = radioMeterBulbBlue;
    this.radioMeterBulbRed = radioMeterBulbRed;
    this.radioMeterDigital = radioMeterDigital;
    this.sensorPicker = sensorPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeterSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeterSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view; the explicit addView below then attaches it, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_meter_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeterSetupBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // Each lookup first stores its resource id in id, so when a break leaves this block, id still
    // names the view that was not found; moving an assignment after its lookup would report the
    // wrong view.
    missingId: {
      id = R.id.dismiss_meters;
      // findChildViewById returns null when no view under rootView has this id. The result is then
      // cast to the declared type, so a view with the right id but another class throws
      // ClassCastException rather than breaking out.
      Button dismissMeters = ViewBindings.findChildViewById(rootView, id);
      if (dismissMeters == null) {
        break missingId;
      }

      id = R.id.radioGroup1;
      LinearLayout radioGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup1 == null) {
        break missingId;
      }

      id = R.id.radio_meter_180;
      Button radioMeter180 = ViewBindings.findChildViewById(rootView, id);
      if (radioMeter180 == null) {
        break missingId;
      }

      id = R.id.radio_meter_360;
      Button radioMeter360 = ViewBindings.findChildViewById(rootView, id);
      if (radioMeter360 == null) {
        break missingId;
      }

      id = R.id.radio_meter_bar_h;
      Button radioMeterBarH = ViewBindings.findChildViewById(rootView, id);
      if (radioMeterBarH == null) {
        break missingId;
      }

      id = R.id.radio_meter_bar_v;
      Button radioMeterBarV = ViewBindings.findChildViewById(rootView, id);
      if (radioMeterBarV == null) {
        break missingId;
      }

      id = R.id.radio_meter_bulb_blue;
      Button radioMeterBulbBlue = ViewBindings.findChildViewById(rootView, id);
      if (radioMeterBulbBlue == null) {
        break missingId;
      }

      id = R.id.radio_meter_bulb_red;
      Button radioMeterBulbRed = ViewBindings.findChildViewById(rootView, id);
      if (radioMeterBulbRed == null) {
        break missingId;
      }

      id = R.id.radio_meter_digital;
      Button radioMeterDigital = ViewBindings.findChildViewById(rootView, id);
      if (radioMeterDigital == null) {
        break missingId;
      }

      id = R.id.sensor_picker;
      NumberPicker sensorPicker = ViewBindings.findChildViewById(rootView, id);
      if (sensorPicker == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root is cast to LinearLayout, so a layout
      // whose root is another type fails here.
      return new FragmentMeterSetupBinding((LinearLayout) rootView, dismissMeters, radioGroup1,
          radioMeter180, radioMeter360, radioMeterBarH, radioMeterBarV, radioMeterBulbBlue,
          radioMeterBulbRed, radioMeterDigital, sensorPicker);
    }
    // Example: if radio_meter_360 is absent, the block breaks with id set to R.id.radio_meter_360,
    // and getResourceName turns that id into its full package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
