/*
 * Hosts a popup web view, handing its web view and back button to the parent fragment once they
 * are inflated. While the fragment is started, the activity window background is transparent. On
 * stop, the window gets the app background color back.
 */
package com.obnomex.app.main.settings.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnomex.app.binding.FragmentPopupWebViewInfoBinding
import delius.klasing.android.R

class PopupInfoWebViewFragment:  HiltPopupInfoWebViewFragment(){

    private var binding2: FragmentPopupWebViewInfoBinding? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding2 = FragmentPopupWebViewInfoBinding.inflate(
            inflater, container, false
        )
        // These parent properties are set before the view is returned, so they point at the newly
        // inflated views.
        this.webView = binding2!!.webView
        this.backBtn = binding2!!.backButton
        return binding2!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window background is set here and reset in onStop as a pair, so other screens see
        // the normal background once this one stops.
        activity?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStop() {
        activity?.window?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.appBackground
                )
            )
        )
        super.onStop()
    }
}
