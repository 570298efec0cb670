/*
 * Shows a login form with email and password fields, sends valid input to LoginViewModel and draws
 * the view model's state back onto the views. Clicks, focus changes and the keyboard action all
 * arrive at the fragment itself. LiveData observers registered in onViewCreated drive the progress
 * indicator, password masking and the forgot-password link through the companion helpers. The
 * binding exists only between onCreateView and onDestroyView, and every helper reads it with !!,
 * so they may run only while the view exists.
 */
package com.obnomex.app.main.settings.ui

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.obnomex.app.binding.LoginFragmentBinding
import com.obnomex.app.main.settings.LoginViewModel
import com.obnomex.p4p.core.App
import delius.klasing.android.R

class LoginFragment : HiltLoginFragment(), View.OnClickListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {
    val viewModel: LoginViewModel by viewModels()
    val args: LoginFragmentArgs by navArgs()
    private var binding: LoginFragmentBinding? = null

    /**
     * Holds a color resource id, not a color: the onboarding gradient color when args.inOnBoarding
     * is set, otherwise the drawer background. It is resolved once, since the navigation args of
     * this instance do not change.
     */
    private val getNavigationBarColor: Int by lazy {
        if (args.inOnBoarding)
            R.color.boardingGradient_startColor
        else
            R.color.drawerLayout_background
    }


    // handle clicks
    override fun onClick(v: View?) {
        // The action is picked by comparing the clicked view against the bound views; a view that
        // matches none of them, such as forgotPassword, does nothing here.
        if (v == binding!!.backButton)
            requireActivity().onBackPressed()
        else if (v == binding!!.loginButton)
            submitLogin()
        else if (v == binding!!.showHidePasswordButton) {
            // The toggle does not touch the field itself; it only flips passwordVisibility, and
            // that observer then swaps the icon and the masking. A null value counts as hidden, so
            // the first tap shows the password.
            if (viewModel.passwordVisibility.value == true)
                viewModel.hidePassword()
            else
                viewModel.showPassword()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoginFragmentBinding.inflate(inflater, container, false)
        binding!!.backButton.setOnClickListener(this)
        binding!!.loginButton.setOnClickListener(this)
        binding!!.forgotPassword.setOnClickListener(this)
        binding!!.showHidePasswordButton.setOnClickListener(this)
        // ContextCompat.getColor turns the lazily chosen resource id into the actual color for the
        // root background.
        binding!!.root.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                getNavigationBarColor
            )
        )
        binding!!.emailInput.onFocusChangeListener = this
        binding!!.passwordInput.onFocusChangeListener = this
        binding!!.passwordInput.setOnEditorActionListener(this)
        binding!!.loginButton.clipToOutline = true
        // Outside onboarding, tablet layouts stretch the content to full width. The cast requires
        // contentLayout's parent to be a LinearLayoutCompat, and the params are assigned back so
        // the new width is applied.
        if (!args.inOnBoarding && isTabletUi())
            binding!!.contentLayout.apply {
                val params = this.layoutParams as LinearLayoutCompat.LayoutParams
                params.width = LinearLayoutCompat.LayoutParams.MATCH_PARENT
                this.layoutParams = params
            }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override val navigationBarColor: Int get() {
        return getNavigationBarColor
    }

    /**
     * Any editor action from the password field submits the form, whatever the actionId; returning
     * true marks the action as consumed.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        submitLogin()
        return true
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Checks the current focus of both inputs instead of the hasFocus argument, so the
        // keyboard is hidden only once neither field holds focus.
        if (!binding!!.emailInput.hasFocus() && !binding!!.passwordInput.hasFocus())
            hideKeyboard(binding!!.root)
    }

    // send login request
    private fun submitLogin() {
        // Moving focus to focusableView makes both inputs lose focus, which runs onFocusChange and
        // hides the keyboard before the request is sent or the dialog shows.
        binding!!.emailInput.clearFocus()
        binding!!.passwordInput.clearFocus()
        binding!!.focusableView.requestFocus()
        // A null text ends the submission silently, without showing the empty-input dialog.
        val userName = binding!!.emailInput.text?.toString() ?: return
        val password = binding!!.passwordInput.text?.toString() ?: return
        // Only emptiness is checked, so input made only of spaces is passed to login unchanged.
        if (userName.isNotEmpty() && password.isNotEmpty())
            viewModel.login(userName, password)
        else {
            val dialog = App.get().getDialogs().create(R.string.login_message_empty)
            dialog.setButton(R.string.ok, null)
            dialog.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are tied to viewLifecycleOwner, so they stop before onDestroyView clears
        // the binding. The !! on emitted values means progress and visibility must never be posted
        // as null.
        viewModel.loginInProgress.observe(viewLifecycleOwner) { showLoginProgress(this, it!!) }
        viewModel.loginResult.observe(viewLifecycleOwner, LoginResultObserver(this))
        viewModel.forgotPasswordUrl.observe(viewLifecycleOwner) { bindForgotPasswordClick(this, it) }
        viewModel.passwordVisibility.observe(viewLifecycleOwner) { updatePasswordVisibility(this, it!!) }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, LoginBackPressedCallback(this))
    }

    companion object {
        const val INITIAL_STATE = 0
        /**
         * The companion helpers take the fragment as an argument and may read its private binding,
         * which must still be non-null when they run.
         */
        fun showLoginProgress(
            loginFragment: LoginFragment,
             loginInProgress: Boolean
        ) {
            loginFragment.binding!!.progress.visibility =
                if (loginInProgress) View.VISIBLE else View.GONE
        }

        fun bindForgotPasswordClick(
            loginFragment: LoginFragment,
             forgotPasswordUrl: String
        ) {
            // Each emitted URL replaces the click listener, so a click always uses the latest URL,
            // and the listener set in onCreateView is overwritten.
            loginFragment.binding!!.forgotPassword.setOnClickListener {
                openForgotPassword(
                    loginFragment,
                     forgotPasswordUrl, it
                )
            }
        }

        fun updatePasswordVisibility(loginFragment: LoginFragment, passwordVisibility: Boolean){
            // When the password is visible, the button shows the hide icon and the field shows
            // plain text; otherwise it shows the show icon and masks the input.
            loginFragment.binding!!.showHidePasswordButton.setImageResource(
                if (passwordVisibility) R.drawable.ic_password_hide else R.drawable.ic_password_show)
            loginFragment.binding!!.passwordInput.transformationMethod =
                if (passwordVisibility) HideReturnsTransformationMethod.getInstance()
                else PasswordTransformationMethod.getInstance()
        }

        private fun openForgotPassword(
            loginFragment: LoginFragment,
             url: String, view: View
        ) {
            loginFragment.viewModel.onForgotPasswordClicked(url)
        }
    }
}
