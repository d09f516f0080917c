package one.credify.sdk.login

import android.app.Activity
import android.content.Intent

/**
 * Every login result arrives through onActivityResult, so the host must forward its own
 * onActivityResult calls here. Each callback passed to a login method is invoked at most once.
 */
interface LoginApi {

    /**
     * Start the Facebook login
     *
     * @param activity this is a host activity, you can pass a host from Activity or Fragment.
     * @param applicationId Facebook app id.
     * @param callback a callback for notify the login result.
     */
    fun loginFacebook(activity: Activity, applicationId: String,
                      callback: LoginManager.LoginResultCallback)

    /**
     * Start the LinkedIn login
     *
     * @param activity this is a host activity, you can pass a host from Activity or Fragment.
     * @param clientId LinkedIn client id.
     * @param clientSecret LinkedIn client secret.
     * @param oidcRedirectUrl your specific sign in LinkedIn URL.
     * @param callback a callback for notify the login result.
     */
    fun loginLinkedIn(activity: Activity, clientId: String, clientSecret: String,
                      oidcRedirectUrl: String,
                      callback: LoginManager.LoginResultCallback)

    /**
     * After the login process from Facebook or LinkedIn. you need to receive the login
     * result callback from your activity or fragment.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
}
