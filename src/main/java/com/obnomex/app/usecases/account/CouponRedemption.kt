/*
 * Redeems a coupon through ExternalAboPolicy and reports the outcome later. The result comes as an
 * EventBus status event carrying a CouponRequest. Its state is mapped to SUCCESS or ERROR with a
 * message resource and published through onCouponStatusUpdate. The listener is registered only
 * when a redemption starts.
 */
package com.obnomex.app.usecases.account

import androidx.lifecycle.LiveData
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.util.ObserverAwareLiveData
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import lib.platform.core.policies.access.AccessPolicy
import delius.klasing.android.R

class CouponRedemption(private val accessPolicy: ExternalAboPolicy) : EventListener {

    private val _onCouponStatusUpdate = ObserverAwareLiveData<CouponStatus>()
    val onCouponStatusUpdate: LiveData<CouponStatus> = _onCouponStatusUpdate

    operator fun invoke(coupon: String) {
        // Empty input returns before the listener is registered or the policy is called, so no
        // status is published for it.
        if (coupon.isEmpty()) {
            return
        }

        // This runs on every non-empty call; whether repeated registration duplicates delivery
        // depends on EventBus.
        EventBus.addListener("evCouponRequestStatusUpdate", this)

        accessPolicy.redeemCoupon(coupon)
    }

    override fun uiEvent(event: String?, data: Any?): Boolean {
        if (event == "evCouponRequestStatusUpdate") {
            // The cast expects every status update to carry a CouponRequest; any other payload
            // throws ClassCastException.
            parseRequestStatusUpdate(data as AccessPolicy.CouponRequest)
            return true
        }
        return false
    }

    private fun parseRequestStatusUpdate(request: AccessPolicy.CouponRequest) {
        // States not listed here publish nothing; expired and no-connection failures share the
        // generic failure message with FAILED.
        when (request.getState()) {
            AccessPolicy.CouponRequest.State.DONE -> {
                setStatusUpdate(CouponStatus(CouponStatus.Status.SUCCESS, R.string.gutschein_code_completed))
            }
            AccessPolicy.CouponRequest.State.FAILED_NOT_VALID_YET -> {
                setStatusUpdate(CouponStatus(CouponStatus.Status.ERROR, R.string.gutschein_code_failed_not_valid_yet))
            }
            AccessPolicy.CouponRequest.State.FAILED, AccessPolicy.CouponRequest.State.FAILED_EXPIRED,
            AccessPolicy.CouponRequest.State.FAILED_NO_CONNECTION -> {
                setStatusUpdate(CouponStatus(CouponStatus.Status.ERROR, R.string.gutschein_code_failed))
            }
            else -> {}
        }
    }

    class CouponStatus(val status: Status, val messageResId: Int) {
        enum class Status {
            SUCCESS,
            ERROR
        }
    }

    private fun setStatusUpdate(status: CouponStatus) {
        // setValue must run on the main thread, unlike the postValue calls in
        // ExternalAboUseCases.Login.
        _onCouponStatusUpdate.setValue(status)
    }
}
