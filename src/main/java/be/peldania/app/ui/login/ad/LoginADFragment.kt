/*
 * Signs the user in through a web page shown in a WebView. The installed client shows the progress
 * bar while pages load and catches the navigation that carries the login code. That code goes to
 * LoginADViewModel.loginUser, whose callbacks land in onError, which shows a failure dialog, or
 * onLoggedIn, which hands over to LoginActivity.
 */
package be.peldania.app.ui.login.ad

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity
import com.afollestad.materialdialogs.MaterialDialog

class LoginADFragment : Fragment() {

    companion object {
        /**
         * Prefix that marks the redirect carrying the login code; everything after it is sent on
         * as the code.
         */
        const val BASE_REDIRECT_URL = "peldania-production://?code="

        fun newInstance() = LoginADFragment()
    }

    private lateinit var viewModel: LoginADViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_a_d, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LoginADViewModel::class.java)

        // initWebView calls requireView, so it must run after onCreateView has returned the
        // layout.
        initWebView()
    }

    private fun initWebView() {
        setPageLoading(true)
        requireView().findViewById<WebView>(R.id.webView).apply {
            // Drops cached pages, including disk files, before the sign-in page is loaded.
            clearCache(true)
            settings.javaScriptEnabled = true
            loadUrl(
                "https://login.example/oauth/redirect"
            )

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    setPageLoading(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    setPageLoading(false)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Intercept the OAuth redirect and log in with the received code
                    request?.url?.toString()?.takeIf { it.contains(BASE_REDIRECT_URL) }?.let { url ->
                        url.replace(BASE_REDIRECT_URL, "").let { code ->
                            Handler().postDelayed(
                                {
                                    // Shows the progress bar again 250 ms after the redirect is
                                    // caught, while the login call runs.
                                    setPageLoading(true)
                                }, 250
                            )
                            with(viewModel) {
                                loginUser(
                                    token = code,
                                    onError = ::onError,
                                    onSuccess = ::onLoggedIn
                                )
                            }
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

            }
        }
    }

    /**
     * Does nothing once the fragment has no view.
     */
    private fun setPageLoading(state: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
            if (state) View.VISIBLE else View.GONE
    }

    /**
     * The dialog offers only a cancel action, which leaves this screen through the activity's back
     * handling.
     */
    fun onError(message: String) {
        setPageLoading(false)
        MaterialDialog.Builder(requireContext())
            .title(resources.getString(R.string.dialog_ad_failed))
            .negativeText(resources.getString(R.string.common_cancel))
            .onNegative { _, _ ->
                requireActivity().onBackPressed()
            }
            .show()
    }

    /**
     * Requires the host activity to be a LoginActivity; any other host makes the cast throw.
     */
    fun onLoggedIn() {
        (requireActivity() as LoginActivity).showLoginTribeWelcomeFragment()
        setPageLoading(false)
    }
}
