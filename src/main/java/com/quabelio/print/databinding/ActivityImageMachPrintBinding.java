/*
 * Turns an inflated activity_image_mach_print tree into a holder of typed references. inflate
 * builds the tree from the layout and passes its root to bind. bind finds each required child by
 * id and either constructs the holder or throws. Callers then read the public final fields. The
 * holder keeps no other state, so one instance stays tied to the one tree it was bound to.
 */
package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;
import com.quabelio.print.view.MyProgressBar;

/**
 * Binding for activity_image_mach_print, whose root must be a RelativeLayout. Every child is
 * required; page_count is a TextView here, as the screen sets its text directly.
 */
public final class ActivityImageMachPrintBinding implements ViewBinding {
  /**
   * This is the same object bind received, and getRoot returns it, so it is the view to show or
   * attach.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cb01;

  @NonNull
  public final EditText etPage;

  @NonNull
  public final ImageView ivEnd;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final ImageView ivStart;

  /**
   * Because the field is a TextView, an EditText under page_count would still bind, since EditText
   * extends TextView, but the field offers only TextView methods.
   */
  @NonNull
  public final TextView pageCount;

  /**
   * The lookup result is cast to this custom class, so a plain ProgressBar with the id progressBar
   * makes bind throw ClassCastException.
   */
  @NonNull
  public final MyProgressBar progressBar;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rb01;

  @NonNull
  public final RadioButton rb02;

  @NonNull
  public final RadioButton rb03;

  @NonNull
  public final RadioButton rbPage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvIssue;

  @NonNull
  public final TextView tvLocalPrint;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvPage;

  /**
   * Private, so instances come only from bind, which calls it only after every lookup has returned
   * non-null.
   */
  private ActivityImageMachPrintBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cb01,
      @NonNull EditText etPage, @NonNull ImageView ivEnd, @NonNull ImageView ivImg,
      @NonNull ImageView ivStart, @NonNull TextView pageCount, @NonNull MyProgressBar progressBar,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rb01, @NonNull RadioButton rb02,
      @NonNull RadioButton rb03, @NonNull RadioButton rbPage, @NonNull Toolbar toolbar,
      @NonNull TextView tvIssue, @NonNull TextView tvLocalPrint, @NonNull TextView tvNext,
      @NonNull TextView tvPage) {
    this.rootView = rootView;
    this.cb01 = cb01;
    this.etPage = etPage;
    this.ivEnd = ivEnd;
    this.ivImg = ivImg;
    this.ivStart = ivStart;
    this.pageCount = pageCount;
    this.progressBar = progressBar;
    this.radioGroup = radioGroup;
    this.rb01 = rb01;
    this.rb02 = rb02;
    this.rb03 = rb03;
    this.rbPage = rbPage;
    this.toolbar = toolbar;
    this.tvIssue = tvIssue;
    this.tvLocalPrint = tvLocalPrint;
    this.tvNext = tvNext;
    this.tvPage = tvPage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageMachPrintBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, so the root's
    // layout_width and layout_height are dropped until a container gives it params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageMachPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.activity_image_mach_print, parent, false);
    if (attachToParent) {
      // Passing parent to inflate above lets it parse the root's layout_ attributes into params,
      // and addView then keeps those params instead of making default ones.
      parent.addView(root);
    }
    // Binding runs after addView, so if a view is missing, the exception leaves with the root
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityImageMachPrintBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and id keeps the last one tried, so the exception names the
    // first missing view.
    missingId: {
      id = R.id.cb_01;
      // findChildViewById searches the root's children and their descendants, never the root
      // itself. It returns null when the root is not a ViewGroup, so such a root fails here at
      // cb_01 with the NullPointerException below rather than at the final cast.
      CheckBox cb01 = ViewBindings.findChildViewById(rootView, id);
      if (cb01 == null) {
        break missingId;
      }

      id = R.id.et_page;
      EditText etPage = ViewBindings.findChildViewById(rootView, id);
      if (etPage == null) {
        break missingId;
      }

      id = R.id.iv_end;
      ImageView ivEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivEnd == null) {
        break missingId;
      }

      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = R.id.iv_start;
      ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.page_count;
      TextView pageCount = ViewBindings.findChildViewById(rootView, id);
      if (pageCount == null) {
        break missingId;
      }

      id = R.id.progressBar;
      MyProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      // If two children share an id, the first match in child order is bound and later ones are
      // ignored.
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_01;
      RadioButton rb01 = ViewBindings.findChildViewById(rootView, id);
      if (rb01 == null) {
        break missingId;
      }

      id = R.id.rb_02;
      RadioButton rb02 = ViewBindings.findChildViewById(rootView, id);
      if (rb02 == null) {
        break missingId;
      }

      id = R.id.rb_03;
      RadioButton rb03 = ViewBindings.findChildViewById(rootView, id);
      if (rb03 == null) {
        break missingId;
      }

      id = R.id.rb_page;
      RadioButton rbPage = ViewBindings.findChildViewById(rootView, id);
      if (rbPage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_issue;
      TextView tvIssue = ViewBindings.findChildViewById(rootView, id);
      if (tvIssue == null) {
        break missingId;
      }

      id = R.id.tv_local_print;
      TextView tvLocalPrint = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalPrint == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_page;
      // This is the last of the seventeen lookups. Getting past it means every child field has a
      // view.
      TextView tvPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new ActivityImageMachPrintBinding((RelativeLayout) rootView, cb01, etPage, ivEnd,
          ivImg, ivStart, pageCount, progressBar, radioGroup, rb01, rb02, rb03, rbPage, toolbar,
          tvIssue, tvLocalPrint, tvNext, tvPage);
    }
    // Reached only through a break. getResourceName gives the full package:type/entry form, ending
    // in :id/tv_page when tv_page is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it propagates out of both inflate overloads unless a caller
    // catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
