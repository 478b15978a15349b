package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;
import com.quabelio.print.view.MyProgressBar;

/**
 * Binding for activity_select_ethernet_type. rootLayout is the LinearLayout root; the other
 * children are required.
 */
public final class ActivitySelectEthernetTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyProgressBar progressBar;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rbDhcp;

  @NonNull
  public final RadioButton rbStation;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNext;

  private ActivitySelectEthernetTypeBinding(@NonNull LinearLayout rootView,
      @NonNull MyProgressBar progressBar, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton rbDhcp, @NonNull RadioButton rbStation, @NonNull LinearLayout rootLayout,
      @NonNull Toolbar toolbar, @NonNull TextView tvNext) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.radioGroup = radioGroup;
    this.rbDhcp = rbDhcp;
    this.rbStation = rbStation;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.tvNext = tvNext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectEthernetTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectEthernetTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.activity_select_ethernet_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectEthernetTypeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and id keeps the last one tried, so the exception names the
    // first missing view.
    missingId: {
      id = R.id.progressBar;
      MyProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_dhcp;
      RadioButton rbDhcp = ViewBindings.findChildViewById(rootView, id);
      if (rbDhcp == null) {
        break missingId;
      }

      id = R.id.rb_station;
      RadioButton rbStation = ViewBindings.findChildViewById(rootView, id);
      if (rbStation == null) {
        break missingId;
      }

      // rootLayout is the root view itself, not a lookup, so it can never be missing.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivitySelectEthernetTypeBinding((LinearLayout) rootView, progressBar, radioGroup,
          rbDhcp, rbStation, rootLayout, toolbar, tvNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
