/*
 * Hosts the kiosk screen: it inflates the view binding, sends search-button clicks to the view
 * model and fills the swim-lane list with the view model's lanes. onViewCreated hands the view
 * model a Glide request manager tied to this fragment, and onDestroyView clears it before dropping
 * the binding, so the Glide setup follows the view's lifetime.
 */
package com.obnomex.app.main.kiosk.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.obnomex.app.binding.KioskFragmentBinding
import com.obnomex.app.main.kiosk.KioskViewModel
import com.obnomex.app.main.kiosk.adapter.SwimLaneAdapter

class KioskFragment : KioskFragmentBase(), View.OnClickListener {

    private var binding: KioskFragmentBinding? = null

    private val viewModel: KioskViewModel by viewModels()

    private val adapter by lazy { SwimLaneAdapter(viewModel) }

    override fun onClick(v: View?) {
        // The not-null assertion relies on clicks only arriving while the view exists, between
        // onCreateView and onDestroyView.
        val view = binding!!

        when (v) {
            view.searchButton -> viewModel.openSearch()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = KioskFragmentBinding.inflate(inflater, container, false).apply {
            searchButton.setOnClickListener(this@KioskFragment)
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearGlide()
        // Releasing the binding lets the destroyed view hierarchy be collected while the fragment
        // instance lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.setGlide(Glide.with(this))
        val binding = binding!!
        binding.swimLanes.setAdapter(adapter)
        adapter.submitList(viewModel.getSwimLanes())
    }
}
