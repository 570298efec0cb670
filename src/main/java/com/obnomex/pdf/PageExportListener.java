package com.obnomex.pdf;

import java.io.File;

/** Told when {@link com.obnomex.pdf.engine.TileManager#exportPage} is done, on a worker thread. */
public interface PageExportListener {
    /** {@code file} is null when the page could not be written; {@code totalNr} is the document's page count. */
    void onPageExported(File file, int pageNr, int totalNr);
}
