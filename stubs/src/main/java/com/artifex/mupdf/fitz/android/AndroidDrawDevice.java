// Stand-in for MuPDF's com.artifex.mupdf.fitz.android (not the real library): renders with PDFBox.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import com.artifex.mupdf.fitz.Page;
import java.awt.image.BufferedImage;

public final class AndroidDrawDevice {
  private AndroidDrawDevice() {
  }

  /** Renders the page at dpi dots per inch (72 points make an inch) onto a white bitmap. */
  public static Bitmap drawPage(Page page, float dpi) {
    BufferedImage image = page.render(dpi / 72f);
    int w = image.getWidth();
    int h = image.getHeight();
    int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    return bitmap;
  }
}
