package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;
import com.quabelio.print.view.MyProgressBar;

/**
 * Binding for activity_net_config. rootLayout is the LinearLayout root; the other children are
 * required.
 */
public final class ActivityNetConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btChange;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final MyProgressBar progressBar;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvWifiName;

  private ActivityNetConfigBinding(@NonNull LinearLayout rootView, @NonNull Button btChange,
      @NonNull EditText etPassword, @NonNull MyProgressBar progressBar,
      @NonNull LinearLayout rootLayout, @NonNull Toolbar toolbar, @NonNull TextView tvNext,
      @NonNull TextView tvWifiName) {
    this.rootView = rootView;
    this.btChange = btChange;
    this.etPassword = etPassword;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.tvNext = tvNext;
    this.tvWifiName = tvWifiName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.activity_net_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and id keeps the last one tried, so the exception names the
    // first missing view.
    missingId: {
      id = R.id.bt_change;
      Button btChange = ViewBindings.findChildViewById(rootView, id);
      if (btChange == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.progressBar;
      MyProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = R.id.tv_wifiName;
      TextView tvWifiName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityNetConfigBinding((LinearLayout) rootView, btChange, etPassword,
          progressBar, rootLayout, toolbar, tvNext, tvWifiName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
