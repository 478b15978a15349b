// Stand-in for Aspose.Slides (not the real library): it cannot convert PowerPoint files.
package com.aspose.slides;

import java.io.InputStream;
import java.io.OutputStream;

public class Presentation {
  public Presentation(InputStream stream) {
  }

  public void save(OutputStream stream, int saveFormat) {
    throw new UnsupportedOperationException("The Aspose.Slides stand-in cannot convert presentations");
  }
}
