/*
 * Binds fragment_table, a LinearLayout root with a footer view, a ListView and a title row. bind
 * looks up the three children by id in that order and throws on the first one missing. The title
 * row is wrapped by RowOfTableBinding.bind, so callers reach its contents through title1 rather
 * than through a raw view. inflate creates the tree, optionally attaches it and calls bind.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class FragmentTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View tableFooter;

  @NonNull
  public final ListView tableList;

  /**
   * Holds a nested binding rather than a View; it is built from the view found under R.id.title1.
   */
  @NonNull
  public final RowOfTableBinding title1;

  private FragmentTableBinding(@NonNull LinearLayout rootView, @NonNull View tableFooter,
      @NonNull ListView tableList, @NonNull RowOfTableBinding title1) {
    this.rootView = rootView;
    this.tableFooter = tableFooter;
    this.tableList = tableList;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTableBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.table_footer;
      View tableFooter = ViewBindings.findChildViewById(rootView, id);
      if (tableFooter == null) {
        break missingId;
      }

      id = R.id.table_list;
      ListView tableList = ViewBindings.findChildViewById(rootView, id);
      if (tableList == null) {
        break missingId;
      }

      id = R.id.title1;
      View title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }
      // Runs only after the null check above, so RowOfTableBinding.bind always receives a non-null
      // view; an exception thrown inside it is not reported through the missing-id path below.
      RowOfTableBinding binding_title1 = RowOfTableBinding.bind(title1);

      return new FragmentTableBinding((LinearLayout) rootView, tableFooter, tableList,
          binding_title1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
