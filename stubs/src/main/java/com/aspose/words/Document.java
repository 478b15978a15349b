// Stand-in for Aspose.Words (not the real library): it cannot convert Word files.
package com.aspose.words;

import java.io.InputStream;
import java.io.OutputStream;

public class Document {
  public Document(InputStream stream) {
  }

  public void save(OutputStream stream, int saveFormat) {
    throw new UnsupportedOperationException("The Aspose.Words stand-in cannot convert documents");
  }
}
