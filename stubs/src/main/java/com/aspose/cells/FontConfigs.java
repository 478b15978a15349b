// Stand-in for Aspose.Cells (not the real library): font settings for a converter that draws no text.
package com.aspose.cells;

public class FontConfigs {
  /** Nothing is drawn, so the folder is not read. */
  public static void setFontFolder(String folder, boolean recursive) {
  }
}
