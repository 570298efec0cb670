package com.obnomex.app.config

import com.obnomex.p4p.core.App
import java.util.Properties

/**
 * The app's backend settings, read from the settings file the app ships (asset
 * "app_settings.properties"). A Java system property of the same name wins over the file: the
 * start command and the tests use it to point the app at a content server on a free port.
 * Settings the file leaves out are empty.
 */
@Suppress("ClassName", "PropertyName")
object get {
    const val SETTINGS_FILE = "app_settings.properties"

    var PLATFORM_BASE_URL_PROD = ""
    var P4P_APP_DATA_URL_PATH = ""
    var APPLICATION_ID = ""
    var APP_VERSION = ""
    var HTTP_USERNAME = ""
    var HTTP_PASSWORD = ""
    var GENERAL_MODEL_PASSWORD = ""
    var ACCESS_MODEL_PASSWORD = ""
    var USER_ID_MODEL_PASSWORD = ""
    var CACHE_PASSWORD = ""
    var GOOGLE_PUBLIC_KEY = ""
    var AV_SHARE_TOKEN_URL_PROD = ""
    var AV_SHARE_ARTICLE_URL_PROD = ""
    var AV_SHARE_PRIVATE_KEY = ""
    /**
     * The push registration server (whether a device gets push messages). Not the config's
     * pushServerUrl: AppConfig turns every "http:" of it into "https:", which the local stand-in
     * does not speak.
     */
    var PUSH_URL = ""

    fun load() {
        val file = Properties()
        App.get().assets.open(SETTINGS_FILE).use { file.load(it) }
        fun value(name: String) = System.getProperty(name) ?: file.getProperty(name, "")
        PLATFORM_BASE_URL_PROD = value("PLATFORM_BASE_URL_PROD")
        P4P_APP_DATA_URL_PATH = value("P4P_APP_DATA_URL_PATH")
        APPLICATION_ID = value("APPLICATION_ID")
        APP_VERSION = value("APP_VERSION")
        HTTP_USERNAME = value("HTTP_USERNAME")
        HTTP_PASSWORD = value("HTTP_PASSWORD")
        GENERAL_MODEL_PASSWORD = value("GENERAL_MODEL_PASSWORD")
        ACCESS_MODEL_PASSWORD = value("ACCESS_MODEL_PASSWORD")
        USER_ID_MODEL_PASSWORD = value("USER_ID_MODEL_PASSWORD")
        CACHE_PASSWORD = value("CACHE_PASSWORD")
        GOOGLE_PUBLIC_KEY = value("GOOGLE_PUBLIC_KEY")
        AV_SHARE_TOKEN_URL_PROD = value("AV_SHARE_TOKEN_URL_PROD")
        AV_SHARE_ARTICLE_URL_PROD = value("AV_SHARE_ARTICLE_URL_PROD")
        AV_SHARE_PRIVATE_KEY = value("AV_SHARE_PRIVATE_KEY")
        PUSH_URL = value("PUSH_URL").trimEnd('/')
    }
}
