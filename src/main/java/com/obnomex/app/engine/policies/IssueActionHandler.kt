/*
 * Decides how issues open. The paywall is reached through navigation with the issue id. EPUB
 * issues start the EPUB reader with the first .epub file in the issue directory. PDF opens that
 * come with a TmgsArticle get an intent built here, which adds the article id and the media
 * directory. Any other PDF open is handed to the base policy.
 */
package com.obnomex.app.engine.policies

import android.content.Intent
import androidx.core.os.bundleOf
import app.config.AboProduct
import app.config.Issue
import app.epub.reader.EpubReader
import lib.platform.core.policies.issues.BookmarkOpenPolicy
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.p4p.tmgs.TmgsArticle
import com.obnomex.pdf.PdfReader
import delius.klasing.android.R
import java.io.File

class IssueActionHandler(private val appNavigator: NavigationManager) : BookmarkOpenPolicy() {

    override fun showPaywall(
            activity: P4PBaseActivity,
            issue: Issue,
            product: AboProduct?,
            sender: Any,
            data: Any?,
    ): Boolean {
        // Always reports the action as handled, whatever the product, sender or data.
        appNavigator.navigateTo(R.id.action_global_paywall,
                bundleOf("issueId" to issue.id))
        return true
    }

    override fun openEpub(
            activity: P4PBaseActivity,
            issue: Issue,
            pageIndex: Int,
    ): Boolean {
        // The result is whatever startReader returns, because run yields the block's last
        // expression.
        return EpubReader.ReaderLauncher(activity).run {
            putDocumentId(issue.id)
            // Without a file with the "epub" extension the reader starts without one.
            issue.dir.listFiles()?.firstOrNull { it.extension == "epub" }?.let { setEpubFile(it) }
            startReader()
        }
    }

    override fun openPdf(
            activity: P4PBaseActivity,
            issue: Issue,
            pageIndex: Int,
            viewMode: Boolean,
            sender: Any,
            data: Any?,
            articleId: Int,
    ): Boolean {

        // Only a TmgsArticle payload takes the custom path. Any other or null data goes to the
        // base implementation.
        val article = data as? TmgsArticle
        if (article != null) {
            // If no opener can be prepared, the open fails with false and nothing is started.
            val opener = preparePdfOpener(activity, issue, pageIndex, false, viewMode)
                    ?: return false
            // A fresh intent for the configured reader activity takes over all the opener's
            // extras, then adds the article selection flags.
            return PdfReader.getDefaultConfig().readerActivityClass.let {
                Intent(activity, it)
            }.apply {
                putExtras(opener.intent)
                putExtra("pdfSelectedArticleId", article.id)
                putExtra("CustomSetOfArticles", true)
                try {
                    // For a directory path, media.json is looked for inside it, and for a file
                    // path, next to it. Example: /x/issue/doc.pdf checks /x/issue/media.json and
                    // sets pdfMediaDirPath to /x/issue.
                    opener.intent.getStringExtra("PDF_FILE_PATH")
                            ?.let {
                                val savedPath = File(it)
                                if (savedPath.isDirectory) {
                                    val mediaFile = File(savedPath, "media.json")
                                    if (mediaFile.exists()) {
                                        putExtra("pdfMediaDirPath", mediaFile.parentFile!!.absolutePath)
                                    }
                                } else {
                                    val mediaFile = File(savedPath.parentFile, "media.json")
                                    if (mediaFile.exists()) {
                                        putExtra("pdfMediaDirPath", mediaFile.parentFile!!.absolutePath)
                                    }
                                }
                            }
                } catch (t: Throwable) {
                    // the media dir extra is left out on failure
                }
            }.let {
                // Once the activity is started, the open counts as handled.
                activity.startActivity(it)
                return true
            }
        } else {
            return super.openPdf(
                    activity, issue, pageIndex,
                    viewMode, sender, data, articleId)
        }
    }
}
