/*
 * CredifyAPI is built only through Builder, which rejects a missing context and a null or empty
 * API key. The constructor creates one LocalStorage and wires shared repositories into the
 * Core*Api implementations. The single ClaimRepository serves the account, claim and commitment
 * APIs, and the single KeyManagementRepository serves the account and key-management APIs.
 * Property initializers run in declaration order before init, so every implementation exists
 * before BaseRepository.connect receives the environment's API URL and the store. The getters
 * return these same instances on every call.
 */
package one.credify.sdk.core

import android.content.Context
import one.credify.core.data.AccountRepository
import one.credify.core.data.BaseRepository
import one.credify.core.data.ClaimRepository
import one.credify.core.data.KeyManagementRepository
import one.credify.core.data.OfferRepository
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreCommitmentApi
import one.credify.sdk.core.api.CoreEmailApi
import one.credify.sdk.core.api.CoreKYCApi
import one.credify.sdk.core.api.CoreKeyManagementApi
import one.credify.sdk.core.api.CoreOfferApi
import one.credify.sdk.core.api.CorePhoneNumberApi
import one.credify.sdk.core.api.impl.CoreAccountApiImpl
import one.credify.sdk.core.api.impl.CoreClaimApiImpl
import one.credify.sdk.core.api.impl.CoreCommitmentApiImpl
import one.credify.sdk.core.api.impl.CoreEmailApiImpl
import one.credify.sdk.core.api.impl.CoreKYCApiImpl
import one.credify.sdk.core.api.impl.CoreKeyManagementApiImpl
import one.credify.sdk.core.api.impl.CoreOfferApiImpl
import one.credify.sdk.core.api.impl.CorePhoneNumberApiImpl
import one.credify.sdk.core.model.Environment
import one.credify.storage.LocalStorage

/**
 * The platform's core API: the local store, the HTTP API of the chosen environment and one
 * implementation of each Core*Api over the repositories.
 */
class CredifyAPI private constructor(context: Context, apiKey: String, environment: Environment) {

    /**
     * Closed until initDB opens it with the database key.
     */
    val coreLocalDBApi = LocalStorage(context)

    /**
     * Shared by the account and key-management implementations.
     */
    private val mKMRepository = KeyManagementRepository()
    /**
     * Shared by the account, claim and commitment implementations, all over the same local store.
     */
    private val mClaimRepository = ClaimRepository(coreLocalDBApi)
    /**
     * Only the account implementation receives the API key.
     */
    private val mCoreAccountApi = CoreAccountApiImpl(AccountRepository(coreLocalDBApi), mKMRepository, mClaimRepository, apiKey)
    private val mCoreClaimApi = CoreClaimApiImpl(mClaimRepository)
    private val mCoreCommitmentApi = CoreCommitmentApiImpl(mClaimRepository)
    private val mCoreEmailApi = CoreEmailApiImpl()
    private val mCoreKYCApi = CoreKYCApiImpl()
    private val mCoreKeyManagementApi = CoreKeyManagementApiImpl(mKMRepository, coreLocalDBApi)
    private val mCoreOfferApi = CoreOfferApiImpl(OfferRepository())
    private val mCorePhoneNumberApi = CorePhoneNumberApiImpl()

    /**
     * Runs after every property initializer above.
     */
    init {
        BaseRepository.connect(environment.apiUrl, coreLocalDBApi)
    }

    fun getCoreAccountApi(): CoreAccountApi = mCoreAccountApi
    fun getCoreClaimApi(): CoreClaimApi = mCoreClaimApi
    fun getCoreCommitmentApi(): CoreCommitmentApi = mCoreCommitmentApi
    fun getCoreEmailApi(): CoreEmailApi = mCoreEmailApi
    fun getCoreKycApi(): CoreKYCApi = mCoreKYCApi
    fun getCoreKeyManagementApi(): CoreKeyManagementApi = mCoreKeyManagementApi
    fun getCoreOfferApi(): CoreOfferApi = mCoreOfferApi
    fun getCorePhoneNumberApi(): CorePhoneNumberApi = mCorePhoneNumberApi

    class Builder {
        private var mContext: Context? = null
        private var mApiKey: String? = null
        /**
         * DEVELOP is used unless withEnvironment is called.
         */
        private var mEnvironment = Environment.DEVELOP

        /**
         * Only the application context is kept, so the built API does not hold on to the caller's
         * component.
         */
        fun withContext(context: Context) = apply { mContext = context.applicationContext }

        fun withApiKey(apiKey: String) = apply { mApiKey = apiKey }

        fun withEnvironment(environment: Environment) = apply { mEnvironment = environment }

        fun build(): CredifyAPI {
            val context = requireNotNull(mContext) { "Context must not be null" }
            // An empty string is rejected as well as null, so the !! below cannot fail.
            requireStringNotEmpty(mApiKey) { "Api key must not be null or empty" }
            // Each build makes a new instance with its own LocalStorage and calls
            // BaseRepository.connect again.
            return CredifyAPI(context, mApiKey!!, mEnvironment)
        }
    }
}
