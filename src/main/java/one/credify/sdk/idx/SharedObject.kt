/*
 * Keeps process-wide SDK state on one eagerly built instance: the SDK and API objects and a cached
 * credifyId. Reading sdk or api before its setter has run throws, and isSDKInitialized checks only
 * the SDK.
 */
package one.credify.sdk.idx

import one.credify.sdk.core.CredifyAPI

internal class SharedObject {
    private lateinit var mSDK: CredifyIdXSDK
    private lateinit var mApi: CredifyAPI
    private var mCredifyId: String? = null

    val sdk: CredifyIdXSDK get() = mSDK

    fun setSDK(sdk: CredifyIdXSDK) {
        mSDK = sdk
    }

    val api: CredifyAPI get() = mApi

    fun setAPI(api: CredifyAPI) {
        mApi = api
    }

    fun isSDKInitialized(): Boolean = this::mSDK.isInitialized

    val credifyId: String? get() = mCredifyId

    fun cacheCredifyId(credifyId: String?) {
        // Null or empty ids are ignored, so a cached id stays until clearCredifyId runs.
        if (!credifyId.isNullOrEmpty()) {
            mCredifyId = credifyId
        }
    }

    fun clearCredifyId() {
        mCredifyId = null
    }

    companion object {
        private val mInstance: SharedObject = SharedObject()

        val instance get() = mInstance
    }
}
