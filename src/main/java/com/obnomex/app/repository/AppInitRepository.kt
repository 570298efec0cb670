/*
 * Signals when app initialisation has finished and starts the TMGS manager once its prerequisites
 * exist. It listens for init-done, user-id and document-access events; each one retries TMGS
 * start-up, and init-done also publishes the view state on appInitDone through the main looper. It
 * also keeps a boarding flag in shared preferences that reads true until setBoardingShown stores
 * false.
 */
package com.obnomex.app.repository

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obnomex.p4p.policies.userid.UserIdPolicy
import com.obnomex.app.search.TmgsArticleHandler
import com.obnomex.app.engine.policies.AppInitPolicy
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.events.EventListener
import com.obnomex.events.EventManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.ViewState
import com.obnomex.p4p.policies.network.NetworkPolicy
import com.obnomex.p4p.tmgs.TMGSManager

class AppInitRepository(
    private val appInitPolicy: AppInitPolicy,
    private val networkPolicy: NetworkPolicy,
    private val accessPolicy: ExternalAboPolicy,
    private val userIdPolicy: UserIdPolicy,
    private val tmgsAppCallback: TmgsArticleHandler,
    private val sharedPreferences: SharedPreferences,
) : EventListener {

    companion object {
        private const val SP_SHOULD_SHOW_BOARDING = "spShouldShowBoarding"
    }

    private val _appInitDone = MutableLiveData<ViewState?>()

    val appInitDone = _appInitDone as LiveData<ViewState?>

    init {
        EventManager.register("evAppInitDone", this)
        EventManager.register("evUserIdEstablished", this)
        EventManager.register("evDocAccessUpdated", this)
        // an init that ended before this repository existed counts as well
        App.get().viewState?.let { uiEvent("evAppInitDone", it) }
    }

    /**
     * Starts TMGS only when the view state, user id and access model are all present; otherwise it
     * waits for a later event. TMGSManager.init runs only while no manager exists.
     */
    private fun initTMGS() {
        if (App.get().viewState == null) {
            return
        }
        if (userIdPolicy.getUserId() == null) {
            return
        }
        if (accessPolicy.getAccessModel() == null) {
            return
        }
        if (TMGSManager.get() == null) {
            TMGSManager.init(tmgsAppCallback)
        }
    }

    fun setBoardingShown() {
        sharedPreferences.edit()
            .putBoolean(SP_SHOULD_SHOW_BOARDING, false)
            .apply()
    }

    fun shouldShowBoardingScreen(): Boolean {
        return sharedPreferences.getBoolean(SP_SHOULD_SHOW_BOARDING, true)
    }

    override fun uiEvent(message: String?, data: Any?): Boolean {
        return when (message) {
            "evAppInitDone" -> {
                val fastInit = appInitPolicy.isFastInit
                // The 1000 ms delay applies only to a fast init reached while offline; a normal
                // init posts on the next main-loop turn.
                val timeoutMs = if (fastInit) 1000L else 0L
                if (fastInit && networkPolicy.isOnline()) {
                    return true
                }
                initTMGS()
                // Posting to the main looper lets setValue run on the main thread whatever thread
                // sent the event; a payload that is not a ViewState publishes null.
                Handler(Looper.getMainLooper()).postDelayed({
                    _appInitDone.value = if (data is ViewState) data else null
                }, timeoutMs)
                true
            }
            "evUserIdEstablished",
            "evDocAccessUpdated" -> {
                initTMGS()
                true
            }
            else -> false
        }
    }
}
