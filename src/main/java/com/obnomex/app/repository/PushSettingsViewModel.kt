/*
 * Exposes app-level push enablement and the in-app analytics switch as LiveData for a settings
 * screen. The switches state is fetched asynchronously through ConfigStore, which hands it back
 * through p4pLifeSwitchesStateUpdate and drives the loading flag through the show and hide
 * progress callbacks. All three registered EventBus events re-run the same reload. Values are set
 * with LiveData.value, so these paths must run on the main thread.
 */
package com.obnomex.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.p4p.data.config.ConfigStore
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import com.obnomex.util.gui.BlockingProgressCallback

class PushSettingsViewModel : EventListener, ConfigStore.SwitchesCallback, BlockingProgressCallback {

    /**
     * Cached after the first callback; while it is null, every reload asks ConfigStore again and
     * setAnalyticsEnabled does nothing.
     */
    private var p4pSwitchesState: ConfigStore.P4pSwitchesState? = null

    private val _pushesEnabledOnAppLevel = MutableLiveData<Boolean>(false)
    val pushesEnabledOnAppLevel: LiveData<Boolean> = _pushesEnabledOnAppLevel

    private val _p4pAnalyticsEnabled = MutableLiveData<Boolean>()
    val p4pAnalyticsEnabled: LiveData<Boolean> = _p4pAnalyticsEnabled

    private val _p4pAnalyticsStateLoading = MutableLiveData<Boolean>()
    val p4pAnalyticsStateLoading: LiveData<Boolean> = _p4pAnalyticsStateLoading

    init {
        reloadPushesState()
        EventBus.register("evPushchannelsUpdate", this)
        EventBus.register("evPushStateSaved", this)
        EventBus.register("evAppInitDone", this)
    }

    private fun reloadPushesState() {
        // Before coreData exists, neither push nor switch state is read; evAppInitDone runs this
        // reload again later.
        if (App.get().coreData == null) {
            return
        }
        if (p4pSwitchesState == null) {
            ConfigStore.get().getSwitchesState(this, this)
        }
        App.get()?.pushManager?.pushesEnabledOnAppLevel()?.let {
            _pushesEnabledOnAppLevel.value = it
        }
    }

    override fun uiEvent(event: String?, data: Any?): Boolean {
        when (event) {
            "evPushchannelsUpdate", "evAppInitDone", "evPushStateSaved" -> {
                reloadPushesState()
                return true
            }
        }
        return false
    }

    override fun hideBlockingProgressDialog() {
        _p4pAnalyticsStateLoading.value = false
    }

    override fun p4pLifeSwitchesStateUpdate(switchesState: ConfigStore.P4pSwitchesState?) {
        p4pSwitchesState = switchesState
        switchesState?.let {
            // Only a stored value of 1 counts as enabled, so 0 or any other number shows false; a
            // null state leaves the previous value in place.
            _p4pAnalyticsEnabled.value = it.state_INAPP == 1
        }
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        p4pSwitchesState?.let {
            // If setState_INAPP yields null, nothing is saved; otherwise this object is passed as
            // both callbacks, as it is for the initial fetch.
            val updatedState = it.setState_INAPP(enabled)
            updatedState?.saveState(this, this)
        }
    }

    fun setPushesEnabledOnAppLevel(enabled: Boolean) = App.get()?.pushManager?.setPushesEnabledOnAppLevel(enabled)

    override fun showBlockingProgressDialog() {
        _p4pAnalyticsStateLoading.value = true
    }
}
