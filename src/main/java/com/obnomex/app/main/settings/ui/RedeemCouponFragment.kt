/*
 * Lets the user type a coupon code and redeem it through the activity-scoped SettingsViewModel.
 * The code can be submitted with the redeem button or the keyboard's done action. Submitting
 * disables the button, shows a progress indicator and asks the view model to redeem. The
 * couponStatus observer later restores the button and shows a dialog with the status message. The
 * binding is valid only between onCreateView and onDestroyView.
 */
package com.obnomex.app.main.settings.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.obnomex.app.binding.FragmentRedeemCouponBinding
import com.obnomex.app.main.settings.SettingsViewModel
import com.obnomex.app.usecases.account.CouponRedemption
import com.obnomex.p4p.core.App
import delius.klasing.android.R

class RedeemCouponFragment : HiltRedeemCouponFragment(), View.OnClickListener {

    private var _binding: FragmentRedeemCouponBinding? = null
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<SettingsViewModel>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRedeemCouponBinding.inflate(inflater, container, false)

        binding.backButton.setOnClickListener(this)
        binding.redeemButton.setOnClickListener(this)
        binding.redeemButton.apply { clipToOutline = true }


        with(binding.textInput) {
            onFocusChangeListener = CouponFocusChangeListener(this@RedeemCouponFragment)

            setOnEditorActionListener(CouponEditorActionListener(this@RedeemCouponFragment))
        }

        return binding.root
    }

    /**
     * Focus is cleared before the text is read. A null text returns at once, and an empty code
     * does nothing, which leaves the button enabled.
     */
    private fun submitCoupon() {
        val input = binding.textInput
        input.clearFocus()
        val coupon = input.text?.toString() ?: return
        if (coupon.isNotEmpty()) {
            binding.redeemButton.isEnabled = false
            binding.redeemProgress.visibility = View.VISIBLE
            viewModel.redeemCoupon(coupon)
        }
    }

    /**
     * Undoes the busy state set by submitCoupon and shows a dialog with only an OK button, taking
     * its text from the status's messageResId.
     */
    private fun showRedeemResult(status: CouponRedemption.CouponStatus) {
        binding.redeemButton.isEnabled = true
        binding.redeemProgress.visibility = View.INVISIBLE

        val dialog = App.appCtx().dialogHelper.DialogBuilder(getString(status.messageResId))

        dialog.setPositiveButton(getString(R.string.ok), null)
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onClick(view: View?) {
        // Views are compared by identity with the binding's buttons, and any other view is
        // ignored.
        when (view) {
            binding.backButton -> {
                activity?.onBackPressed()
            }
            binding.redeemButton -> {
                submitCoupon()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with viewLifecycleOwner, so results that arrive after onDestroyView do not
        // touch the cleared binding.
        viewModel.couponStatus.observe(viewLifecycleOwner) { showRedeemResult(it) }
    }

    companion object {
        const val INITIAL_STATE = 0

        /** The keyboard action of the code input: "done" sends the code. */
        @JvmStatic
        fun handleEditorAction(fragment: RedeemCouponFragment, view: TextView?, actionId: Int, event: KeyEvent?) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                fragment.submitCoupon()
            }
        }
    }
}
