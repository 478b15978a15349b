/*
 * Binds the view_empty layout, a LinearLayout root holding a TextView with id view_tv_content that
 * is kept in a public field. The inflate overloads build the tree and pass it to bind, which looks
 * up the child once so callers can read viewTvContent directly.
 */
package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;

public final class ViewEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView viewTvContent;

  private ViewEmptyBinding(@NonNull LinearLayout rootView, @NonNull TextView viewTvContent) {
    this.rootView = rootView;
    this.viewTvContent = viewTvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and attaching happens below, so attachToParent
    // true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.view_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing view_tv_content breaks out of this labeled block to the code below, which turns
    // the id into its resource name for the exception message.
    missingId: {
      id = R.id.view_tv_content;
      TextView viewTvContent = ViewBindings.findChildViewById(rootView, id);
      if (viewTvContent == null) {
        break missingId;
      }

      // This is reached only once the TextView is found, and a root that is not a LinearLayout
      // throws ClassCastException.
      return new ViewEmptyBinding((LinearLayout) rootView, viewTvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
