/*
 * Pairs the LinkedIn login screen with its presenter. The view asks for an authorization URL and
 * forwards the redirect, and the presenter reports back a token or a failure message.
 */
package one.credify.sdk.login.scenes.linkedIn

import one.credify.sdk.login.scenes.base.BaseContract

internal class LoginLinkedInContract {
    interface Presenter : BaseContract.Presenter<View> {
        fun buildAuthorizationUrl(clientId: String, oidcRedirectUrl: String): String
        fun getAccessToken(url: String, clientId: String, clientSecret: String, oidcRedirectUrl: String)
    }

    interface View : BaseContract.View {
        fun getAccessTokenSuccess(accessToken: String)
        fun getAccessTokenFailed(message: String?)
    }
}
