/*
 * Builds and exposes the IdX SDK. A Builder checks the context and API key, creates a core
 * CredifyAPI for the chosen environment, constructs the SDK and passes both to SharedObject, where
 * getInstance later finds the SDK. Constructing the SDK initialises the core local database with
 * the key-management encryption key. Each public feature API wraps use cases, and each use case
 * wraps core API groups taken from the CredifyAPI. Both layers are created lazily on first use.
 * The SDK also holds LiveData for the entity and the claim list, plus two nullable Single
 * emitters.
 */
package one.credify.sdk.idx

import android.content.Context

import androidx.lifecycle.MutableLiveData

import io.reactivex.SingleEmitter

import one.credify.sdk.core.CredifyAPI
import one.credify.sdk.core.requireStringNotEmpty
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreCommitmentApi
import one.credify.sdk.core.api.CoreEmailApi
import one.credify.sdk.core.api.CoreKYCApi
import one.credify.sdk.core.api.CoreKeyManagementApi
import one.credify.sdk.core.api.CoreOfferApi
import one.credify.sdk.core.api.CorePhoneNumberApi
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.idx.api.AccountApi
import one.credify.sdk.idx.api.ClaimApi
import one.credify.sdk.idx.api.CommitmentApi
import one.credify.sdk.idx.api.EmailApi
import one.credify.sdk.idx.api.KYCApi
import one.credify.sdk.idx.api.PhoneNumberApi
import one.credify.sdk.idx.api.impl.AccountApiImpl
import one.credify.sdk.idx.api.impl.ClaimApiImpl
import one.credify.sdk.idx.api.impl.CommitmentApiImpl
import one.credify.sdk.idx.api.impl.EmailApiImpl
import one.credify.sdk.idx.api.impl.KYCApiImpl
import one.credify.sdk.idx.api.impl.PhoneNumberApiImpl
import one.credify.sdk.idx.domain.AccountUseCase
import one.credify.sdk.idx.domain.AccountUseCaseProtocol
import one.credify.sdk.idx.domain.ClaimUseCase
import one.credify.sdk.idx.domain.ClaimUseCaseProtocol
import one.credify.sdk.idx.domain.CommitmentUseCase
import one.credify.sdk.idx.domain.CommitmentUseCaseProtocol
import one.credify.sdk.idx.domain.EmailUseCase
import one.credify.sdk.idx.domain.EmailUseCaseProtocol
import one.credify.sdk.idx.domain.KYCUseCase
import one.credify.sdk.idx.domain.KYCUseCaseProtocol
import one.credify.sdk.idx.domain.KeyManagementUseCase
import one.credify.sdk.idx.domain.KeyManagementUseCaseProtocol
import one.credify.sdk.idx.domain.PhoneNumberUseCase
import one.credify.sdk.idx.domain.PhoneNumberUseCaseProtocol

/**
 * SDK is instantiated via [Builder], which keeps the application context.
 * */
class CredifyIdXSDK private constructor(private val mContext: Context, private val mApi: CredifyAPI, internal val environment: Environment) {

    /**
     * This getter has no backing field, so every read calls mApi again. The same holds for the
     * other core API properties below.
     */
    private val mCoreOfferApi: CoreOfferApi
        get() = mApi.getCoreOfferApi()

    private val mCoreKYCApi: CoreKYCApi
        get() = mApi.getCoreKycApi()

    private val mCoreAccountApi: CoreAccountApi
        get() = mApi.getCoreAccountApi()

    private val mCoreKeyManagementApi: CoreKeyManagementApi
        get() = mApi.getCoreKeyManagementApi()

    private val mCoreEmailApi: CoreEmailApi
        get() = mApi.getCoreEmailApi()

    private val mCorePhoneNumberApi: CorePhoneNumberApi
        get() = mApi.getCorePhoneNumberApi()

    private val mCoreCommitmentApi: CoreCommitmentApi
        get() = mApi.getCoreCommitmentApi()

    private val mCoreClaimApi: CoreClaimApi
        get() = mApi.getCoreClaimApi()

    /**
     * Kotlin's lazy is synchronized by default, so each use case is built once, on first access.
     * It receives whatever core APIs mApi returns at that moment.
     */
    internal val accountUseCase: AccountUseCaseProtocol by lazy {
        AccountUseCase(mCoreAccountApi, mCoreKeyManagementApi, mCoreClaimApi)
    }

    internal val emailUseCase: EmailUseCaseProtocol by lazy {
        EmailUseCase(mCoreAccountApi, mCoreEmailApi, mCoreClaimApi)
    }

    internal val phoneNumberUseCase: PhoneNumberUseCaseProtocol by lazy {
        PhoneNumberUseCase(mCoreAccountApi, mCorePhoneNumberApi, mCoreClaimApi)
    }

