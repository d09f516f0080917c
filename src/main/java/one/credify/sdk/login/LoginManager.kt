/*
 * Starts a Facebook or LinkedIn login activity for a result and turns that result back into a
 * callback. Each login call stores its callback in a field for that provider. The host must
 * forward onActivityResult so the request code can pick that callback, which is called once and
 * then cleared. The returned intent carries either an access token or a serialized exception, and
 * anything else is reported as a cancel.
 */
package one.credify.sdk.login

import android.app.Activity
import android.content.Intent
import one.credify.sdk.login.scenes.facebook.LoginFacebookActivity
import one.credify.sdk.login.scenes.linkedIn.LoginLinkedInActivity
import one.credify.sdk.login.utils.Constant

/**
 * Handle the login from Facebook and LinkedIn (OpenId Connect)
 */
class LoginManager private constructor(): LoginApi {

    interface LoginResultCallback {
        /**
         * Login success
         * @param accessToken the access token result for provide it to verify.
         */
        fun onSuccess(accessToken: String)

        fun onCancel()

        fun onError(ex: Exception)
    }

    /**
     * Holds the callback until its result arrives; a second login for the same provider replaces
     * it, so only the latest caller is notified.
     */
    private var mFacebookCallback: LoginResultCallback? = null
    private var mLinkedInCallback: LoginResultCallback? = null

    override fun loginFacebook(activity: Activity, applicationId: String,
                               callback: LoginResultCallback) {

        mFacebookCallback = callback
        LoginFacebookActivity.startActivityForResult(activity, applicationId, FACEBOOK_LOGIN_REQUEST_CODE)
    }

    override fun loginLinkedIn(activity: Activity, clientId: String, clientSecret: String,
                               oidcRedirectUrl: String,
                               callback: LoginResultCallback) {

        mLinkedInCallback = callback
        LoginLinkedInActivity.startActivityForResult(activity, clientId, clientSecret, oidcRedirectUrl, LINKED_IN_LOGIN_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when(requestCode){
            FACEBOOK_LOGIN_REQUEST_CODE, LINKED_IN_LOGIN_REQUEST_CODE -> {

                val callback = when(requestCode){

                    FACEBOOK_LOGIN_REQUEST_CODE -> {
                        // With no stored callback the result is dropped without any notification.
                        mFacebookCallback ?: return
                    }

                    LINKED_IN_LOGIN_REQUEST_CODE -> {
                        mLinkedInCallback ?: return
                    }
                    else -> {
                        return
                    }
                }

                processForLoginResult(resultCode, intent, callback)

                // Clearing after delivery means a repeated result with the same code finds null
                // above and returns early.
                when(requestCode){
                    FACEBOOK_LOGIN_REQUEST_CODE -> {
                        mFacebookCallback = null
                    }
                    LINKED_IN_LOGIN_REQUEST_CODE -> {
                        mLinkedInCallback = null
                    }
                }
            }
            else -> {

            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // MARK: - Privates
    // -------------------------------------------------------------------------------------------

    private fun processForLoginResult(resultCode: Int, intent: Intent?, callback: LoginResultCallback) {

        // A null intent is reported as a cancel, whatever the result code is.
        if (intent == null){
            callback.onCancel()
            return
        }

        val accessToken = intent.getStringExtra(Constant.ACCESS_TOKEN_RESULT)

        // Both RESULT_OK and a non-empty token are needed; an OK result with an empty token falls
        // through to the error check.
        if(resultCode == Activity.RESULT_OK && !accessToken.isNullOrEmpty()){
            callback.onSuccess(accessToken)
            return
        }

        // The as? cast turns a missing or non-Exception extra into null. For example, a Facebook
        // cancel sends RESULT_CANCELED with an empty intent, so token and error are both null and
        // onCancel is called.
        val error = intent.getSerializableExtra(Constant.ERROR_RESULT) as? Exception

        if (error != null){
            callback.onError(error)
            return
        }

        callback.onCancel()
    }

    // -------------------------------------------------------------------------------------------
    // MARK: - Statics
    // -------------------------------------------------------------------------------------------

    companion object {

        /**
         * These codes tell the two providers apart in onActivityResult, and results with any other
         * code are ignored.
         */
        private const val FACEBOOK_LOGIN_REQUEST_CODE = 5000
        private const val LINKED_IN_LOGIN_REQUEST_CODE = 5001

        private var INSTANCE: LoginManager? = null

        /**
         * Get the LoginApi instance
         */
        fun getInstance(): LoginApi {

            // Returns the stored instance when one is set; otherwise it creates and stores one
            // while holding the companion's lock.
            val instance = INSTANCE

            if(instance != null){
                return instance
            }

            synchronized(this){

                val newInstance = LoginManager()
                INSTANCE = newInstance

                return newInstance
            }
        }
    }
}
