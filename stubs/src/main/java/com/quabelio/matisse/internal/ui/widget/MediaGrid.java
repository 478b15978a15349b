// Stand-in for the vendored Matisse view (not the real one): a plain frame layout for a grid cell.
package com.quabelio.matisse.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaGrid extends FrameLayout {
  public MediaGrid(Context context) {
    super(context);
  }

  public MediaGrid(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
