package com.obnomex.pdf;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/** Entry point of the PDF reader library: the app registers its reader screens once at start. */
public final class PdfReader {
    private PdfReader() {
    }

    public static PdfReaderConfig getDefaultConfig() {
        return PdfReaderConfig.getInstance();
    }

    public static class PdfReaderBuilder {
        private final Context context;
        private final Class<? extends PdfReaderActivity> readerActivityClass;
        private Class<? extends PdfArticleViewActivity> articleViewActivityClass;

        public PdfReaderBuilder(Context context, Class<? extends PdfReaderActivity> readerActivityClass) {
            this.context = context;
            this.readerActivityClass = readerActivityClass;
        }

        public PdfReaderBuilder setArticleViewActivityClass(Class<? extends PdfArticleViewActivity> activityClass) {
            articleViewActivityClass = activityClass;
            return this;
        }

        /** Readies PdfBox (its fonts and glyph lists are app assets) and makes this the reader setup. */
        public PdfReaderConfig build() {
            PDFBoxResourceLoader.init(context);
            PdfReaderConfig config = PdfReaderConfig.getInstance();
            config.readerActivityClass = readerActivityClass;
            config.articleViewActivityClass = articleViewActivityClass;
            return config;
        }
    }
}
