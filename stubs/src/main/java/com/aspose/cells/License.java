// Stand-in for Aspose.Cells (not the real library): no licence is valid here, so every one is refused.
package com.aspose.cells;

import java.io.InputStream;

public class License {
  public void setLicense(InputStream stream) {
    throw new IllegalStateException("The Aspose.Cells licence is not valid");
  }
}
