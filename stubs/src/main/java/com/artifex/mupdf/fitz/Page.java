// Stand-in for MuPDF's com.artifex.mupdf.fitz (not the real library): one page of a PDFBox document.
package com.artifex.mupdf.fitz;

import java.awt.image.BufferedImage;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Page {
  private final PDDocument pdf;
  private final int index;

  Page(PDDocument pdf, int index) {
    this.pdf = pdf;
    this.index = index;
  }

  /** Renders the page with PDFBox, scale times its size in points, on white. */
  public BufferedImage render(float scale) {
    try {
      return new PDFRenderer(pdf).renderImage(index, scale);
    } catch (IOException e) {
      throw new RuntimeException("cannot render page: " + e.getMessage(), e);
    }
  }

  /** The page's size in points as shown, that is with its rotation applied, from the origin. */
  public Rect getBounds() {
    PDPage page = pdf.getPage(index);
    PDRectangle box = page.getCropBox();
    float w = box.getWidth();
    float h = box.getHeight();
    if (page.getRotation() % 180 != 0) {
      return new Rect(0, 0, h, w);
    }
    return new Rect(0, 0, w, h);
  }

  /** Pages hold nothing of their own; the document releases everything. */
  public void destroy() {
  }
}
