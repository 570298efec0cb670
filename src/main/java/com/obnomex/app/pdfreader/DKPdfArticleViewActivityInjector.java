/*
 * Declares the method the Hilt component uses to inject a DKPdfArticleViewActivity.
 * Hilt_DKPdfArticleViewActivity casts its component to this type.
 */
package com.obnomex.app.pdfreader;

public interface DKPdfArticleViewActivityInjector {
    void inject(DKPdfArticleViewActivity pdfArticleViewActivity);
}
