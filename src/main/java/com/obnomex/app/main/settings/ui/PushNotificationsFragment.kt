/*
 * Shows two switches, one for pushes and one for analytics, and keeps them in step with the
 * activity-scoped SettingsViewModel. Toggling a switch sends the new value to the view model.
 * LiveData observers set up in onViewCreated write the view model's values back onto the switches
 * and lock the analytics switch while its state loads. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package com.obnomex.app.main.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.activityViewModels
import com.obnomex.app.binding.FragmentPushSettingsBinding
import com.obnomex.app.main.settings.SettingsViewModel

class PushNotificationsFragment : HiltPushNotificationsFragment(), View.OnClickListener {

    private var _binding: FragmentPushSettingsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; the observers use
     * viewLifecycleOwner, so they stop before the binding is cleared.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so this fragment shares the view model instance with other fragments
     * of the same activity.
     */
    private val viewModel by activityViewModels<SettingsViewModel>()

    private fun applyLoadingState(loading: Boolean) {
        // Only clickability is toggled, so the switch still shows its checked state while loading.
        binding.p4pAnalyticsSwitch.isClickable = !loading
    }

    private fun onPushSwitchChecked(button: CompoundButton, isChecked: Boolean) {
        viewModel.setPushesEnabled(isChecked)
    }

    private fun bindPushSwitchState(enabled: Boolean) {
        binding.newIssuesSwitch.isChecked = enabled
    }


    private fun onEmailSwitchChecked(button: CompoundButton, isChecked: Boolean) {
        viewModel.setAnalyticsEnabled(isChecked)
    }

    private fun bindEmailSwitchState(enabled: Boolean) {
        binding.p4pAnalyticsSwitch.isChecked = enabled
    }

    override fun onClick(view: View?) {
        if (view == binding.backButton) {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPushSettingsBinding.inflate(inflater, container, false)
        binding.backButton.setOnClickListener(this)

        binding.p4pAnalyticsSwitch.setOnCheckedChangeListener { button, isChecked ->
            onEmailSwitchChecked(
                button,
                isChecked
            )
        }

        binding.newIssuesSwitch.setOnCheckedChangeListener { button, isChecked ->
            onPushSwitchChecked(
                button,
                isChecked
            )
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.analyticsStateLoading.observe(viewLifecycleOwner) { applyLoadingState(it) }

        viewModel.analyticsEnabled.observe(viewLifecycleOwner) { bindEmailSwitchState(it) }
        viewModel.pushesEnabled.observe(viewLifecycleOwner) { bindPushSwitchState(it) }
    }
}
