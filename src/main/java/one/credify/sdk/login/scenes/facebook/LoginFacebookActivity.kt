package one.credify.sdk.login.scenes.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import one.credify.sdk.login.scenes.base.BaseLoginActivity
import one.credify.sdk.login.utils.Constant

/**
 * This activity will return the login result from startActivityForResult.
 * You can find how to use this activity in the onActivityResult of your Host Activity
 */
class LoginFacebookActivity : BaseLoginActivity(), FacebookCallback<LoginResult> {

    /**
     * Created on first use and shared by callback registration and onActivityResult.
     */
    private val mFBCallBackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    private val mPermissionList = listOf("public_profile", "email")

    // Properties of the intent
    private lateinit var mAppId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getInputData(intent)

        // An invalid app id has already been returned as an error
        if (!this::mAppId.isInitialized) {
            // getInputData has already called finish, but onCreate still runs, so return here to
            // skip the SDK setup.
            return
        }

        // Setup the FB SDK; a recreated screen only waits for the login it started before
        setup(mAppId, savedInstanceState == null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results to the Facebook SDK, which then calls onSuccess, onCancel or onError on
        // this activity.
        mFBCallBackManager.onActivityResult(requestCode, resultCode, data)
    }

    // -------------------------------------------------------------------------------------------
    // MARK: - FacebookCallback
    // -------------------------------------------------------------------------------------------

    override fun onSuccess(result: LoginResult?) {
        Log.d("FacebookLoginActivity", "Login FB success")

        val accessToken = result?.accessToken

        // Return result
        if(accessToken != null) {
            returnResultOK(Intent().apply {
                putExtra(Constant.ACCESS_TOKEN_RESULT, accessToken.token)
            })
        } else {
            // A success without a token is reported to the host as an error.
            returnResultError(Intent().apply {
                putExtra(Constant.ERROR_RESULT, Exception("Access token is null"))
            })
        }
    }

    override fun onCancel() {
        Log.d("FacebookLoginActivity", "Login FB cancel")
        // An empty intent has no token or error, so the host reads it as a cancel.
        returnResultError(Intent())
    }

    override fun onError(error: FacebookException?) {
        Log.d("FacebookLoginActivity", "Login FB error")
        returnResultError(Intent().apply {
            // With no error attached, the host reads the result as a cancel.
            if(error != null){
                putExtra(Constant.ERROR_RESULT, error)
            }
        })
    }

    // -------------------------------------------------------------------------------------------
    // MARK: - privates
    // -------------------------------------------------------------------------------------------

    private fun login(){

        LoginManager.getInstance().apply {
            // Clears any current session before a new login starts.
            logOut()
            logInWithReadPermissions(this@LoginFacebookActivity, mPermissionList)
        }
    }

    private fun setup(appId: String, startLogin: Boolean){

        // Initialize the FB SDK
        FacebookSdk.setApplicationId(appId)
        // The app id is set before initialization. Callback registration and login wait until the
        // SDK reports it is ready; the login starts only when startLogin is set.
        FacebookSdk.sdkInitialize(
            applicationContext,
            object : FacebookSdk.InitializeCallback {
                override fun onInitialized() {
                    Log.d("FacebookLoginActivity", "FB SDK is initialized")
                    LoginManager.getInstance()
                        .registerCallback(mFBCallBackManager, this@LoginFacebookActivity)
                    if (startLogin) login()
                }
            })
    }

    private fun getInputData(intent: Intent){

        val appId = intent.getStringExtra(INTENT_APP_ID)

        // Check app id
        if (appId.isNullOrEmpty()) {
            // A missing or empty id returns an error and finishes, leaving mAppId uninitialized.
            returnResultError(Intent().apply {
                putExtra(Constant.ERROR_RESULT, Exception("Invalid facebook application id"))
            })
            return
        }

        mAppId = appId
    }

    companion object {

        private const val INTENT_APP_ID = "INTENT_APP_ID"

        /**
         * The result comes back to the host activity's onActivityResult with this request code.
         */
        fun startActivityForResult(activity: Activity, appId: String, requestCode: Int){

            val intent = Intent(activity, LoginFacebookActivity::class.java).apply {
                putExtra(INTENT_APP_ID, appId)
            }

            activity.startActivityForResult(intent, requestCode)
        }
    }
}
