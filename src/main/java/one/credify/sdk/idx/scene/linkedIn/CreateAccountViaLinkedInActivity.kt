/*
 * Runs a LinkedIn OIDC sign-in and turns the returned access token into a new account, reporting
 * the outcome through the SDK's shared createAccountViaLinkedInEmitter. onCreate reads the client
 * id, client secret and redirect url from the launch intent and hands them to LoginManager.
 * LoginManager answers through the LoginResultCallback methods once onActivityResult forwards the
 * sign-in result. A token goes to the presenter, whose createAccountSuccess or createAccountFailed
 * callback ends the flow; a cancel, an error or a missing value ends it directly. Each exit path
 * reports to the emitter, if set, and then calls close.
 */
package one.credify.sdk.idx.scene.linkedIn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import one.credify.sdk.core.model.Entity
import one.credify.sdk.idx.R
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.scene.base.SDKMVPBaseActivity
import one.credify.sdk.login.LoginManager

class CreateAccountViaLinkedInActivity :
    SDKMVPBaseActivity<CreateAccountViaLinkedInContract.View, CreateAccountViaLinkedInContract.Presenter>(),
    CreateAccountViaLinkedInContract.View,
    LoginManager.LoginResultCallback {
    companion object {
        private const val INTENT_CLIENT_ID = "INTENT_CLIENT_ID"
        private const val INTENT_CLIENT_SECRET = "INTENT_CLIENT_SECRET"
        private const val INTENT_OIDC_REDIRECT_URL = "INTENT_OIDC_REDIRECT_URL"

        /**
         * Packs the three sign-in values into the intent under the keys that onCreate reads back;
         * nothing starts until the activity is created.
         */
        fun startActivity(
            context: Context,
            clientId: String,
            clientSecret: String,
            oidcRedirectUrl: String
        ) {
            val intent = Intent(context, CreateAccountViaLinkedInActivity::class.java)
            intent.putExtra(INTENT_CLIENT_ID, clientId)
            intent.putExtra(INTENT_CLIENT_SECRET, clientSecret)
            intent.putExtra(INTENT_OIDC_REDIRECT_URL, oidcRedirectUrl)

            context.startActivity(intent)
        }
    }

    /**
     * Built lazily on first use, after the activity exists, from the SDK's account use case and
     * the base activity's disposables, which the presenter adds its subscription to.
     */
    override val mPresenter: CreateAccountViaLinkedInContract.Presenter by lazy {
        val sdk = SharedObject.instance.sdk
        CreateAccountViaLinkedInPresenter(
            sdk.accountUseCase, disposables
        )
    }

    override val mView: CreateAccountViaLinkedInContract.View
        get() = this

    override val container: Int =
        0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.credify_idx_sdk_activity_kyc)

        // The intent is read with safe calls, so a missing extra yields null here instead of
        // throwing.
        val clientId = intent?.getStringExtra(INTENT_CLIENT_ID)
        val clientSecret = intent?.getStringExtra(INTENT_CLIENT_SECRET)
        val oidcRedirectUrl = intent?.getStringExtra(INTENT_OIDC_REDIRECT_URL)
        // If any of the three is null or empty, for example a blank redirect url, the flow fails
        // with one combined message and no login starts.
        if (clientId.isNullOrEmpty() || clientSecret.isNullOrEmpty() || oidcRedirectUrl.isNullOrEmpty()) {
            SharedObject.instance.sdk.createAccountViaLinkedInEmitter?.onError(
                Exception("Client Id, Client Secret, OIDC Redirect Url are required")
            )
            close()

            return
        }

        // All three values are non-empty here, and this activity is passed as the callback that
        // receives the token, the cancel or the error.
        LoginManager.getInstance().loginLinkedIn(
            this,
            clientId,
            clientSecret,
            oidcRedirectUrl,
            this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes each activity result on to LoginManager so that it can finish the login started
        // from onCreate.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(accessToken: String) {
        // Does not close yet; the activity stays open until the presenter calls
        // createAccountSuccess or createAccountFailed.
        mPresenter.createAccount(accessToken)
    }

    override fun onCancel() {
        // A user cancel reaches the caller as an error, not as a separate outcome.
        SharedObject.instance.sdk.createAccountViaLinkedInEmitter?.onError(Exception("User cancel the process"))
        close()
    }

    override fun onError(ex: Exception) {
        SharedObject.instance.sdk.createAccountViaLinkedInEmitter?.onError(ex)
        close()
    }

    override fun createAccountSuccess(entity: Entity) {
        SharedObject.instance.sdk.createAccountViaLinkedInEmitter?.onSuccess(entity)
        close()
    }

    override fun createAccountFailed(throwable: Throwable) {
        SharedObject.instance.sdk.createAccountViaLinkedInEmitter?.onError(throwable)
        close()
    }

    // Releases the pending emitter so the result is delivered only once
    private fun close() {
        SharedObject.instance.sdk.createAccountViaLinkedInEmitter = null
        finish()
    }
}
