/*
 * Runs a Facebook sign-in and turns the returned access token into a new account, reporting the
 * outcome through the SDK's shared createAccountViaFacebookEmitter. onCreate reads the app id from
 * the launch intent and hands control to LoginManager. LoginManager reports back through the
 * LoginResultCallback methods once onActivityResult forwards the sign-in result. A token goes to
 * the presenter, whose createAccountSuccess or createAccountFailed callback ends the flow; a
 * cancel, an error or a missing id ends it directly. Each exit path reports to the emitter, if one
 * is set, and then calls close.
 */
package one.credify.sdk.idx.scene.facebook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import one.credify.sdk.core.model.Entity
import one.credify.sdk.idx.R
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.scene.base.SDKMVPBaseActivity
import one.credify.sdk.login.LoginManager

class CreateAccountViaFacebookActivity :
    SDKMVPBaseActivity<CreateAccountViaFacebookContract.View, CreateAccountViaFacebookContract.Presenter>(),
    CreateAccountViaFacebookContract.View,
    LoginManager.LoginResultCallback {
    companion object {
        private const val INTENT_APP_ID: String = "INTENT_APP_ID"

        /**
         * Stores appId under INTENT_APP_ID so that onCreate can read it back; nothing starts until
         * the activity is created.
         */
        fun startActivity(context: Context, appId: String) {
            val intent = Intent(context, CreateAccountViaFacebookActivity::class.java)
            intent.putExtra(INTENT_APP_ID, appId)

            context.startActivity(intent)
        }
    }

    /**
     * Built lazily on first use, after the activity exists, from the SDK's account use case and
     * the base activity's disposables, which the presenter adds its subscription to.
     */
    override val mPresenter: CreateAccountViaFacebookContract.Presenter by lazy {
        val sdk = SharedObject.instance.sdk
        CreateAccountViaFacebookPresenter(
            sdk.accountUseCase, disposables
        )
    }

    override val mView: CreateAccountViaFacebookContract.View
        get() = this

    override val container: Int =
        0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.credify_idx_sdk_activity_kyc)

        val appId = intent?.getStringExtra(INTENT_APP_ID)
        // An empty string counts as missing, as does a launch without the extra; the emitter gets
        // an error and the activity closes before any login starts.
        if (appId.isNullOrEmpty()) {
            SharedObject.instance.sdk.createAccountViaFacebookEmitter?.onError(
                Exception("Application Id is required")
            )
            close()

            return
        }
        LoginManager.getInstance().loginFacebook(this, appId, this)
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
        SharedObject.instance.sdk.createAccountViaFacebookEmitter?.onError(Exception("User cancel the process"))
        close()
    }

    override fun onError(ex: Exception) {
        SharedObject.instance.sdk.createAccountViaFacebookEmitter?.onError(ex)
        close()
    }

    override fun createAccountSuccess(entity: Entity) {
        SharedObject.instance.sdk.createAccountViaFacebookEmitter?.onSuccess(entity)
        close()
    }

    override fun createAccountFailed(throwable: Throwable) {
        SharedObject.instance.sdk.createAccountViaFacebookEmitter?.onError(throwable)
        close()
    }

    // Releases the pending emitter so the result is delivered only once
    private fun close() {
        SharedObject.instance.sdk.createAccountViaFacebookEmitter = null
        finish()
    }
}
