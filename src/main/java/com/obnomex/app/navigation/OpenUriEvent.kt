/*
 * Opens a URI through an ACTION_VIEW intent, built when consumed.
 */
package com.obnomex.app.navigation

import android.content.Intent
import android.net.Uri

class OpenUriEvent(private val uri: Uri) : IntentEvent() {

    override fun createIntent() = Intent(Intent.ACTION_VIEW, uri)
}
