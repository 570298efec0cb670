/*
 * Composes a support email for subscription or technical feedback and sends it to the navigator as
 * a SendEmailEvent. The recipient comes from app config. The subject and body title are string
 * resources chosen by FeedbackType. The body is a template filled with user, device, OS and app
 * build data, then one entry per access item. Missing config or data becomes an empty string, not
 * an error.
 */
package com.obnomex.app.usecases.account

import android.app.Application
import android.os.Build
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.SendEmailEvent
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.usecases.ExternalAboUseCases
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PInstanceParams
import com.obnomex.p4p.policies.localization.LocalizationPolicy
import delius.klasing.android.R
import java.util.Locale

class FeedbackSender(application: Application, private val p4pInstanceParams: P4PInstanceParams, private val localizationPolicy: LocalizationPolicy, private val accessPolicy: ExternalAboPolicy, private val appNavigator: NavigationManager, private val externalAboUseCases: ExternalAboUseCases) {

    enum class FeedbackType {
        ABO,
        TECHNICAL
    }

    private val context = application.applicationContext

    fun sendFeedback(type: FeedbackType) {
        val receiverEmail = when (type) {
            // The address is empty when the app state, config or parameters is null.
            FeedbackType.ABO -> App.getInstance().getAppState()?.getConfig()?.parameters?.optString("supportEmail") ?: ""
            FeedbackType.TECHNICAL -> {
                App.getInstance().getAppState()?.let { appState ->
                    val feedbackEmailInfo = appState.getConfig().getFeedbackEmail()
                    // Tries the device language in lower case, then "en", then "de"; for "FR" the
                    // key tried first is "fr". If all three are missing, the block yields null and
                    // the recipient becomes "".
                    val langCode = localizationPolicy.currentDeviceLangCode
                    feedbackEmailInfo.optString(langCode.lowercase(Locale.ROOT), null) ?: feedbackEmailInfo.optString("en", null) ?: feedbackEmailInfo.optString("de", null)
                } ?: ""
            }
        }

        val subjectType = when (type) {
            FeedbackType.ABO -> context.getString(R.string.feedback_abo)
            FeedbackType.TECHNICAL -> context.getString(R.string.feedback_technical)
        }

        val titleStringRef = when (type) {
            FeedbackType.ABO -> R.string.feedback_body_title_abo
            FeedbackType.TECHNICAL -> R.string.feedback_body_title_technical
        }

        val feedbackBody = buildFeedbackBody(titleStringRef)

        appNavigator.dispatch(SendEmailEvent(receiverEmail, subjectType, feedbackBody))
    }

    private fun buildFeedbackBody(titleStringRef: Int): String {
        // Template arguments in order: username (empty without a current subscription), device
        // name, "android" plus the OS release, app name, version, build number and the localized
        // body title.
        var feedbackBodyBld = StringBuilder(context.getString(R.string.feedbackBodyTemplate, externalAboUseCases.getCurrent.getCurrentAbo().value?.username ?: "", App.getInstance().getDeviceName(), "android ${Build.VERSION.RELEASE}", p4pInstanceParams.getAppName(), p4pInstanceParams.getAppVersion(), p4pInstanceParams.getBuildNumber(), context.getString(titleStringRef)))

        // Each access item appends at most one entry, and items of none of the four kinds add
        // nothing.
        accessPolicy.getAccessModel()?.getAccessItems()?.forEach {
            when {
                it.isCouponAccess() -> {
                    feedbackBodyBld.append(context.getString(R.string.feedback_code, it.getCode()))
                }
                it.isProbeAccess() -> {
                    // A probe item adds its group title only when that group is found among the
                    // PDF places; otherwise it is skipped.
                    App.getInstance().getAppState()?.getPdfPlaces()?.findGroup(it.getGroupId())?.let { title ->
                        feedbackBodyBld.append(context.getString(R.string.feedback_probe_abo, title.getTitle()))
                    }
                }
                it.isPurchaseAccess() || it.isSubscriptionAccess() -> {
                    // Purchase and subscription codes are appended as they are, one per line,
                    // without a resource template.
                    feedbackBodyBld.append(it.getCode()).append("\n")
                }
            }
        }

        return feedbackBodyBld.toString()
    }
}
