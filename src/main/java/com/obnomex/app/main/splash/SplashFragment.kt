/*
 * Shows the splash layout and, once the shared startup signal emits, chooses between the boarding
 * flow and the main screen. The view model is scoped to the activity, so every fragment in that
 * activity shares one instance and one init signal. The choice itself is made by the view model at
 * the moment of emission.
 */
package com.obnomex.app.main.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.obnomex.app.binding.FragmentSplashBinding
import delius.klasing.android.R

class SplashFragment : HiltSplashFragment() {

    private val viewModel: SplashViewModel by activityViewModels()

    private var binding: FragmentSplashBinding? = null

    override val navigationBarColor: Int = R.color.appBackground

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSplashBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once app initialisation is done, continue to boarding or straight to the main screen.
        viewModel.appInitDone.observe(viewLifecycleOwner) {
            // Any emitted value triggers navigation, because the ViewState content is never
            // inspected. The observer stops along with the view lifecycle.
            if (viewModel.shouldShowBoarding()) {
                viewModel.navigateToBoarding()
            } else {
                viewModel.navigateToMain()
            }
        }
    }
}
