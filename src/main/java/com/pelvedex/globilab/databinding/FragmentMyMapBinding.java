/*
 * Binds fragment_my_map, a RelativeLayout root with two required children, an ImageView and a
 * plain View, both looked up by id. inflate creates the tree and defers to bind, which checks
 * colorMap before imageView123 and throws on the first one that is missing.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class FragmentMyMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView colorMap;

  /**
   * Typed as a plain View, so callers get only View methods on it unless they cast it themselves.
   */
  @NonNull
  public final View imageView123;

  private FragmentMyMapBinding(@NonNull RelativeLayout rootView, @NonNull ImageView colorMap,
      @NonNull View imageView123) {
    this.rootView = rootView;
    this.colorMap = colorMap;
    this.imageView123 = imageView123;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyMapBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // Because id is assigned before each lookup, a layout that has colorMap but lacks imageView123
    // reports R.id.imageView123, and a layout missing both reports only colorMap.
    missingId: {
      id = R.id.colorMap;
      ImageView colorMap = ViewBindings.findChildViewById(rootView, id);
      if (colorMap == null) {
        break missingId;
      }

      id = R.id.imageView123;
      View imageView123 = ViewBindings.findChildViewById(rootView, id);
      if (imageView123 == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type fails this cast.
      return new FragmentMyMapBinding((RelativeLayout) rootView, colorMap, imageView123);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
