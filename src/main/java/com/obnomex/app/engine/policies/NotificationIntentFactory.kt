/*
 * Builds the intent used when the app is launched from a notification. It reopens the current
 * activity's class with the title, body and action as extras. Without a current activity it falls
 * back to the base policy. It also supplies the app name and notification icon.
 */
package com.obnomex.app.engine.policies

import android.content.Intent
import lib.platform.core.policies.notifications.NotificationPolicy
import com.obnomex.p4p.core.App
import delius.klasing.android.R

class NotificationIntentFactory : NotificationPolicy() {
    override fun createAppLaunchIntent(
            title: String?,
            body: String?,
            action: String?,
    ): Intent {
        // the activity intent is only used when an action is given
        return App.get().currentActivity?.let {
            Intent(it, it.javaClass).run {
                title?.let {
                    putExtra("extraNotificationTitle",
                            title)
                }

                body?.let {
                    putExtra("extraNotificationDescription",
                            body)
                }

                action?.let {
                    putExtra("extraNotificationAction",
                            action)
                }
            }
        } ?: super.createAppLaunchIntent(title, body, action)
    }

    override fun getAppName(): String = App.get().getString(R.string.app_name)

    override fun getNotificationIconResId(): Int = R.drawable.ic_notification
}
