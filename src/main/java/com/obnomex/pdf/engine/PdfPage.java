package com.obnomex.pdf.engine;

/** One page of a {@link PdfDocument} (a "raw" page: its place in the PDF, counted from 0). */
public class PdfPage {
    private final int id;
    final int docIndex;
    final int pageInDoc;
    private final float width;
    private final float height;
    private boolean visible = true;

    PdfPage(int id, int docIndex, int pageInDoc, float width, float height) {
        this.id = id;
        this.docIndex = docIndex;
        this.pageInDoc = pageInDoc;
        this.width = width;
        this.height = height;
    }

    /** The raw page index, 0 for the first page of the PDF. */
    public int getId() {
        return id;
    }

    /** The page numbers this page shows, counted from 1 as the PDF counts them. */
    public int[] getPageNumbers() {
        return new int[]{id + 1};
    }

    /** Width in PDF points, as displayed (rotation applied). */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isLandscape() {
        return width > height;
    }

    /** False for pages a preview does not show. */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
