// Stand-in for MuPDF's com.artifex.mupdf.fitz (not the real library): opens a PDF with PDFBox.
package com.artifex.mupdf.fitz;

import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDDocument;

public class Document {
  static {
    // PDFBox renders with java.awt, which must not look for a display.
    System.setProperty("java.awt.headless", "true");
  }

  private final PDDocument pdf;

  private Document(PDDocument pdf) {
    this.pdf = pdf;
  }

  /** Opens PDF bytes; magic (a name or MIME type) is not needed, as only PDF is read. */
  public static Document openDocument(byte[] buffer, String magic) {
    try {
      return new Document(PDDocument.load(buffer));
    } catch (IOException e) {
      throw new RuntimeException("cannot open document: " + e.getMessage(), e);
    }
  }

  public int countPages() {
    return pdf.getNumberOfPages();
  }

  public Page loadPage(int number) {
    if (number < 0 || number >= pdf.getNumberOfPages()) {
      throw new IllegalArgumentException("page number out of range: " + number);
    }
    return new Page(pdf, number);
  }

  public void destroy() {
    try {
      pdf.close();
    } catch (IOException ignored) {
      // Nothing is left to release.
    }
  }
}
