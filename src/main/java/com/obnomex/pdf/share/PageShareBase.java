package com.obnomex.pdf.share;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.controller.ShareController;

/**
 * Base of the app's page sharing: {@link #share} hands the pages to {@link #sharePages}, which
 * exports them with {@code activity.getTileManager().exportPage(...)} at these sizes.
 */
public abstract class PageShareBase implements ShareController {
    protected final PdfReaderActivity activity;
    /** Export width of pages the reader shows. */
    protected int visiblePageWidth = 1600;
    /** Export width of pages it does not show (outside a preview): a small image only. */
    protected int defaultPageWidth = 400;
    /** 0: the height follows from the width and the page's proportions. */
    protected int exportHeight = 0;

    public PageShareBase(PdfReaderActivity activity) {
        this.activity = activity;
    }

    /** @return false when there was nothing to share */
    public abstract boolean sharePages(int[] pages);

    @Override
    public void share(int[] rawPageIdx) {
        sharePages(rawPageIdx);
    }
}
