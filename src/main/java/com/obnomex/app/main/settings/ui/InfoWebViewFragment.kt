/*
 * Shows an HTML info page in a WebView. onCreate passes the key from the navigation arguments to
 * the activity-scoped SettingsViewModel. The view model loads the file and emits its content
 * through htmlFileKey, which InfoWebViewObserver receives for as long as the view exists.
 * LinkWebViewClient intercepts every navigation. Web URLs are handed to openUri and mailto links
 * with a recipient to sendFeedbackEmail, while anything else is dropped.
 */
package com.obnomex.app.main.settings.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.MailTo
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.obnomex.app.binding.FragmentWebViewInfoBinding
import com.obnomex.app.main.settings.SettingsViewModel

open class InfoWebViewFragment : HiltInfoWebViewFragment(), View.OnClickListener {
    /**
     * Scoped to the activity, so the saved key and loaded content are shared with other settings
     * screens and outlive this fragment.
     */
    private val viewModel: SettingsViewModel by activityViewModels()
    private val navArgs: InfoWebViewFragmentArgs by navArgs()

    private var binding: FragmentWebViewInfoBinding? = null
    protected lateinit var webView: WebView
    protected lateinit var backBtn: View

    /**
     * Only backBtn reacts. Clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        if (v == backBtn) {
            activity?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val htmlFileKey = navArgs.htmlFileKey
        // Saved here, before onViewCreated starts observing, so the key is in place once the
        // observer attaches.
        viewModel.saveHtmlFileKey(htmlFileKey)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWebViewInfoBinding.inflate(inflater, container, false)
        webView = binding!!.webView
        backBtn = binding!!.backButton

        return binding!!.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not keep the destroyed view hierarchy until
        // the next onCreateView.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backBtn.setOnClickListener(this)
        webView.setWebViewClient(LinkWebViewClient())

        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        // Tied to the view lifecycle, so observation stops with the view and a recreated view
        // registers a fresh observer.
        viewModel.htmlFileKey.observe(getViewLifecycleOwner(), InfoWebViewObserver(this))
    }

    inner class LinkWebViewClient : WebViewClient() {
        private fun handleUri(url: Uri) {
            val urlString = url.toString()
            // Both checks must accept the string for it to open as a web link. Otherwise only a
            // mailto scheme is handled, and any other URI is ignored.
            if (URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()) {
                viewModel.openUri(url)
            } else if ("mailto" == url.getScheme()) {
                // The recipient comes from the URI. A mailto link without one dispatches nothing.
                val email = MailTo.parse(url).to
                if (email != null) {
                    viewModel.sendFeedbackEmail(email)
                }
            }
        }

        // Links are always handled by the app, never loaded inside the web view
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Any Throwable from parsing or handling is caught, so this still returns true and the
            // page stays.
            url?.let {
                try {
                    handleUri(Uri.parse(it))
                } catch (ignore: Throwable) {
                }
            }
            return true
        }

        /**
         * Unlike the string overload, exceptions are not caught here. A null request or URL is
         * skipped but still returns true, so nothing loads.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.also { url -> handleUri(url) }
            return true
        }
    }
}
