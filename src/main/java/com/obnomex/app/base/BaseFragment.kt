/*
 * Base fragment that, after its view is created, tints the window's navigation bar when it sits in
 * the activity's main nav host, and offers orientation and nav-controller helpers.
 */
package com.obnomex.app.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.obnomex.p4p.core.P4PBaseFragment
import delius.klasing.android.R

open class BaseFragment : P4PBaseFragment() {

	open val navigationBarColor: Int = R.color.bottomNavigation_background

	protected fun isInMainNavHost(): Boolean {
		// True only if the activity is a DKActivity and the view's direct parent has that
		// activity's navHostId; false while there is no view.
		return (activity as? DKActivity)?.navHostId?.let { navHostId ->
			(view?.parent as? ViewGroup)?.id == navHostId
		} ?: false
	}

	protected fun getCurrentOrientation(): Int {
		return resources.configuration.orientation
	}

	protected fun getNavController(@IdRes navHost: Int): NavController =
			(childFragmentManager.findFragmentById(navHost) as NavHostFragment).navController

	fun isInPortraitMode(): Boolean {
		return resources.getBoolean(R.bool.isPortrait)
	}

	fun isInLandscapeMode(): Boolean {
		return !isInPortraitMode()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupNavigationBarColor()
	}

	open fun setupNavigationBarColor() {
		// Applies only from API 27 up; the color resource id is resolved against this fragment's
		// context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && isInMainNavHost()) {
			activity?.window?.navigationBarColor = ContextCompat.getColor(requireContext(), navigationBarColor)
		}
	}
}
