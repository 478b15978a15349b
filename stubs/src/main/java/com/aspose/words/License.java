// Stand-in for Aspose.Words (not the real library): no licence is valid here, so every one is refused.
package com.aspose.words;

import java.io.InputStream;

public class License {
  public void setLicense(InputStream stream) {
    throw new IllegalStateException("The Aspose.Words licence is not valid");
  }
}
