/*
 * Opens the article view when an entry in the reader's article list is tapped, then closes that
 * list.
 */
package com.obnomex.app.pdfreader

import android.view.View
import com.obnomex.pdf.PdfReaderActivity

internal class ArticleItemClickListener(
    private val holder: DKPdfReaderActivity.ArticlesAdapter.ArticleHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The reader activity comes from PdfReaderActivity.get(), not from the clicked view. The
        // article's position in the list and the shared mPdfMedia tell the article view what to
        // open.
        val dkPdfReaderActivity: DKPdfReaderActivity =
            PdfReaderActivity.get() as DKPdfReaderActivity
        val position: Int =
            dkPdfReaderActivity.findPositionInArticleList(holder.article)
        DKPdfArticleViewActivity.Companion.startArticleView(
            dkPdfReaderActivity,
            position,
            PdfReaderActivity.mPdfMedia
        )
        dkPdfReaderActivity.hideArticlesList()
    }
}
