package com.obnomex.pdf.controller;

/** Shares pages of the open document. */
public interface ShareController {
    /** @param rawPageIdx raw page indices (0 = first page of the PDF) */
    void share(int[] rawPageIdx);
}
