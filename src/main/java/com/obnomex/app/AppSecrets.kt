package com.obnomex.app

/** The app's backend settings (server URL, ids, credentials): see [com.obnomex.app.config.get]. */
object AppSecrets {
    val get = com.obnomex.app.config.get

    /** Reads the settings file; called before the first read of [get]. */
    fun load() = get.load()
}
