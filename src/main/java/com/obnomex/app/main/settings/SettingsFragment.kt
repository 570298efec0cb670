/*
 * Builds the settings screen: it inflates a view binding, routes clicks on its rows to the
 * activity-scoped SettingsViewModel and fills a link list through LinkAdapter. After the view
 * exists, it observes view-model LiveData to show the restore message, the link list, the
 * logged-in user or the login row, and the storage option. All observers use the view lifecycle,
 * so they stop when the view is destroyed and the binding is cleared. Logout goes through a
 * confirmation dialog before the view model is called.
 */
package com.obnomex.app.main.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.welritec.debug.DebugWelritecFragment
import com.obnomex.app.binding.FragmentSettingsBinding
import com.obnomex.app.main.settings.links.LinkAdapter
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.DialogAction
import delius.klasing.android.R

class SettingsFragment : SettingsFragmentBase(), View.OnClickListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; non-null only while the view exists.
     */
    private var binding: FragmentSettingsBinding? = null

    private val viewModel: SettingsViewModel by activityViewModels()

    /**
     * Matches the clicked view by identity against the binding's views; a view with no branch does
     * nothing.
     */
    override fun onClick(view: View?) {
        // Clicks only arrive while the view exists, so the binding is set here.
        val binding = binding!!
        when (view) {
            binding.pushActivation -> viewModel.navigateToDestination(R.id.action_to_fragment_push_notifications)
            binding.redeemCode -> viewModel.navigateToDestination(R.id.action_to_fragment_redeem_coupon)
            binding.restorePurchases -> viewModel.restorePurchases()
            binding.googlePlaySubscriptions -> viewModel.openSubscriptions()
            binding.dataProtection -> viewModel.openInfo("privacy")
            binding.imprint -> viewModel.openInfo("impressum")
            binding.feedback -> viewModel.sendFeedback(FeedbackSender.FeedbackType.TECHNICAL)
            binding.feedbackAbo -> viewModel.sendFeedback(FeedbackSender.FeedbackType.ABO)
            binding.settingsLogin -> viewModel.navigateToDestination(R.id.action_fragment_settings_to_fragment_login)
            binding.search -> viewModel.openSearch()
            binding.manageAppId -> viewModel.navigateToDestination(R.id.action_fragment_settings_to_fragment_manage_app_id)
            binding.logout -> {
                // Only the positive button triggers manageExternalSubscription; the negative
                // button has no action.
                val vDialog = App.i().dialogManager.create(R.string.logout_confirmation)
                vDialog.setPositiveButton(R.string.logout, object : DialogAction() { override fun execute() = viewModel.manageExternalSubscription() })
                vDialog.setNegativeButton(R.string.cancel, null)
                vDialog.show()
            }
            binding.settingsSdCard -> { viewModel.showStorageOptions() }
            binding.welritecDebug -> { DebugWelritecFragment.show() }
        }
    }

    /**
     * Created once per fragment and shared with the view model, so a recreated view reuses the
     * same adapter.
     */
    private val linksAdapter by lazy {
        LinkAdapter(viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentSettingsBinding.inflate(inflater,container,false)
        this.binding = binding
        binding.pushActivation.setOnClickListener(this)
        binding.redeemCode.setOnClickListener(this)
        binding.restorePurchases.setOnClickListener(this)
        binding.googlePlaySubscriptions.setOnClickListener(this)
        binding.dataProtection.setOnClickListener(this)
        binding.imprint.setOnClickListener(this)
        binding.feedback.setOnClickListener(this)
        binding.feedbackAbo.setOnClickListener(this)
        binding.settingsLogin.setOnClickListener(this)
        binding.logout.setOnClickListener(this)
        binding.search.setOnClickListener(this)
        binding.settingsSdCard.setOnClickListener(this)
        binding.manageAppId.setOnClickListener(this)
        binding.welritecDebug.setOnClickListener(this)
        // Hidden unless an app config exists and reports debug mode.
        binding.welritecDebug.isVisible = App.i().appConfig?.isDebug == true
        binding.linksList.layoutManager = LinearLayoutManager(binding.linksList.context)
        binding.linksList.adapter = linksAdapter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.appVersion.text = App.i().version.versionName()
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, which keeps
        // the binding non-null inside these callbacks.
        viewModel.restoreDone.observe(
            viewLifecycleOwner,
            SettingsMessageObserver.INSTANCE
        )
        viewModel.settingsLinks.observe(viewLifecycleOwner) { links ->
            linksAdapter.submitList(links)
            // The links section is hidden when the list is empty.
            binding!!.linksContainer.isVisible = links.isNotEmpty()
        }

        viewModel.externalAboState.observe(viewLifecycleOwner) { entitlement ->
            if (entitlement != null) {
                binding!!.loggedUserEmail.text = entitlement.username
            }
            binding!!.loggedUserContainer.isVisible = entitlement != null
            binding!!.settingsLogin.isVisible = entitlement == null
        }

        viewModel.storageOptionsAvailable.observe(viewLifecycleOwner) { storageOptionsAvailable ->
            binding!!.settingsSdCard.isVisible = storageOptionsAvailable
        }
    }
}
