/*
 * Suspending action that fetches a web share URL for a PDF article and, on success, shares the
 * article with that URL. Because it defines operator invoke, an instance is called like a function
 * from a coroutine.
 */
package com.obnomex.app.pdfreader

import com.obnomex.app.util.Result
import com.obnomex.p4p.pdfmedia.PdfMedia

internal class ShareWebArticleCoroutine(
    private val activity: DKPdfArticleViewActivity,
    private val article: PdfMedia.PdfArticleJson
) {

    suspend operator fun invoke() {
        // The request uses the issue id and the article's rmId field, or an empty string when that
        // field is absent. Any exception becomes an Error result, and only a Success result, with
        // its data cast to String, leads to sharing.
        val result: Result<*> = try {
            activity.avWebShareUtil.fetchShareUrl(
                activity.getIssueId(), article.itemJsonObject.optString("rmId", "")
            )
        } catch (e: Exception) {
            Result.Error(Exception("Network request failed"))
        }
        if (result is Result.Success<*>) {
            activity.shareArticle(
                article, result.data as String
            )
        }
    }
}
