/*
 * Wraps the fragment_curve_setup layout, whose root is itself the list, so the one view field and
 * getRoot return the same ListView object; callers either inflate the layout here or pass an
 * already inflated view to bind, which does no id lookup and only checks for null and casts.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvedex.globilab.R;

public final class FragmentCurveSetupBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  /**
   * Same object as rootView, because bind passes one cast view for both arguments.
   */
  @NonNull
  public final ListView curveSetupList;

  private FragmentCurveSetupBinding(@NonNull ListView rootView,
      @NonNull ListView curveSetupList) {
    this.rootView = rootView;
    this.curveSetupList = curveSetupList;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCurveSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCurveSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_curve_setup, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it;
    // inflation itself never attaches, and parent only supplies layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCurveSetupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the root is not a ListView, this cast throws ClassCastException.
    ListView curveSetupList = (ListView) rootView;

    return new FragmentCurveSetupBinding((ListView) rootView, curveSetupList);
  }
}
