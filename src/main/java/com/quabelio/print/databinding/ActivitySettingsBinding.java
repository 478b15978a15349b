/*
 * Inflates or wraps the settings layout and keeps its four row containers and its toolbar as
 * fields for the screen. Both inflate forms end in bind, which either returns a filled binding or
 * throws a NullPointerException naming the first id it could not find. The layout's root must be a
 * LinearLayout, because bind casts it to one.
 */
package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;

/**
 * Binding for activity_settings: a LinearLayout root with the toolbar and four required rows.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llLanguage;

  @NonNull
  public final LinearLayout llPrintUpdate;

  @NonNull
  public final LinearLayout llUpdate;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llAbout,
      @NonNull LinearLayout llLanguage, @NonNull LinearLayout llPrintUpdate,
      @NonNull LinearLayout llUpdate, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.llAbout = llAbout;
    this.llLanguage = llLanguage;
    this.llPrintUpdate = llPrintUpdate;
    this.llUpdate = llUpdate;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written on the XML root are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added afterwards, so root is the layout's own
    // root, which bind needs. With attachToParent true, parent must not be null, or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and id keeps the last one tried, so the exception names the
    // first missing view.
    missingId: {
      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_language;
      LinearLayout llLanguage = ViewBindings.findChildViewById(rootView, id);
      if (llLanguage == null) {
        break missingId;
      }

      id = R.id.ll_print_update;
      LinearLayout llPrintUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llPrintUpdate == null) {
        break missingId;
      }

      id = R.id.ll_update;
      LinearLayout llUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llUpdate == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast works only when the layout's root is a LinearLayout; any other root gives a
      // ClassCastException instead of the missing-view exception.
      return new ActivitySettingsBinding((LinearLayout) rootView, llAbout, llLanguage,
          llPrintUpdate, llUpdate, toolbar);
    }
    // getResourceName turns the failing id into its full "package:id/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
