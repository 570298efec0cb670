/*
 * Customizes the app's startup sequence. On app creation it registers the app's own EPUB and PDF
 * reader activities. Once app data arrives, it registers two keyed data sources and preloads the
 * hello message and HTML files in the background. When fast init finishes, it starts the full init
 * on the UI thread if an activity exists. After the data sources load, the init result carries the
 * config, the succeeded sources and the current state. It also swaps the cached-state message for
 * the close string and shows the in-app message dialog only over MainActivity.
 */
package com.obnomex.app.engine.policies

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.config.AppConfig
import lib.platform.core.data.PdfPlacesSource
import app.config.PurchaseStore
import app.epub.reader.EpubReader
import lib.platform.core.ui.dialogs.InAppMessageDialog
import app.ui.style.AppUtils
import com.obnomex.app.MainActivity
import com.obnomex.app.epubreader.DKEpubReaderActivity
import com.obnomex.app.pdfreader.DKPdfArticleViewActivity
import com.obnomex.app.pdfreader.DKPdfReaderActivity
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ViewState
import com.obnomex.p4p.core.DataSource
import com.obnomex.pdf.PdfReader
import lib.platform.core.policies.init.InitPolicy
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppInitPolicy : InitPolicy() {
    /**
     * Returns null when there is no current activity as well as when no fragment has the tag.
     */
    private fun findFragmentByTag(tag: String): Fragment? {
        val p4p = App.get().currentActivity
        return p4p?.supportFragmentManager?.findFragmentByTag(tag)
    }

    /**
     * Runs on the default dispatcher in the app-wide scope, so loading never blocks the caller.
     * Keys without a file entry are skipped, and files already marked loaded are not loaded again.
     */
    private fun loadHtmlFiles(config: AppConfig): Job = AppUtils.getAppScope().launch(Dispatchers.Default) {
        for (key in AppContentRepository.allHTMLFilesKeys) {
            val fileHtml = config.getFileHtml(key)
            if (fileHtml?.isLoaded != true) fileHtml?.loader?.load()
        }
    }

    override fun isFastInit(): Boolean {
        return super.isFastInit()
    }

    override fun onAppCreated() {
        super.onAppCreated().apply {
            // Each builder is configured with the app's own activity classes before build is
            // called, so the readers open the DK screens.
            EpubReader.EpubReaderBuilder(App.get()).apply {
                setActivityClass(DKEpubReaderActivity::class.java)
                build()
            }

            PdfReader.PdfReaderBuilder(App.get(), DKPdfReaderActivity::class.java).apply {
                setArticleViewActivityClass(DKPdfArticleViewActivity::class.java)
                build()
            }
        }
    }

    override fun onAppDataLoaded(appConfig: AppConfig?) {
        // Both sources are registered even when appConfig is null, and then get a null URL and a
        // null modification value.
        this.addAndLoadDataSourceFor("p4pPdfPlaces",
                PdfPlacesSource(),
                appConfig?.pubPdfPlacesZipUrl,
                appConfig?.pdfPlacesModified)

        this.addAndLoadDataSourceFor("p4pPdfBundles",
                PurchaseStore(),
                appConfig?.bundlesUrl,
                appConfig?.bundlesModified)

        // Preloading only happens with a config, because the message and HTML files come from it.
        appConfig?.let {
            it.helloMessage?.preload()//preload Hello Message
            loadHtmlFiles(it)
        }
    }

    override fun onFastInitDone() {
        super.onFastInitDone()

        // Without a current activity there is no UI thread handle, so the full init runs directly
        // on the calling thread.
        App.get().currentActivity?.let { p4P ->
            //run the full init on the UI Thread
            p4P.runOnUiThread {
                startFullInit()
            }
        } ?: startFullInit()
    }

    override fun onLoadingDataSourcesDone(
            config: AppConfig?,
            succeeded: MutableList<DataSource<DataSource.Content>>,
            failed: MutableList<DataSource<DataSource.Content>>,
    ) {
        // Only the succeeded sources go into the view state, and the failed list is not passed on.
        setInitResult(ViewState.Builder()
                .setAppConfig(config)
                .setDataSources(succeeded)
                .setState(this.currentState).build<DataSource.Content>())
    }

    override fun setAppLoadedFromCacheState(
            ptitle: String?,
            message: String?,
    ) {
        // The title passes through, but the incoming message is replaced by the localized close
        // string.
        super.setAppLoadedFromCacheState(ptitle,
                App.get().getString(R.string.close))
    }

    override fun showInappMessagePopup(data: Bundle?) {
        // If a dialog with this tag is already shown, nothing happens, which prevents stacked
        // popups. The given bundle is changed in place before it becomes the dialog's arguments.
        findFragmentByTag("inappPopup") ?: data?.let {
            it.putBoolean("shouldDialogBeFullScreen", true)
            it.putBoolean("shouldOpenExternalBrowser", false)
            it.putInt("dialogLayoutResId", R.layout.inapp_message_dialog)
            // Only MainActivity shows the dialog. Any other activity, or no activity, drops the
            // message.
            App.get().currentActivity?.let { activity ->
                when (activity) {
                    is MainActivity -> {
                        InAppMessageDialog().apply {
                            arguments = it
                        }.show(activity.supportFragmentManager, "inappPopup")
                    }
                }
            }
        }
    }

}

/** The init policy under the name the DI casts it to (here, not in DKPolicies.kt: it compiles with this class). */
typealias DKAppInitPolicy = AppInitPolicy
