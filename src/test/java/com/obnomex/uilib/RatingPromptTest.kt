package com.obnomex.uilib

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.feedback.TechnicalFeedbackAction
import com.obnomex.app.navigation.NavigationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.SendEmailEvent
import com.obnomex.app.repository.CurrentAboRepository
import com.obnomex.app.usecases.ExternalAboUseCases
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.p4p.policies.localization.LocalizationPolicy
import delius.klasing.android.R
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.ContentServer
import java.nio.file.Paths

/**
 * The rating prompt as the main screen installs it (MainViewModel.showFeedbackEmail: switched on,
 * then installed with the technical feedback as its "no" answer). The counter ticks every 5 s.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackgroundTestApp::class)
class RatingPromptTest {
    private val navigator = NavigationManager()
    private val sent = ArrayList<NavigationEvent>()

    private fun prefs() = App.get().getSharedPreferences("spPopRatingManager", Context.MODE_PRIVATE)

    private fun sender(): FeedbackSender {
        val policy = App.get().accessPolicy as ExternalAboPolicy
        navigator.events.observeForever { sent += it }
        return FeedbackSender(App.get(), App.get().p4pInstanceParams(), LocalizationPolicy(), policy, navigator,
            ExternalAboUseCases(ExternalAboUseCases.GetCurrentAbo(CurrentAboRepository(policy)),
                ExternalAboUseCases.Login(policy), ExternalAboUseCases.Logout(policy)))
    }

    /** What MainViewModel.showFeedbackEmail does in MainActivity.onCreate. */
    private fun showFeedbackEmail(activity: P4PBaseActivity, sender: FeedbackSender) {
        TechnicalFeedbackAction(activity, sender).perform("0")
        RatingPopupManager.install(activity, TechnicalFeedbackAction(activity, sender))
    }

    private fun start(): ActivityController<P4PBaseActivity> {
        waitFor("the app config") { App.get().viewState?.config != null }
        return Robolectric.buildActivity(P4PBaseActivity::class.java).setup()
    }

    private fun counter() = prefs().getLong("spTimeRunningStart", -1)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @After
    fun stopCounting() {
        RatingPopupManager.getInstance()?.deactivate()
    }

    @Test
    fun promptAfterTheRunTimeAndNoLeadsToTheFeedbackEmail() {
        val activity = start().get()
        showFeedbackEmail(activity, sender())
        // 10 minutes (the default threshold) already counted on earlier runs
        prefs().edit().putLong("spTimeRunningStart", 600_000).commit()
        assertEquals(null, latestDialog())

        waitFor("the prompt") { latestDialog()?.isShowing == true }
        val first = latestDialog()!!
        assertEquals(605_000, counter())
        assertEquals(activity.getString(R.string.ratingDialog1Title), message(first))

        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the feedback prompt") { latestDialog() !== first && latestDialog()?.isShowing == true }
        val feedback = latestDialog()!!
        assertEquals(activity.getString(R.string.ratingDialog3Msg), message(feedback))
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the e-mail") { sent.isNotEmpty() }

        val mail = sent.filterIsInstance<SendEmailEvent>().single().createIntent()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("feedback@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.feedback_technical), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // answered: no further prompts, no counting after a new start
        assertTrue(prefs().getBoolean("spRatingDisabled", false))
    }

    @Test
    fun countingStopsInTheBackgroundAndARotationKeepsOneCounter() {
        val controller = start()
        val sender = sender()
        showFeedbackEmail(controller.get(), sender)
        // rotation: the new main screen installs the prompt again
        val rotated = Robolectric.buildActivity(P4PBaseActivity::class.java).setup()
        controller.pause().stop()
        showFeedbackEmail(rotated.get(), sender)
        val installed = System.currentTimeMillis()
        prefs().edit().putLong("spTimeRunningStart", 0).commit()

        waitFor("a tick") { counter() > 0 }
        Thread.sleep(7_500 - (System.currentTimeMillis() - installed)) // before a second tick
        assertEquals(5_000, counter())

        rotated.pause().stop() // no activity of the app in front
        Thread.sleep(6_000)
        assertEquals(5_000, counter())

        rotated.start().resume()
        waitFor("counting again") { counter() > 5_000 }
        assertEquals(10_000, counter())
    }

    private fun message(dialog: AlertDialog) = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()

    companion object {
        private lateinit var content: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            content = ContentServer.start(0, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            content.stop()
        }
    }
}
