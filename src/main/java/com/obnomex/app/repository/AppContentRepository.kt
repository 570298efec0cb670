/*
 * Exposes app config content as LiveData: the imprint and privacy HTML files, the raw parameters
 * object and the settings link list. Content is read from the current view state's config once on
 * construction and again whenever the evAppInitDone event arrives, so values appear only after a
 * config exists. HTML LiveData instances are created on demand per key and reused, so observers
 * that subscribe early still receive later loads.
 */
package com.obnomex.app.repository

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.AppConfig
import app.config.FileEntry
import app.ui.util.UiUtils
import com.obnomex.app.links.Link
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import org.json.JSONObject

class AppContentRepository : EventListener {

    companion object {
        val allHTMLFilesKeys = arrayListOf(
            KEY_IMPRINT_HTML, KEY_DATA_PROTECTION_HTML
        )

        const val KEY_IMPRINT_HTML = "impressum"
        const val KEY_DATA_PROTECTION_HTML = "privacy"
    }

    private val htmlFilesMap: HashMap<String, MutableLiveData<FileEntry?>> = HashMap()
    private val _parameters: MutableLiveData<JSONObject> = MutableLiveData()
    private val _settingsLinks: MutableLiveData<List<Link>> = MutableLiveData()

    init {
        reloadLinks()
        EventBus.register("evAppInitDone", this)
    }

    /**
     * Returns the one LiveData kept per key, creating it on first request; repeated calls for the
     * same key return the same instance.
     */
    private fun getLiveDataForFile(fileName: String): MutableLiveData<FileEntry?> {
        var result = htmlFilesMap[fileName]
        if (result == null) {
            result = MutableLiveData()
            htmlFilesMap[fileName] = result
        }
        return result
    }

    private fun reloadHtmlFiles(appConfig: AppConfig) {
        for (fileName in allHTMLFilesKeys) {
            val html = appConfig.getFileHtml(fileName)
            // A missing file leaves the previous value in place instead of clearing it.
            if (html != null) {
                getLiveDataForFile(fileName).value = html
            }
        }
    }

    private fun reloadLinks() {
        // With no view state or config yet, nothing is loaded; the later evAppInitDone event
        // triggers the reload.
        val appConfig = App.get()?.viewState?.config ?: return
        reloadHtmlFiles(appConfig) // Here we try reload HTML, which is inside AppConfig
        reloadSettingsLinks(appConfig) // Here we try to get SettingsLinks
        reloadParameters(appConfig) // Here we try to get all parameters
    }

    private fun reloadParameters(appConfig: AppConfig) {
        _parameters.value = appConfig.parameters
    }

    private fun reloadSettingsLinks(appConfig: AppConfig) {
        try {
            // Expects settingsLinks as a JSON array of objects with name and url strings; any
            // parse failure leaves the previous list unchanged.
            val jsonArrayLinks = appConfig.parameters.get("settingsLinks").toString()
            val links = ArrayList<Link>()
            val jsonArray = UiUtils.parseJson(jsonArrayLinks)!!.asJsonArray
            for (jsonElement in jsonArray) {
                val jsonObject = jsonElement.asJsonObject
                val title = jsonObject.get("name").asString
                val url = jsonObject.get("url").asString
                links.add(Link(title, Uri.parse(url)))
            }
            _settingsLinks.value = links
        } catch (ignored: Throwable) {
        }
    }

    val parameters: LiveData<JSONObject>
        get() = _parameters

    val settingsLinks: LiveData<List<Link>>
        get() = _settingsLinks

    fun getHtmlFile(htmlFileKey: String): MutableLiveData<FileEntry?> {
        return getLiveDataForFile(htmlFileKey)
    }

    override fun uiEvent(message: String?, data: Any?): Boolean {
        when (message) {
            "evAppInitDone" -> {
                reloadLinks()
                return true
            }
        }
        return false
    }
}
