/*
 * Fills one thumbnail of the page strip. The constructor looks up the image, label and
 * bookmark-mark views once. bind then fills them for a page: the thumbnail comes from the reader's
 * tile manager, the label from the page numbers, and the mark from the bookmark controller.
 */
package com.obnomex.pdf.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.controller.BookmarkController;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.TileManager;

import delius.klasing.android.R;

/** One thumbnail of the page strip (layout pdf_page_thumb). */
public class PageThumbHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbImage;
    public final TextView pageLabel;
    public final View bookmarkMark;

    public PageThumbHolder(View view) {
        super(view);
        thumbImage = view.findViewById(R.id.pdf_page_thumb_image);
        pageLabel = view.findViewById(R.id.pdf_page_thumb_label);
        bookmarkMark = view.findViewById(R.id.pdf_page_thumb_bookmark);
    }

    /** Image, label ({@link PdfReaderActivity#formatThumbPageIdxText}), bookmark mark; activated when shown in the reader. */
    public void bind(PdfPage page, PdfReaderActivity activity) {
        // The holder passes itself with the request. A null result clears the image, so a recycled
        // holder never keeps the bitmap of the page it showed before.
        TileManager.Thumbnail thumbnail = activity.getTileManager().requestThumbnail(page.getId(), this);
        thumbImage.setImageBitmap(thumbnail == null ? null : thumbnail.getBitmap());
        pageLabel.setText(activity.formatThumbPageIdxText(page.getPageNumbers()));
        BookmarkController bookmarks = activity.getBookmarkController();
        // With no bookmark controller, the mark stays hidden.
        bookmarkMark.setVisibility(bookmarks != null && bookmarks.isPageBookmarked(page) ? View.VISIBLE : View.INVISIBLE);
        boolean shown = false;
        // The page is marked shown when its id matches any raw index the reader displays. For
        // example, with indices [4, 5] a page with id 5 is activated.
        for (int idx : activity.getCurrRawPageIdx()) shown |= idx == page.getId();
        itemView.setActivated(shown);
    }
}
