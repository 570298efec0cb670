package com.obnomex.pdf;

/** How the app set up the PDF reader ({@link PdfReader.PdfReaderBuilder}). */
public class PdfReaderConfig {
    private static final PdfReaderConfig INSTANCE = new PdfReaderConfig();

    Class<? extends PdfReaderActivity> readerActivityClass = PdfReaderActivity.class;
    Class<? extends PdfArticleViewActivity> articleViewActivityClass;
    String serverSearchUrl;
    boolean localTextSearchEnabled = true;
    boolean serverTextSearchEnabled = true;

    public static PdfReaderConfig getInstance() {
        return INSTANCE;
    }

    public Class<? extends PdfReaderActivity> getReaderActivityClass() {
        return readerActivityClass;
    }

    public Class<? extends PdfArticleViewActivity> getArticleViewActivityClass() {
        return articleViewActivityClass;
    }

    /** The full-text search server the reader's server search asks; null: no server search. */
    public String getServerSearchUrl() {
        return serverSearchUrl;
    }

    public void setServerSearchUrl(String url) {
        serverSearchUrl = url;
    }

    public boolean isLocalTextSearchEnabled() {
        return localTextSearchEnabled;
    }

    public boolean isServerTextSearchEnabled() {
        return serverTextSearchEnabled;
    }
}
