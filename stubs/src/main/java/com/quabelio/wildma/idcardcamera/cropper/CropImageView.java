// Stand-in for the vendored idcardcamera view (not the real one): a plain image view, no cropping.
package com.quabelio.wildma.idcardcamera.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
  public CropImageView(Context context) {
    super(context);
  }

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
