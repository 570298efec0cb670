/*
 * Keeps the totals of disk space used by downloaded PDF and EPUB issues. It sums them on the given
 * dispatcher in the global scope, once at construction and again whenever EventBus reports a
 * completed or removed issue directory. The results go to two LiveData fields, which invoke hands
 * out by file type.
 */
package com.obnomex.app.usecases.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import lib.kiosk.core.service.user.UserIssuesPolicy
import lib.reader.base.model.issues.IssueDirEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UsedSpaceCalculator(private val userIssuesPolicy: UserIssuesPolicy,
                          private val globalCoroutineScope: CoroutineScope, private val externalCoroutineDispatcher: CoroutineDispatcher) : EventListener {

    private val _usedPdfSpace = MutableLiveData(0L)
    private val _usedEpubSpace = MutableLiveData(0L)

    init {
        // Both totals read 0 until this first background run posts its sums.
        performCalculations()
        EventBus.addListener("evIssueDirUpdate", this)
    }

    private fun performCalculations(): Job {
        return globalCoroutineScope.launch(externalCoroutineDispatcher) {
            try {
                var usedPdfSpace = 0L
                var usedEpubSpace = 0L

                // Issues that are neither PDF nor EPUB are ignored; a null model posts zeros and
                // replaces the earlier totals.
                userIssuesPolicy.getUserIssuesModel()?.let { model ->
                    model.getIssues(null, true).forEach {
                        if (it.isPdf()) {
                            usedPdfSpace += it.getDownloadedSize()
                        } else if (it.isEpub()) {
                            usedEpubSpace += it.getDownloadedSize()
                        }
                    }
                }

                // postValue is used because this code runs on the external dispatcher, not the
                // main thread.
                _usedPdfSpace.postValue(usedPdfSpace)
                _usedEpubSpace.postValue(usedEpubSpace)
            } catch (e: Throwable) {
                // Any failure leaves the previous values in place
            }
        }
    }

    operator fun invoke(filetype: String): LiveData<Long> {
        // Any type other than the exact string "epub" gets the PDF total.
        return if (filetype == "epub") _usedEpubSpace else _usedPdfSpace
    }

    override fun uiEvent(event: String?, data: Any?): Boolean {
        when (event) {
            "evIssueDirUpdate" -> {
                // Other event types and payloads that are not an IssueDirEvent are consumed
                // without a new calculation.
                when ((data as? IssueDirEvent)?.getType()) {
                    IssueDirEvent.Type.COMPLETE, IssueDirEvent.Type.REMOVED -> performCalculations()
                    else -> {}
                }
                return true
            }
        }
        return false
    }
}
