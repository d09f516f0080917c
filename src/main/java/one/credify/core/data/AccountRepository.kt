/*
 * Keeps the account's session and profile settings, and passes account calls on to the platform.
 * Network calls go through mCredifyApiServices, which throws until BaseRepository.connect has run.
 * Local state lives in LocalStorage under shared keys. ACCESS_TOKEN is written by cacheAccessToken
 * and loadAccount; it decides hasSession and is sent by the HTTP interceptor. CURRENT_ENTITY_ID is
 * written by updateEntityId and save, and picks the entity that getEntityFromLocalById returns for
 * a null id. cacheAccount must have run for loadAccount to have anything to restore.
 */
package one.credify.core.data

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import one.credify.core.entity.AccessTokeResponse
import one.credify.core.entity.CommonResponse
import one.credify.core.entity.CreateAccountFromProviderResponseData
import one.credify.core.entity.CreateAccountRequest
import one.credify.core.entity.CreateAccountViaProviderRequest
import one.credify.core.entity.CreateAccountWithPasswordRequest
import one.credify.core.entity.EntityResponse
import one.credify.core.entity.ProfileRequest
import one.credify.core.entity.RegisterPasswordRequest
import one.credify.core.entity.UpdatePasswordRequest
import one.credify.core.extensions.toRequest
import one.credify.core.model.AccountModel
import one.credify.core.model.IdentitySource
import one.credify.core.model.LoginWithPasswordModel
import one.credify.core.model.NewClaimModel
import one.credify.core.model.OauthIdentityModel
import one.credify.core.model.RegisterPasswordModel
import one.credify.core.newmodel.EntityModel
import one.credify.storage.LocalStorage
import one.credify.storage.LocalStorage.Companion.ACCESS_TOKEN
import one.credify.storage.LocalStorage.Companion.CURRENT_ENTITY_ID
import one.credify.storage.LocalStorage.Companion.ENTITY_PREFIX
import one.credify.storage.LocalStorage.Companion.SETTING_PREFIX
import one.credify.storage.entity.model.Entity

/**
 * Network members call the platform's API; the others read and write the local store.
 */
class AccountRepository(private val mStorage: LocalStorage) : BaseRepository(), AccountRepositoryProtocol {

    override fun createAccount(data: CreateAccountRequest) = mCredifyApiServices.createAccount(data)

    /**
     * Account built from a profile: localId stays null, and the profile, password and both key
     * pairs go in one request. The answer carries only the new account's id.
     */
    override fun createAccount(
        profile: ProfileRequest,
        password: String,
        encryptionPublicKey: String,
        encryptionSecret: String,
        signingPublicKey: String,
        signingSecret: String
    ) = mCredifyApiServices.createAccountWithPassword(
        CreateAccountWithPasswordRequest(profile, null, password, encryptionPublicKey, encryptionSecret, signingPublicKey, signingSecret)
    )

    /**
     * Creates the account from a provider's login. The body holds the signing public key, the
     * provider's source and that provider's access token.
     */
    override fun createAccount(data: CreateAccountViaProviderRequest) = mCredifyApiServices.createAccountViaProvider(data)

    override fun updateAccount(data: ProfileRequest) = mCredifyApiServices.updateAccount(data)

    override fun attachIdentity(input: OauthIdentityModel) = mCredifyApiServices.attachIdentity(input)

    /**
     * First step of a detach. The source's name becomes the path segment, and the answer's tx is
     * what executeDetachIdentity needs to complete it.
     */
    override fun detachIdentity(source: IdentitySource) = mCredifyApiServices.detachIdentity(source.name)

    override fun executeDetachIdentity(tx: String) = mCredifyApiServices.executeDetachIdentity(tx)

    /**
     * The stored token decides hasSession. The interceptor sends it as the Bearer Authorization
     * header on each later request.
     */
    override fun cacheAccessToken(token: String?) = mStorage.write(ACCESS_TOKEN, token)

