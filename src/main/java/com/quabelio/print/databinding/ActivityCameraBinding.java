/*
 * Binds R.layout.activity_camera, a RelativeLayout holding a camera preview, a crop view, the
 * capture and result controls, and the views that frame the crop area. inflate builds the tree and
 * hands it to bind, which fetches fifteen children by id in a fixed order and stores them in final
 * fields. The preview and crop view types come from the com.quabelio.wildma.idcardcamera packages,
 * so the layout must declare those classes or subclasses of them, or the typed lookups throw
 * ClassCastException. If any id is absent, bind throws a NullPointerException naming the first
 * missing one, and it never returns a partly bound object.
 */
package com.quabelio.print.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabelio.print.R;
import com.quabelio.wildma.idcardcamera.camera.CameraPreview;
import com.quabelio.wildma.idcardcamera.cropper.CropImageView;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CameraPreview cameraPreview;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final FrameLayout flCameraOption;

  @NonNull
  public final ImageView ivCameraClose;

  @NonNull
  public final ImageView ivCameraCrop;

  @NonNull
  public final ImageView ivCameraFlash;

  @NonNull
  public final ImageView ivCameraResultCancel;

  @NonNull
  public final ImageView ivCameraResultOk;

  @NonNull
  public final ImageView ivCameraTake;

  @NonNull
  public final LinearLayout llCameraCropContainer;

  @NonNull
  public final LinearLayout llCameraOption;

  @NonNull
  public final LinearLayout llCameraResult;

  /**
   * Declared as a TextView while its left and top counterparts are plain Views, so only this one
   * offers text methods.
   */
  @NonNull
  public final TextView viewCameraCropBottom;

  /**
   * A plain View, so only View methods such as visibility and sizing are available without a cast.
   */
  @NonNull
  public final View viewCameraCropLeft;

  @NonNull
  public final View viewCameraCropTop;

  private ActivityCameraBinding(@NonNull RelativeLayout rootView,
      @NonNull CameraPreview cameraPreview, @NonNull CropImageView cropImageView,
      @NonNull FrameLayout flCameraOption, @NonNull ImageView ivCameraClose,
      @NonNull ImageView ivCameraCrop, @NonNull ImageView ivCameraFlash,
      @NonNull ImageView ivCameraResultCancel, @NonNull ImageView ivCameraResultOk,
      @NonNull ImageView ivCameraTake, @NonNull LinearLayout llCameraCropContainer,
      @NonNull LinearLayout llCameraOption, @NonNull LinearLayout llCameraResult,
      @NonNull TextView viewCameraCropBottom, @NonNull View viewCameraCropLeft,
      @NonNull View viewCameraCropTop) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.cropImageView = cropImageView;
    this.flCameraOption = flCameraOption;
    this.ivCameraClose = ivCameraClose;
    this.ivCameraCrop = ivCameraCrop;
    this.ivCameraFlash = ivCameraFlash;
    this.ivCameraResultCancel = ivCameraResultCancel;
    this.ivCameraResultOk = ivCameraResultOk;
    this.ivCameraTake = ivCameraTake;
    this.llCameraCropContainer = llCameraCropContainer;
    this.llCameraOption = llCameraOption;
    this.llCameraResult = llCameraResult;
    this.viewCameraCropBottom = viewCameraCropBottom;
    this.viewCameraCropLeft = viewCameraCropLeft;
    this.viewCameraCropTop = viewCameraCropTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. Attaching afterwards with attachToParent true needs a non-null
    // parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each step stores the id before the lookup so that, after a break, id tells which view was
      // missing.
      id = R.id.camera_preview;
      CameraPreview cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // The crop view is the second required child. If the preview is found but the crop view is
      // not, the error names crop_image_view.
      id = R.id.crop_image_view;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      // The control and container lookups that follow are checked in field order, so the id
      // reported depends on this order, not on where the views sit in the layout.
      id = R.id.fl_camera_option;
      FrameLayout flCameraOption = ViewBindings.findChildViewById(rootView, id);
      if (flCameraOption == null) {
        break missingId;
      }

      id = R.id.iv_camera_close;
      ImageView ivCameraClose = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraClose == null) {
        break missingId;
      }

      id = R.id.iv_camera_crop;
      ImageView ivCameraCrop = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraCrop == null) {
        break missingId;
      }

      id = R.id.iv_camera_flash;
      ImageView ivCameraFlash = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraFlash == null) {
        break missingId;
      }

      id = R.id.iv_camera_result_cancel;
      ImageView ivCameraResultCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraResultCancel == null) {
        break missingId;
      }

      id = R.id.iv_camera_result_ok;
      ImageView ivCameraResultOk = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraResultOk == null) {
        break missingId;
      }

      id = R.id.iv_camera_take;
      ImageView ivCameraTake = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraTake == null) {
        break missingId;
      }

      id = R.id.ll_camera_crop_container;
      LinearLayout llCameraCropContainer = ViewBindings.findChildViewById(rootView, id);
      if (llCameraCropContainer == null) {
        break missingId;
      }

      id = R.id.ll_camera_option;
      LinearLayout llCameraOption = ViewBindings.findChildViewById(rootView, id);
      if (llCameraOption == null) {
        break missingId;
      }

      id = R.id.ll_camera_result;
      LinearLayout llCameraResult = ViewBindings.findChildViewById(rootView, id);
      if (llCameraResult == null) {
        break missingId;
      }

      // A view with this id that is not a TextView would throw ClassCastException at this
      // assignment, rather than the missing-view error.
      id = R.id.view_camera_crop_bottom;
      TextView viewCameraCropBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewCameraCropBottom == null) {
        break missingId;
      }

      id = R.id.view_camera_crop_left;
      View viewCameraCropLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewCameraCropLeft == null) {
        break missingId;
      }

      id = R.id.view_camera_crop_top;
      View viewCameraCropTop = ViewBindings.findChildViewById(rootView, id);
      if (viewCameraCropTop == null) {
        break missingId;
      }

      // All fifteen lookups succeeded. The root is cast to RelativeLayout, which throws
      // ClassCastException if the layout root is another type.
      return new ActivityCameraBinding((RelativeLayout) rootView, cameraPreview, cropImageView,
          flCameraOption, ivCameraClose, ivCameraCrop, ivCameraFlash, ivCameraResultCancel,
          ivCameraResultOk, ivCameraTake, llCameraCropContainer, llCameraOption, llCameraResult,
          viewCameraCropBottom, viewCameraCropLeft, viewCameraCropTop);
    }
    // getResourceName gives the package-qualified name. For example, it gives
    // com.quabelio.print:id/iv_camera_take when the take button is the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
