/*
 * Runs the LinkedIn OAuth sign-in inside a WebView and hands an access token or an error back to
 * the calling activity. A caller starts it through startActivityForResult with the client id,
 * client secret and redirect URL as extras. onCreate checks these and loads the authorization URL
 * that the presenter builds. LinkedInWebViewClient catches any navigation to the redirect URL and
 * passes it to the presenter. The presenter checks the state token, swaps the code for a token and
 * calls back getAccessTokenSuccess or getAccessTokenFailed, which return the result through
 * returnResultOK or returnResultError.
 */
package one.credify.sdk.login.scenes.linkedIn

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import one.credify.sdk.idx.R
import one.credify.sdk.login.scenes.base.MVPBaseActivity
import one.credify.sdk.login.utils.Constant

internal class LoginLinkedInActivity : MVPBaseActivity<LoginLinkedInContract.View, LoginLinkedInContract.Presenter>(),
    LoginLinkedInContract.View {

    /**
     * Created lazily, once per activity. The same instance builds the authorization URL and later
     * checks the redirect's state token, so the state it stores must survive until the redirect
     * arrives.
     */
    override val mPresenter: LoginLinkedInContract.Presenter by lazy { LoginLinkedInPresenter() }
    override val mView: LoginLinkedInContract.View
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credify_sdk_login_linked_in)

        val clientId = intent.getStringExtra(INTENT_CLIENT_ID)
        val clientSecret = intent.getStringExtra(INTENT_CLIENT_SECRET)
        val oidcRedirectUrl = intent.getStringExtra(INTENT_OIDC_REDIRECT_URL)
        // All three extras must be non-null and non-empty. If any one is missing, the WebView is
        // never set up and an error result is returned at once.
        if (!clientId.isNullOrEmpty() && !clientSecret.isNullOrEmpty() && !oidcRedirectUrl.isNullOrEmpty())
            setupLinkedIn(mPresenter, clientId, clientSecret, oidcRedirectUrl)
        else {
            val intent = Intent().apply {
                putExtra(
                    Constant.ERROR_RESULT,
                    Exception("LinkedIn client id/client secret is null")
                )
            }
            returnResultError(intent)
        }
    }

    override fun getAccessTokenSuccess(accessToken: String) {
        val intent = Intent().apply {
            // The token string goes under Constant.ACCESS_TOKEN_RESULT.
            putExtra(Constant.ACCESS_TOKEN_RESULT, accessToken)
        }
        returnResultOK(intent)
    }

    /**
     * The presenter calls this synchronously when a redirect check fails, or from OkHttp's
     * callback thread after the token request.
     */
    override fun getAccessTokenFailed(message: String?) {
        val intent = Intent().apply {
            // A null message leaves the intent with no ERROR_RESULT extra, so the error result
            // carries no exception.
            message?.let {
                putExtra(Constant.ERROR_RESULT, Exception(it))
            }
        }
        returnResultError(intent)
    }

    // Setup linked in
    private fun setupLinkedIn(
        presenter: LoginLinkedInContract.Presenter,
        clientId: String,
        clientSecret: String,
        oidcRedirectUrl: String
    ) {
        // The safe call skips all setup if the layout has no wvWebView.
        findViewById<WebView>(R.id.wvWebView)?.run {
            requestFocus(android.view.View.FOCUS_DOWN)
            // Clears history and cache so this run does not start from pages or data kept by an
            // earlier load.
            clearHistory()
            clearCache(true)
            // The client is set before loadUrl so that every navigation, the first one included,
            // is checked against the redirect URL.
            webViewClient = LinkedInWebViewClient(presenter, clientId, clientSecret, oidcRedirectUrl)
            // Building the URL also stores a fresh state token in the presenter, and
            // getAccessToken compares against that token later.
            loadUrl(mPresenter.buildAuthorizationUrl(clientId, oidcRedirectUrl))
        }
    }

    inner class LinkedInWebViewClient(
        private val mPresenter: LoginLinkedInContract.Presenter,
        private val mClientId: String,
        private val mClientSecret: String,
        private val mOidcRedirectUrl: String
    ) :
        WebViewClient() {
        /**
         * Prefix match: for a redirect URL R, a navigation to R followed by "?code=...&state=..."
         * is intercepted. Returning true stops the WebView loading it; returning false lets the
         * LinkedIn pages load as usual.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith(mOidcRedirectUrl)) {
                handleUrl(url)
                return true
            }
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs after every finished page, even when no progress bar was shown.
            dismissProgressBar()
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request returns false and leaves the navigation to the WebView.
            val url = request?.run {
                url.toString()
            } ?: return false
            return if (url.startsWith(mOidcRedirectUrl)) {
                handleUrl(url)
                true
            } else {
                false
            }
        }

        private fun handleUrl(url: String) {
            // The whole redirect URL is passed on; the presenter reads state, error and code from
            // its query.
            mPresenter.getAccessToken(url, mClientId, mClientSecret, mOidcRedirectUrl)
        }
    }

    companion object {
        private const val INTENT_CLIENT_ID = "INTENT_CLIENT_ID"
        private const val INTENT_CLIENT_SECRET = "INTENT_CLIENT_SECRET"
        private const val INTENT_OIDC_REDIRECT_URL = "INTENT_OIDC_REDIRECT_URL"

        /**
         * The only way in: it puts the three extras under the private keys that onCreate reads,
         * and the result comes back to the caller's onActivityResult with requestCode.
         */
        fun startActivityForResult(
            activity: Activity,
            clientId: String,
            clientSecret: String,
            oidcRedirectUrl: String,
            requestCode: Int
        ) {
            val intent = Intent(activity, LoginLinkedInActivity::class.java).apply {
                putExtra(INTENT_CLIENT_ID, clientId)
                putExtra(INTENT_CLIENT_SECRET, clientSecret)
                putExtra(INTENT_OIDC_REDIRECT_URL, oidcRedirectUrl)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