    override fun cacheAccount(account: AccountModel) = mStorage.writeJson(LocalStorage.ACCOUNT, account, AccountModel::class.java)

    override fun retrieveAccessToken(): Observable<AccessTokeResponse> = mCredifyApiServices.retrieveAccessToken()

    /**
     * Takes the cached account's entity and token back into use.
     */
    override fun loadAccount() {
        // Nothing happens when readJson gives null. Otherwise the entity id is set before the
        // token, and a null accessToken is written as it is.
        mStorage.readJson<AccountModel>(LocalStorage.ACCOUNT, AccountModel::class.java)?.let {
            updateEntityId(it.entityId)
            cacheAccessToken(it.accessToken)
        }
    }

    override fun refreshAccount(): Observable<EntityResponse> = mCredifyApiServices.refreshAccount()

    /**
     * fromCallable defers the clear until subscription. isHard is passed straight to clear, and
     * true is emitted once clear returns. An exception from clear becomes the stream's error.
     */
    override fun resetSession(isHard: Boolean): Observable<Boolean> = Observable.fromCallable {
        mStorage.clear(isHard)
        true
    }

    /**
     * Sends {"apiKey": apiKey}. The token stored by cacheApiKeyAccessToken goes out on requests as
     * X-Api-Token, and the one from cacheMarketApiKeyAccessToken as X-Market-Token.
     */
    override fun getAccessTokenByApiKey(apiKey: String) = mCredifyApiServices.getAccessTokenByApiKey(mapOf("apiKey" to apiKey))

    override fun cacheApiKeyAccessToken(token: String?) = mStorage.write(LocalStorage.API_KEY_TOKEN, token)

    override fun cacheMarketApiKeyAccessToken(token: String?) = mStorage.write(LocalStorage.MARKET_TOKEN, token)

    override fun registerDeviceToken(token: String) = mCredifyApiServices.registerDeviceToken(mapOf("token" to token))

    override fun deleteAccount(): Maybe<CommonResponse> = mCredifyApiServices.deleteAccount()

    override fun savePictureProfile(bmString: String) = mStorage.write(SETTING_PREFIX + "picture", bmString)

    /**
     * Gives an empty string, not null, when no picture is stored.
     */
    override fun getPictureProfile() = mStorage.read(SETTING_PREFIX + "picture") ?: ""

    override fun saveUsingAnotherName(isUsing: Boolean) = mStorage.write(SETTING_PREFIX + "another_name", isUsing.toString())

    /**
     * String?.toBoolean() is true only for text equal to "true", ignoring case, so a missing
     * setting reads as false. The same holds for every boolean setting read below.
     */
    override fun getUsingAnotherName() = mStorage.read(SETTING_PREFIX + "another_name").toBoolean()

    override fun saveUsingEnglishName(isDisplay: Boolean) = mStorage.write(SETTING_PREFIX + "english_name", isDisplay.toString())

    override fun getUsingEnglishName() = mStorage.read(SETTING_PREFIX + "english_name").toBoolean()

    /**
     * Appends to a comma-joined list. With "a,b" stored, adding "c" writes "a,b,c"; with nothing
     * stored, it writes just "c". Repeated names are kept.
     */
    override fun addIdentityError(identityName: String) = mStorage.write(
        LocalStorage.IDENTITY_ERRORS,
        (mStorage.read(LocalStorage.IDENTITY_ERRORS)?.split(",").orEmpty() + identityName).joinToString(",")
    )

    override fun clearIdentityError() = mStorage.write(LocalStorage.IDENTITY_ERRORS, null)

    /**
     * Only CommonResponse.success is passed on, as the emitted Boolean.
     */
    override fun updatePendingIdentity(identityId: String, identityToken: String): Observable<Boolean> =
        mCredifyApiServices.updatePendingIdentity(identityId, mapOf("identityToken" to identityToken)).map { it.success }

