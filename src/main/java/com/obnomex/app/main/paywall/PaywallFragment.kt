/*
 * Shows a paywall for one issue with a list of purchase options and an optional bundle offer, all
 * fed by LiveData from PaywallViewModel. onCreateView inflates the binding, wires click handlers
 * and sets up the two lists. onViewCreated gives the view model a Glide instance and observes the
 * issue, the paywall items and the bundle state. A non-null bundle state registers this fragment
 * on bundleSource and invokes it, and onSkuLoadingDone then fills in and enables the price button.
 * onDestroyView clears Glide, unregisters the listener and drops the binding.
 */
package com.obnomex.app.main.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.util.UiUtils
import com.bumptech.glide.Glide
import com.obnomex.app.usecases.BundleUseCases.LoadPrice.SkuLoadingListener
import com.obnomex.app.binding.FragmentPaywallBinding
import com.obnomex.app.main.paywall.adapter.BenefitsAdapter
import com.obnomex.app.main.paywall.adapter.PurchaseAdapter
import com.obnomex.app.util.BottomSpacingDecoration
import com.obnomex.app.util.GridSpacingDecoration
import com.obnomex.p4p.model.IssueBundle
import com.obnomex.util.FileSizeFormatter

class PaywallFragment : PaywallFragmentBase(), View.OnClickListener,
    SkuLoadingListener {
    private val viewModel by viewModels<PaywallViewModel>()
    /**
     * Lazy, so the adapter is built from the view model on first use in onCreateView.
     */
    private val purchaseAdapter by lazy { PurchaseAdapter(viewModel) }
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val benefitAdapter by lazy { BenefitsAdapter(requireContext()) }
    /**
     * Non-null only between onCreateView and onDestroyView, and every binding!! access depends on
     * that window.
     */
    private var binding: FragmentPaywallBinding? = null
    override val navigationBarColor = com.obnomex.app.R.color.boardingGradient_centerColor

    override fun onSkuLoadingDone() {
        // Adds a new observer on each completed load, and it acts only on states that carry an
        // sku; until then the button stays disabled by the onViewCreated observer.
        viewModel.bundleStateLive.observe(viewLifecycleOwner) { bundleInfo ->
            if(bundleInfo != null && bundleInfo.sku != null) {
                // The tag holds the bundle so that onClick can read it back as an IssueBundle.
                binding!!.paywallBundleContainer.bundlePriceButton.tag = bundleInfo
                binding!!.paywallBundleContainer.bundlePriceButton.isEnabled = true
                val priceText = getString(com.obnomex.app.R.string.paywall_bundle_price_template)
                // A missing price or currency is formatted as 0.0 and an empty string rather than
                // failing.
                val price = String.format(priceText
                    , bundleInfo.sku?.price ?: 0.0
                    , bundleInfo.sku?.currency ?: ""
                )
                binding!!.paywallBundleContainer.bundlePriceButton.text = price
                binding!!.paywallBundleContainer.bundlePriceButton.setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View?) {
       // Matches the clicked view against the bound view references by equality.
       when(v) {
           binding!!.closeButton -> {
               activity?.onBackPressed()
           }

           binding!!.privacyButton -> {
               viewModel.openWebInfo("privacy")
           }

           binding!!.paywallBundleContainer.bundlePriceButton -> {
               // The price button's listener and tag are both set only in onSkuLoadingDone, so
               // this cast sees the bundle stored there.
               viewModel.bundleRegistry.invoke(binding!!.paywallBundleContainer.bundlePriceButton.tag as IssueBundle)
           }
       }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPaywallBinding.inflate(inflater, container, false)
        binding!!.closeButton.setOnClickListener(this)
        binding!!.privacyButton.setOnClickListener(this)

        binding!!.purchaseOptionsList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = purchaseAdapter

            addItemDecoration(BottomSpacingDecoration(context, com.obnomex.app.R.dimen.paywall_purchase_item_spacing))
        }

        binding!!.paywallBundleContainer.benefitsList.apply {
            // A two-column grid is used only on a tablet in landscape, and the same check picks
            // the matching spacing decoration below.
            layoutManager = if (isTabletUi && isInLandscapeMode()) GridLayoutManager(this@PaywallFragment.context, 2) else LinearLayoutManager(
                this@PaywallFragment.context
            );
            adapter = benefitAdapter

            addItemDecoration(
                if (isTabletUi && isInLandscapeMode()) GridSpacingDecoration(
                    requireContext(),
                    com.obnomex.app.R.dimen.paywall_bundleBenefit_spacing
                ) else BottomSpacingDecoration(requireContext(), com.obnomex.app.R.dimen.paywall_bundleBenefit_spacing)
            )
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These run before the binding is nulled, because the listener's callback dereferences the
        // binding with !!.
        viewModel.clearGlide()
        viewModel.bundleSource.unregisterListener(this)

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Glide is bound to this fragment's lifecycle, and loadCover uses it for the issue cover.
        viewModel.setGlide(
            Glide.with(this)
        )

        viewModel.issueLive.observe(viewLifecycleOwner) { issue ->
            issue?.let {
                viewModel.loadCover(it, binding!!.paywallIssueCover)

                binding!!.issueTitle.text = it.publication.title
                binding!!.issueSize.text = getString(com.obnomex.app.R.string.paywall_download_prefix, FileSizeFormatter.format(it.fileSize))
                // Special issues show the bare display date, and all others wrap it in the date
                // prefix template.
                binding!!.issueDate.text =
                    if (it.isSpecial) it.displayDate else getString(com.obnomex.app.R.string.paywall_issue_date_prefix, it.displayDate)

                it.publication.releasePeriod?.let {
                    binding!!.issueReleasePeriod.text = it
                }
                // Special issues remove the period entirely, while a regular issue with no period
                // keeps its space as INVISIBLE.
                binding!!.issueReleasePeriod.visibility = if (it.isSpecial) View.GONE else if (it.publication.releasePeriod != null ) View.VISIBLE else View.INVISIBLE
                // For a special issue the title keeps its space on smartphones but collapses on
                // other layouts.
                binding!!.issueTitle.visibility = if (it.isSpecial) (if (isSmartphoneUi) View.INVISIBLE else View.GONE) else View.VISIBLE
            }
        }

        viewModel.paywallItemsLive.observe(viewLifecycleOwner, purchaseAdapter::submitList)

        viewModel.bundleStateLive.observe(viewLifecycleOwner) {
            // A null state hides the bundle container and ends processing there.
            UiUtils.setVisibilityState(binding!!.paywallBundleContainer.paywallView, it != null, true)
            if (it == null) {
                return@observe
            }
            binding!!.paywallBundleContainer.bundleName.text = String.format(getString(com.obnomex.app.R.string.paywall_bundle_name), it.name)
            // Stays disabled until onSkuLoadingDone receives a state with an sku.
            binding!!.paywallBundleContainer.bundlePriceButton.isEnabled = false

            // The slug selects a set of three cover drawables, and any slug other than the two
            // listed falls back to the default set.
            when (it.slug) {
                "auto" -> {
                    binding!!.paywallBundleContainer.covers.coverTwo.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_vwc)
                    binding!!.paywallBundleContainer.covers.coverOne.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_pok)
                    binding!!.paywallBundleContainer.covers.coverThree.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_california)
                }
                "wassersport" -> {
                    binding!!.paywallBundleContainer.covers.coverTwo.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_yac)
                    binding!!.paywallBundleContainer.covers.coverOne.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_sur)
                    binding!!.paywallBundleContainer.covers.coverThree.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_boo)
                }
                else -> {
                    binding!!.paywallBundleContainer.covers.coverTwo.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_tou)
                    binding!!.paywallBundleContainer.covers.coverOne.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_myb2)
                    binding!!.paywallBundleContainer.covers.coverThree.setImageResource(com.obnomex.app.R.drawable.ic_boarding_cover_bik)
                }
            }

            // Registering before invoke lets the completion callback reach onSkuLoadingDone, and
            // this happens on every non-null emission.
            viewModel.bundleSource.registerListener(this@PaywallFragment)
            viewModel.bundleSource.invoke(it)
        }
    }
}
