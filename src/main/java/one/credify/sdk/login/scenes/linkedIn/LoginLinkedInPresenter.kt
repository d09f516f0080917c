/*
 * Builds the LinkedIn OAuth authorization-code request, then checks the redirect and exchanges its
 * code for an access token with OkHttp. buildAuthorizationUrl must run first, because it stores
 * the random state that getAccessToken compares with the redirect's state parameter. Failed
 * redirect checks report to the view synchronously. The token request runs asynchronously, and its
 * outcome reaches the view from OkHttp's callback.
 */
package one.credify.sdk.login.scenes.linkedIn

import android.net.Uri

import java.io.IOException
import java.security.SecureRandom

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import one.credify.sdk.login.scenes.base.BasePresenter

import org.json.JSONException
import org.json.JSONObject

internal class LoginLinkedInPresenter : BasePresenter<LoginLinkedInContract.View>(),
    LoginLinkedInContract.Presenter {
    companion object {
        /**
         * Two scopes joined by a space that is already percent-encoded, so the value is placed
         * into the URL as it is.
         */
        private const val SCOPE = "r_liteprofile%20r_emailaddress"
        private const val AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization"
        private const val GET_ACCESS_TOKEN_URL = "https://www.linkedin.com/oauth/v2/accessToken"
        private const val ACCESS_TOKEN_KEY = "access_token"
    }

    /**
     * Replaced on every buildAuthorizationUrl call. A redirect checked before any such call is
     * compared with this starting value.
     */
    private var state = "linkedin"

    override fun buildAuthorizationUrl(
        clientId: String,
        oidcRedirectUrl: String
    ): String {
        // Gives "linkedin" plus 32 hex characters, 40 characters in all. Each call overwrites the
        // previous value, so only a redirect from the newest authorization URL can pass.
        state = "linkedin" + generateStateToken()

        // Only redirect_uri is encoded. clientId and state go in as they are; state is hex and
        // needs no encoding.
        return "$AUTHORIZATION_URL?response_type=code&client_id=$clientId&scope=$SCOPE&state=$state&redirect_uri=${Uri.encode(oidcRedirectUrl)}"
    }

    private fun generateStateToken(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Each of the 16 random bytes becomes two lowercase hex digits, and a negative byte such
        // as -1 gives "ff". The result is always 32 characters.
        return bytes.joinToString("") { String.format("%02x", it) }
    }

    private fun buildGetAccessTokenUrl(
        clientId: String,
        clientSecret: String,
        oidcRedirectUrl: String,
        code: String
    ): String {
        return "$GET_ACCESS_TOKEN_URL?client_id=$clientId&redirect_uri=${Uri.encode(oidcRedirectUrl)}&grant_type=authorization_code" +
                "&client_secret=$clientSecret&code=$code"
    }

    override fun getAccessToken(
        url: String,
        clientId: String,
        clientSecret: String,
        oidcRedirectUrl: String
    ) {
        val uri = Uri.parse(url)

        // A missing state and a different state both fail with the same message, before error or
        // code is looked at.
        uri.getQueryParameter("state")?.let {
            if (it != state) {
                mView?.getAccessTokenFailed("State token doesn't match")
                return
            }
        } ?: run {
            mView?.getAccessTokenFailed("State token doesn't match")
            return
        }

        // This is a substring test on the whole URL. When it matches, the error parameter is
        // reported, or an empty string if that parameter is absent.
        if (url.contains("error")) {
            mView?.getAccessTokenFailed(uri.getQueryParameter("error") ?: "")
            return
        }
        val code = if (url.contains("code")) uri.getQueryParameter("code") else null

        // A null or empty code fails without any network call.
        if (code.isNullOrEmpty()) {
            mView?.getAccessTokenFailed("Authorization not received")
            return
        }

        // The progress bar is shown only when a request is about to go out, and both callbacks
        // dismiss it first.
        mView?.showProgressBar()

        val getTokenUrl = buildGetAccessTokenUrl(clientId, clientSecret, oidcRedirectUrl, code)
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder().url(getTokenUrl).build()

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, not the main
        // thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mView?.dismissProgressBar()
                mView?.getAccessTokenFailed(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                mView?.dismissProgressBar()
                val responseString = response.body?.string()

                if (responseString.isNullOrEmpty()) {
                    mView?.getAccessTokenFailed("Failed to get access token")
                    return
                }

                // A body that is not JSON is reported as a failure instead of throwing.
                val jsonObject = try {
                    JSONObject(responseString)
                } catch (e: JSONException) {
                    mView?.getAccessTokenFailed("Failed to get access token")
                    return
                }

                // The outcome depends only on the body. Any JSON object with access_token
                // succeeds, whatever the HTTP status, and anything else gives the generic failure.
                if (jsonObject.has(ACCESS_TOKEN_KEY)) {
                    mView?.getAccessTokenSuccess(jsonObject.getString(ACCESS_TOKEN_KEY))
                } else {
                    mView?.getAccessTokenFailed("Failed to get access token")
                }
            }
        })
    }
}
