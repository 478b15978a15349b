/*
 * Binds R.layout.activity_add_my_sn: inflate builds the view tree, and bind collects the scan
 * input field, the toolbar and two text views into public final fields. The root LinearLayout is
 * exposed twice, through getRoot() and as rootLayout. Lookups run in field order, and the first id
 * not found stops the binding with a NullPointerException naming it.
 */
package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;

public final class ActivityAddMySnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etScan;

  /**
   * Same object as rootView, taken by casting the root rather than by a lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvScan;

  @NonNull
  public final TextView tvSure;

  private ActivityAddMySnBinding(@NonNull LinearLayout rootView, @NonNull EditText etScan,
      @NonNull LinearLayout rootLayout, @NonNull Toolbar toolbar, @NonNull TextView tvScan,
      @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.etScan = etScan;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.tvScan = tvScan;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddMySnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddMySnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. Attaching happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_add_my_sn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddMySnBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.et_scan;
      EditText etScan = ViewBindings.findChildViewById(rootView, id);
      if (etScan == null) {
        break missingId;
      }

      // Because this is a cast instead of a search, no id is checked for rootLayout. A root that
      // is not a LinearLayout throws ClassCastException here.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_scan;
      TextView tvScan = ViewBindings.findChildViewById(rootView, id);
      if (tvScan == null) {
        break missingId;
      }

      id = R.id.tv_sure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      return new ActivityAddMySnBinding((LinearLayout) rootView, etScan, rootLayout, toolbar,
          tvScan, tvSure);
    }
    // Reports the id of the first lookup that failed. For example, it names R.id.tv_scan when
    // et_scan and toolbar were found but tv_scan was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