    override val hasSession: Boolean
        get() = mStorage.read(ACCESS_TOKEN) != null

    /**
     * This class only reads the must_create_pin_code and old_pii_session settings; none of its
     * members writes them.
     */
    override val mustCreatePinCode: Boolean
        get() = mStorage.read(SETTING_PREFIX + "must_create_pin_code").toBoolean()

    override val hasOldWayToManagedPIISession: Boolean
        get() = mStorage.read(SETTING_PREFIX + "old_pii_session").toBoolean()

    override fun updateEntityId(entityId: String) = mStorage.write(CURRENT_ENTITY_ID, entityId)

    /**
     * True when a current entity id is set and its stored JSON reads back as an EntityModel. The
     * read runs at subscription.
     */
    override fun loadEntityFromLocal(): Single<Boolean> = Single.fromCallable { getEntityFromLocalById(null) != null }

    /**
     * A null id reads the current entity, the one saved last.
     */
    override fun getEntityFromLocalById(entityId: String?): EntityModel? =
        (entityId ?: mStorage.read(CURRENT_ENTITY_ID))?.let { mStorage.readJson(ENTITY_PREFIX + it, EntityModel::class.java) }

    /**
     * Converts the model with toRequest, then goes through the request overload below.
     */
    override fun registerPassword(body: RegisterPasswordModel) = registerPassword(body.toRequest())

    override fun registerPassword(param: RegisterPasswordRequest) = mCredifyApiServices.registerPassword(param)

    override fun updatePassword(param: UpdatePasswordRequest) = mCredifyApiServices.updatePassword(param)

    override fun fetchAllClaim(): Single<List<NewClaimModel>> = mCredifyApiServices.getClaimList()

    override fun login(data: LoginWithPasswordModel) = mCredifyApiServices.login(data.toRequest())

    override fun login(signature: String) = mCredifyApiServices.loginWithSignature(mapOf("signature" to signature))

    override fun getIndividualEncryptedIdentities(): Single<EntityResponse> = mCredifyApiServices.getIndividualEncryptedIdentities()

    /**
     * Posts to the caller's full URL rather than to a path under the base URL. The profile is
     * null, and the four key fields keep their null defaults.
     */
    override fun createAccountFromProvider(createAccountUrl: String, localId: String, password: String) =
        mCredifyApiServices.createAccountFromProvider(createAccountUrl, CreateAccountWithPasswordRequest(null, localId, password))

    /**
     * Same call, with the key pairs and their secrets filled in.
     */
    override fun createAccountFromProvider(
        createAccountUrl: String,
        localId: String,
        password: String,
        encryptionPublicKey: String,
        encryptionSecret: String,
        signingPublicKey: String,
        signingSecret: String
    ): Single<CreateAccountFromProviderResponseData> = mCredifyApiServices.createAccountFromProvider(
        createAccountUrl,
        CreateAccountWithPasswordRequest(null, localId, password, encryptionPublicKey, encryptionSecret, signingPublicKey, signingSecret)
    )

    /**
     * The Single runs save only at subscription. createOrUpdateLocalEntity below runs it at once
     * on the calling thread and hands the result to onResult.
     */
    override fun createOrUpdateLocalEntityAsSingle(entity: Entity): Single<EntityModel> = Single.fromCallable { save(entity) }

    override fun createOrUpdateLocalEntity(entity: Entity, onResult: (EntityModel) -> Unit) = onResult(save(entity))

    /**
     * The saved entity becomes the current one.
     */
    private fun save(entity: Entity): EntityModel {
        // The data is stored and made current before the read-back, so
        // getEntityFromLocalById(entity.id) finds it. entity.data is written as it is; if it then
        // reads back as null, checkNotNull throws IllegalStateException.
        mStorage.write(ENTITY_PREFIX + entity.id, entity.data)
        updateEntityId(entity.id)
        return checkNotNull(getEntityFromLocalById(entity.id))
    }
}
