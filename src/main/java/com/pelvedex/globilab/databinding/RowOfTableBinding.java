/*
 * Binds one data row of a table: an index column, six value columns and a time column, all
 * TextViews on a LinearLayout root. inflate builds the row from R.layout.row_of_table, attaches it
 * if asked, and passes it to bind, which finds all eight children by id. If any child is absent,
 * bind throws before a binding exists, so a returned instance has every field set.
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

public final class RowOfTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root itself, so changes made through it apply to the whole row, not to an inner
   * layout.
   */
  @NonNull
  public final LinearLayout expHorizontalLayout;

  @NonNull
  public final TextView tableIndex;

  @NonNull
  public final TextView tableS1;

  @NonNull
  public final TextView tableS2;

  @NonNull
  public final TextView tableS3;

  @NonNull
  public final TextView tableS4;

  @NonNull
  public final TextView tableS5;

  @NonNull
  public final TextView tableS6;

  @NonNull
  public final TextView tableTime;

  private RowOfTableBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout expHorizontalLayout, @NonNull TextView tableIndex,
      @NonNull TextView tableS1, @NonNull TextView tableS2, @NonNull TextView tableS3,
      @NonNull TextView tableS4, @NonNull TextView tableS5, @NonNull TextView tableS6,
      @NonNull TextView tableTime) {
    this.rootView = rootView;
    this.expHorizontalLayout = expHorizontalLayout;
    this.tableIndex = tableIndex;
    this.tableS1 = tableS1;
    this.tableS2 = tableS2;
    this.tableS3 = tableS3;
    this.tableS4 = tableS4;
    this.tableS5 = tableS5;
    this.tableS6 = tableS6;
    this.tableTime = tableTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the row stays detached and the caller must add getRoot() to a
   * container.
   */
  @NonNull
  public static RowOfTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowOfTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only supplies layout params. addView below
    // attaches on request, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.row_of_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowOfTableBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      // Requires the layout's top view to be a LinearLayout, otherwise bind fails with a
      // ClassCastException before any lookup.
      LinearLayout expHorizontalLayout = (LinearLayout) rootView;

      id = R.id.table_index;
      TextView tableIndex = ViewBindings.findChildViewById(rootView, id);
      if (tableIndex == null) {
        break missingId;
      }

      id = R.id.table_s1;
      TextView tableS1 = ViewBindings.findChildViewById(rootView, id);
      if (tableS1 == null) {
        break missingId;
      }

      id = R.id.table_s2;
      TextView tableS2 = ViewBindings.findChildViewById(rootView, id);
      if (tableS2 == null) {
        break missingId;
      }

      id = R.id.table_s3;
      TextView tableS3 = ViewBindings.findChildViewById(rootView, id);
      if (tableS3 == null) {
        break missingId;
      }

      id = R.id.table_s4;
      TextView tableS4 = ViewBindings.findChildViewById(rootView, id);
      if (tableS4 == null) {
        break missingId;
      }

      id = R.id.table_s5;
      TextView tableS5 = ViewBindings.findChildViewById(rootView, id);
      if (tableS5 == null) {
        break missingId;
      }

      id = R.id.table_s6;
      TextView tableS6 = ViewBindings.findChildViewById(rootView, id);
      if (tableS6 == null) {
        break missingId;
      }

      id = R.id.table_time;
      TextView tableTime = ViewBindings.findChildViewById(rootView, id);
      if (tableTime == null) {
        break missingId;
      }

      // Reaching this line means all eight lookups succeeded. The root is cast again for the
      // rootView field.
      return new RowOfTableBinding((LinearLayout) rootView, expHorizontalLayout, tableIndex,
          tableS1, tableS2, tableS3, tableS4, tableS5, tableS6, tableTime);
    }
    // If table_s4 is absent, tableIndex and the three earlier value cells have already been found.
    // id is R.id.table_s4, and its full resource name is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
