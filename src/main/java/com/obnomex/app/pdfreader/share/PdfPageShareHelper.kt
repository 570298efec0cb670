/*
 * Exports chosen PDF pages as JPEG files into the app cache and hands them to an email app as
 * attachments. sharePages asks for permissions, and the callback runs exportPages, which names one
 * file per page, shows a blocking progress and starts one export per page. One
 * ShareCompletionListener counts the finished exports. After the last one it moves to the UI
 * thread, hides the progress and starts the intent built by buildShareIntent. Cancelling the
 * progress sets a flag that stops the countdown.
 */
package com.obnomex.app.pdfreader.share

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import app.permission.PermissionRequester

import com.obnomex.p4p.core.App
import com.obnomex.pdf.PageExportListener
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.pdf.share.PageShareBase

import delius.klasing.android.R

import java.io.File
import java.util.Locale

class PdfPageShareHelper(private val issueTitle: String, private val pdfActivity: PdfReaderActivity) :
    PageShareBase(pdfActivity) {

    /**
     * Returns true as soon as the permission request is issued; the export runs later, inside the
     * permission callback.
     */
    override fun sharePages(pages: IntArray?): Boolean {
        if (pages == null) return false

        val permissionRequest = PermissionRequester.getInstance().request(PermissionRequester.PERMISSIONS)
        permissionRequest.setCallback { exportPages(pages, this@PdfPageShareHelper) }
        permissionRequest.checkAndRequest(pdfActivity)
        return true
    }

    private fun exportPages(pages: IntArray, owner: PdfPageShareHelper) {
        val cacheDir = pdfActivity.cacheDir

        // Every export goes into one sharedFiles folder in the cache; mkdirs only runs when the
        // folder is missing.
        val sharedDir = File(cacheDir, "sharedFiles")
        if (!sharedDir.exists()) {
            sharedDir.mkdirs()
        }

        val count = pages.size
        // One file per requested page, in the same order, so outputs[i] belongs to pages[i]; the
        // name comes from a format string filled with the page number, e.g. page 7 fills in "7".
        val outputs = Array<File?>(count) {
            val index: Int = it
            val filename =
                owner.pdfActivity.getString(R.string.pdf_share_document_name).format(pages[index].toString())
            File(sharedDir, filename)
        }

        val listener = ShareCompletionListener(outputs)
        // The listener is handed to the progress before any export starts, so a cancel during the
        // exports reaches its onCancel.
        pdfActivity.showBlockingProgress(R.string.pdf_generating_page_to_share, listener)

        //start exports
        for (i in 0 until count) {
            val pageNo = pages[i]
            // Pages marked visible in the raw page list use visiblePageWidth and the others use
            // defaultPageWidth; all share exportHeight and JPEG quality 85.
            val isViewable = PdfReaderActivity.get().getAllPdfRawPages()[pageNo].isVisible
            pdfActivity.tileManager.exportPage(pageNo, if (isViewable) visiblePageWidth else defaultPageWidth, exportHeight, outputs[i], Bitmap.CompressFormat.JPEG, 85, listener)
        }
    }

    inner class ShareCompletionListener(private val files: Array<File?>) : PageExportListener, Runnable, DialogInterface.OnCancelListener {
        /**
         * Starts at the file count, e.g. two pages need two onPageExported calls before run is
         * posted.
         */
        private var pendingCount = files.size
        private var cancelled = false

        override fun onPageExported(file: File?, pageNr: Int, totalNr: Int) {
            // After a cancel the countdown no longer drops, so no share is posted and the file is
            // only marked for deletion at process exit.
            if (cancelled) {
                file?.deleteOnExit()
                return
            }
            pendingCount--
            if (pendingCount == 0) { //all exported
                pdfActivity.runOnUiThread(this)
            }
        }

        override fun onCancel(di: DialogInterface?) {
            cancelled = true
        }

        override fun run() {
            pdfActivity.hideBlockingProgress()

            //start send email action
            try {
                if (!cancelled) {
                    try {
                        pdfActivity.startActivity(buildShareIntent(files))
                    } catch (e: ActivityNotFoundException) {
                        // When no email app can take the intent, a message dialog is shown, but
                        // only while the activity is not finishing.
                        if (!pdfActivity.isFinishing) AlertDialog.Builder(pdfActivity).setMessage(R.string.NoEmail).setPositiveButton(R.string.OK, null).create().show()
                    }
                }
                // deleteOnExit leaves the files in place until the process exits, so the receiving
                // app can still read them after startActivity returns.
                for (file in files) file?.deleteOnExit()
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }
    }

    protected fun buildShareIntent(filesToSend: Array<File?>): Intent {
        // More than one file needs ACTION_SEND_MULTIPLE with a list of stream URIs; zero or one
        // file uses ACTION_SEND.
        val emailIntent = Intent(if (filesToSend.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND)
        // The mailto selector limits the apps that can resolve this intent to those handling
        // ACTION_SENDTO for mailto, which are email clients.
        emailIntent.setSelector(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
        emailIntent.setType("text/html")
        // Locale.ROOT keeps the uppercased title the same whatever the device language.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, pdfActivity.getString(R.string.pdf_share_page_email_subject).format(issueTitle.uppercase(Locale.ROOT)))
        emailIntent.putExtra(Intent.EXTRA_TEXT, pdfActivity.getString(R.string.pdf_share_page_email_body).format(issueTitle))

        if (filesToSend.size > 1) {
            val uris = ArrayList<Uri>()
            for (i in filesToSend.indices) {
                // Each file is exposed through the FileProvider registered as the package name
                // plus .fileprovider; every entry must be non-null here.
                uris.add(FileProvider.getUriForFile(pdfActivity.applicationContext, pdfActivity.packageName + ".fileprovider", filesToSend[i]!!))
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        } else if (filesToSend.isNotEmpty()) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(pdfActivity.applicationContext, pdfActivity.packageName + ".fileprovider", filesToSend[0]!!))
        }
        return emailIntent
    }
}
