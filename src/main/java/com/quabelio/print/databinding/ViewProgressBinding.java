/*
 * Wraps the view_progress layout, a LinearLayout root that is exposed both through getRoot and as
 * the public field llLoadingBg. Both inflate overloads end in bind, which rejects null and casts
 * the root.
 */
package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabelio.print.R;

public final class ViewProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llLoadingBg;

  private ViewProgressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llLoadingBg) {
    this.rootView = rootView;
    this.llLoadingBg = llLoadingBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and attaching happens below, so attachToParent
    // true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.view_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // llLoadingBg is the root itself rather than a child, so both fields hold the same
    // LinearLayout, and a root of any other type throws ClassCastException.
    LinearLayout llLoadingBg = (LinearLayout) rootView;

    return new ViewProgressBinding((LinearLayout) rootView, llLoadingBg);
  }
}
