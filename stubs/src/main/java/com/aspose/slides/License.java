// Stand-in for Aspose.Slides (not the real library): no licence is valid here, so every one is refused.
package com.aspose.slides;

import java.io.InputStream;

public class License {
  public void setLicense(InputStream stream) {
    throw new IllegalStateException("The Aspose.Slides licence is not valid");
  }
}
