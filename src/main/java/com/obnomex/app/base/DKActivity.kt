/*
 * Base activity that runs navigation events against a given NavController, classifies screens as
 * smartphone-sized, locks such screens to portrait at creation and lays content out behind the
 * system bars. Subclasses supply navHostId for their main nav host, which BaseFragment compares
 * against. The companion builds activity-launch extras that replace the current task.
 */
package com.obnomex.app.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.obnomex.app.navigation.IntentEvent
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigateWithControllerEvent
import com.obnomex.app.navigation.NavigationEvent
import com.obnomex.app.navigation.PopBackStackEvent
import com.obnomex.app.navigation.SendEmailEvent
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import delius.klasing.android.R

open class DKActivity : P4PBaseActivity() {
	/**
	 * -1 unless a subclass overrides it with its nav host container id.
	 */
	open val navHostId: Int = -1

	protected fun findNavController(@IdRes navHost: Int): NavController {
		// Throws if no NavHostFragment exists under navHost.
		val navHostFragment = supportFragmentManager.findFragmentById(navHost) as NavHostFragment
		return navHostFragment.navController
	}

	protected fun handleNavEvent(event: NavigationEvent, navController: NavController) {
		// Navigation failures (e.g. a destination missing from the graph) are ignored
		try {
			when (event) {
				is NavigateWithControllerEvent -> {
					event.navigate(navController)
				}

				is NavigateToDestinationEvent<*> -> {
					val destination = event.destination()
					// Destinations that are not Int resource ids are skipped without navigating.
					if (destination is Int) {
						navController.navigate(destination, event.args, event.navOptions, event.extras)
					}
				}

				is IntentEvent -> {
					// When consumeIntent returns null, nothing is started.
					event.consumeIntent()?.let { startActivity(it) }
				}

				is PopBackStackEvent -> navController.popBackStack()
				else -> {}
			}
		} catch (e: Throwable) {
			// an e-mail with no e-mail app to take it: the user is told (as the app id screen does)
			if (e is ActivityNotFoundException && event is SendEmailEvent) {
				App.get().dialogManager.create(R.string.noEmailAppFound).setPositiveButton(R.string.ok, null).show()
			}
		}
	}

	override fun isSmartphoneUi(): Boolean {
		val displayMetrics = resources.displayMetrics
		val dpHeight = displayMetrics.heightPixels / displayMetrics.density
		val dpWidth = displayMetrics.widthPixels / displayMetrics.density
		val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

		// Width in portrait, height otherwise, decides: e.g. 1080 px wide at density 2.625 in
		// portrait is about 411 dp, which is at most 530, so this is smartphone UI.
		return (if (isPortrait) dpWidth else dpHeight) <= 530f
	}

	override fun onCreate(instance: Bundle?) {
		super.onCreate(instance)

		// On API 26 the orientation lock is skipped entirely.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			// Smartphone-sized screens are locked to portrait
			val displayMetrics = resources.displayMetrics
			val dpHeight = displayMetrics.heightPixels / displayMetrics.density
			val dpWidth = displayMetrics.widthPixels / displayMetrics.density
			val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
			if((if (isPortrait) dpWidth else dpHeight) <= 530f) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			}
		}

		with (window.decorView) {
			// Lets content draw under the status and navigation bars while keeping the layout
			// insets stable.
			systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		}

	}

	companion object {

		/**
		 * NEW_TASK with CLEAR_TASK clears the existing task, so the started activity becomes its
		 * root.
		 */
		@JvmStatic
		fun createNavOptions(): ActivityNavigator.Extras = ActivityNavigator.Extras.Builder()
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.build()
	}

}
