// Stand-in for the vendored idcardcamera view (not the real one): a plain view where the preview goes.
package com.quabelio.wildma.idcardcamera.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraPreview extends View {
  public CameraPreview(Context context) {
    super(context);
  }

  public CameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
