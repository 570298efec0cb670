/*
 * Each member passes its arguments unchanged to the top-level function of the same name in this
 * package. The two visibility helpers are the exception: they call the View extension
 * setVisibilityState directly.
 */
package app.ui.util

import android.view.View
import android.view.ViewGroup
import app.config.GroupInfo
import com.obnomex.app.di.AppModule
import eightbitlab.com.blurview.BlurView

/** The helpers of UiUtils.kt under the name the Kotlin callers use (`UiUtils.x(...)`). */
object UiUtils {
    fun provideDispatcher(module: AppModule) = app.ui.util.provideDispatcher(module)

    fun findLatestIssue(group: GroupInfo) = app.ui.util.findLatestIssue(group)

    fun parseJson(s: String?) = app.ui.util.parseJson(s)

    fun collapseBlankLines(s: String) = app.ui.util.collapseBlankLines(s)

    fun setViewActivated(view: View, activated: Boolean) = app.ui.util.setViewActivated(view, activated)

    fun setupBlur(bottomNavigation: BlurView, rootView: ViewGroup) = app.ui.util.setupBlur(bottomNavigation, rootView)

    /**
     * When gone is left out it is true, so callers that pass only visible make the call
     * setVisibilityState(visible, true).
     */
    fun setVisibilityState(view: View, visible: Boolean, gone: Boolean = true) = view.setVisibilityState(visible, gone)

    /** Shown when [visible], otherwise gone. */
    fun setVisibilityOptional(view: View, visible: Boolean) = view.setVisibilityState(visible)
}
