/*
 * Wraps fragment_line_graph, whose root FrameLayout is the only exposed view, so graphLayout and
 * getRoot return the same object; inflate builds the view tree and hands it to bind, which just
 * checks for null and casts.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvedex.globilab.R;

public final class FragmentLineGraphBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout graphLayout;

  private FragmentLineGraphBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout graphLayout) {
    this.rootView = rootView;
    this.graphLayout = graphLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLineGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLineGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent shape only the layout parameters; attaching
    // happens below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_line_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLineGraphBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root view that is not a FrameLayout fails this cast with ClassCastException.
    FrameLayout graphLayout = (FrameLayout) rootView;

    return new FragmentLineGraphBinding((FrameLayout) rootView, graphLayout);
  }
}
