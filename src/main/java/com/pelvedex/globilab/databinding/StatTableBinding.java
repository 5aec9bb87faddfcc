/*
 * Binds a statistics section: rate and samples labels, a ListView for rows, and a title row. bind
 * finds the three direct views, then binds the title view through RowStatTableBinding.bind. The
 * layout must therefore hold a full statistics row under the title id. A missing view at either
 * level ends in a NullPointerException naming that view's id.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

public final class StatTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statRate;

  @NonNull
  public final TextView statSamples;

  @NonNull
  public final ListView statTable;

  /**
   * Nested binding over the title view found inside this layout, not a separately inflated row.
   */
  @NonNull
  public final RowStatTableBinding title;

  private StatTableBinding(@NonNull LinearLayout rootView, @NonNull TextView statRate,
      @NonNull TextView statSamples, @NonNull ListView statTable, @NonNull RowStatTableBinding title) {
    this.rootView = rootView;
    this.statRate = statRate;
    this.statSamples = statSamples;
    this.statTable = statTable;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach. addView below does so when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.stat_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatTableBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.stat_rate;
      TextView statRate = ViewBindings.findChildViewById(rootView, id);
      if (statRate == null) {
        break missingId;
      }

      id = R.id.stat_samples;
      TextView statSamples = ViewBindings.findChildViewById(rootView, id);
      if (statSamples == null) {
        break missingId;
      }

      id = R.id.stat_table;
      ListView statTable = ViewBindings.findChildViewById(rootView, id);
      if (statTable == null) {
        break missingId;
      }

      id = R.id.title;
      // Typed as a plain View because its only use is as the root passed to
      // RowStatTableBinding.bind.
      View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // Throws from the nested bind if title is not a LinearLayout or lacks any of the five
      // statistics cells. Such an error names the inner cell, not title.
      RowStatTableBinding titleBinding = RowStatTableBinding.bind(title);

      return new StatTableBinding((LinearLayout) rootView, statRate, statSamples, statTable,
          titleBinding);
    }
    // Only the four direct lookups reach this line. For example, without stat_table, id is
    // R.id.stat_table when the message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
