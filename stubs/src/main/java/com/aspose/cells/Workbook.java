// Stand-in for Aspose.Cells (not the real library): it cannot convert Excel files.
package com.aspose.cells;

import java.io.InputStream;
import java.io.OutputStream;

public class Workbook {
  public Workbook(InputStream stream) {
  }

  public void save(OutputStream stream, int saveFormat) {
    throw new UnsupportedOperationException("The Aspose.Cells stand-in cannot convert workbooks");
  }
}
