package com.obnomex.pdf.controller.search;

import com.obnomex.pdf.engine.PdfPage;

/** A page that holds the query, with the text around the hit. */
public class SearchResult {
    private final PdfPage page;
    private final String text;

    public SearchResult(PdfPage page, String text) {
        this.page = page;
        this.text = text;
    }

    public PdfPage getPage() {
        return page;
    }

    public String getText() {
        return text;
    }
}
