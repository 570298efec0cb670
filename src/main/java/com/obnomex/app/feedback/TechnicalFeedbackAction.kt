package com.obnomex.app.feedback

import android.app.Activity
import com.obnomex.app.pdfreader.DKPdfReaderActivity
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.p4p.core.App
import com.obnomex.uilib.RatingPopupManager

class TechnicalFeedbackAction(
    mainActivity: Activity,
    private val feedbackUseCase: FeedbackSender
) : RatingPopupManager(mainActivity) {

    /**
     * With no current activity the reminder counts as due; inside the PDF reader it is due only
     * outside preview mode.
     */
    override fun isReminderDue(count: Int): Boolean {
        val activity = App.get().getCurrentActivity() ?: return true
        return activity !is DKPdfReaderActivity || !activity.isPdfPreviewMode
    }

    /**
     * Switches the rating prompts on ("0") or off (a number above 0) before the manager is
     * installed, as the config parameter P4PRatingDisable does later.
     */
    fun perform(ratingDisabled: String) = setRatingActive(ratingDisabled)

    override fun openStoreRating() {
        feedbackUseCase.sendFeedback(FeedbackSender.FeedbackType.TECHNICAL)
    }
}
