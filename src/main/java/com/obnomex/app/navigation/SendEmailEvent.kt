/*
 * Builds an email compose intent for one recipient, adding the subject and body only when they are
 * given.
 */
package com.obnomex.app.navigation

import android.content.Intent
import android.net.Uri

/**
 * [IntentEvent] which requests to compose an email message.
 */
class SendEmailEvent(private val email: String, private val subject: String? = null, private val body: String? = null) : IntentEvent() {

    override fun createIntent(): Intent {
        return Intent(Intent.ACTION_SENDTO).apply {
            // The mailto: data with ACTION_SENDTO limits handlers to email apps, and the recipient
            // goes in EXTRA_EMAIL as an array.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            body?.let { putExtra(Intent.EXTRA_TEXT, it) }
        }
    }
}