    internal val commitmentUseCase: CommitmentUseCaseProtocol by lazy {
        CommitmentUseCase(mCoreKeyManagementApi, mCoreCommitmentApi, mCoreClaimApi, mCoreAccountApi)
    }

    internal val claimUseCase: ClaimUseCaseProtocol by lazy {
        ClaimUseCase(mCoreClaimApi, mCoreKeyManagementApi)
    }

    internal val kmUseCase: KeyManagementUseCaseProtocol by lazy {
        KeyManagementUseCase(mCoreKeyManagementApi)
    }

    internal val kycUseCase: KYCUseCaseProtocol by lazy {
        KYCUseCase(mCoreAccountApi, mCoreKYCApi, mCoreClaimApi)
    }

    /**
     * Reading accountApi forces the account, claim and key-management use cases to be built if
     * they do not exist yet.
     */
    val accountApi:AccountApi by lazy {
        AccountApiImpl(accountUseCase, claimUseCase, kmUseCase)
    }

    val emailApi:EmailApi by lazy {
        EmailApiImpl(emailUseCase)
    }

    val phoneNumberApi:PhoneNumberApi by lazy {
        PhoneNumberApiImpl(phoneNumberUseCase)
    }

    val commitmentApi:CommitmentApi by lazy {
        CommitmentApiImpl(commitmentUseCase)
    }

    val claimApi : ClaimApi by lazy {
        ClaimApiImpl(claimUseCase)
    }

    val kycApi: KYCApi by lazy {
        KYCApiImpl()
    }

    /**
     * These start with no value, so observers see nothing until a value is set. Each SDK instance
     * has its own holders.
     */
    val entityLiveData: MutableLiveData<Entity> = MutableLiveData()

    val claimListLiveData: MutableLiveData<List<Claim>> = MutableLiveData()

    /**
     * Both emitters start as null, and any code in the module may assign or clear them.
     */
    internal var createAccountViaFacebookEmitter: SingleEmitter<Entity>? = null

    internal var createAccountViaLinkedInEmitter: SingleEmitter<Entity>? = null

    /**
     * Builds the SDK and registers it as the shared instance.
     * */
    class Builder {
        private var mContext: Context? = null
        private var mApiKey: String? = null
        /**
         * This default is used when withEnvironment is never called.
         */
        private var mEnvironment: Environment = Environment.DEVELOP

        fun withContext(context: Context): Builder {
            // Only the application context is stored, so a passed Activity is not kept by the
            // builder.
            this.mContext = context.applicationContext
            return this
        }

        fun withApiKey(apiKey: String): Builder {
            this.mApiKey = apiKey
            return this
        }

        fun withEnvironment(environment: Environment): Builder {
            this.mEnvironment = environment
            return this
        }

        fun build(): CredifyIdXSDK {
            // requireNotNull throws IllegalArgumentException when withContext was never called.
            val applicationContext = requireNotNull(mContext?.applicationContext)
            requireStringNotEmpty(mApiKey) { "Api key must not be null or empty" }
            // The builder's enum is mapped to the core enum by constant name, so SIT becomes the
            // core SIT. valueOf throws IllegalArgumentException if the core enum has no constant
            // with that name. The !! relies on the key check on the line above.
            val api = CredifyAPI.Builder().withContext(applicationContext)
                    .withApiKey(mApiKey!!)
                    .withEnvironment(one.credify.sdk.core.model.Environment.valueOf(mEnvironment.name))
                    .build()
            // Constructing the SDK runs its init block, so the database is initialised before
            // anything is registered. If that step throws, SharedObject is not updated. Each build
            // call creates a new SDK and API and hands them to SharedObject.
            val sdk = CredifyIdXSDK(applicationContext, api, mEnvironment)
            SharedObject.instance.setSDK(sdk)
            SharedObject.instance.setAPI(api)
            return sdk
        }

    }

    enum class Environment {
        DEVELOP, SIT, UAT, SANDBOX, RELEASE
    }

    /**
     * This runs after the property initialisers above, which do not touch the lazy members. It
     * reads the encryption key from key management and passes it to initDB.
     */
    init {
        mApi.coreLocalDBApi.initDB(mCoreKeyManagementApi.realmEncryptionKey)
    }

    companion object {
        /**
         * Return initialized SDK
         * */
        fun getInstance(): CredifyIdXSDK {
            // Calling this before any successful build throws IllegalAccessException, so
            // Builder.build must run first.
            if (!SharedObject.instance.isSDKInitialized()) {
                throw IllegalAccessException(
                        "The SDK is not initialized yet. Using ${Builder::class.simpleName} for building the SDK")
            }
            return SharedObject.instance.sdk
        }
    }

}
