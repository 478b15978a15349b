// Stand-in for Aspose.Words (not the real library): font settings for a converter that draws no text.
package com.aspose.words;

public class FontSettings {
  private static final FontSettings DEFAULT = new FontSettings();

  public static FontSettings getDefaultInstance() {
    return DEFAULT;
  }

  /** Nothing is drawn, so the folder is not read. */
  public void setFontsFolder(String folder, boolean recursive) {
  }
}
