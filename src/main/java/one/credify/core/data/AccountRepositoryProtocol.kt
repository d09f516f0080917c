/*
 * Declares the account contract: creating accounts in several ways, profile and identity changes,
 * session and token handling, passwords, claims, login and local entity storage. Members that
 * return a value later are typed as RxJava Single, Observable or Maybe, so callers must subscribe
 * before anything is delivered. The cache, save, get and flag members return directly, with no
 * stream. Several operations come as overloads that differ only in how their input is packaged.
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
import one.credify.core.entity.CreateAccountWithPasswordViaIDPassResponseData
import one.credify.core.entity.DetachIdentityResponse
import one.credify.core.entity.EntityResponse
import one.credify.core.entity.IdentityResponse
import one.credify.core.entity.ProfileRequest
import one.credify.core.entity.RegisterPasswordRequest
import one.credify.core.entity.UpdatePasswordRequest
import one.credify.core.model.AccountModel
import one.credify.core.model.IdentitySource
import one.credify.core.model.LoginWithPasswordModel
import one.credify.core.model.NewClaimModel
import one.credify.core.model.OauthIdentityModel
import one.credify.core.model.RegisterPasswordModel
import one.credify.core.newmodel.EntityModel
import one.credify.storage.entity.model.Entity

interface AccountRepositoryProtocol {
    fun createAccount(data: CreateAccountRequest): Single<EntityResponse>
    /**
     * Unlike the two request-object overloads, this one takes the password and the public and
     * secret strings of an encryption pair and a signing pair separately. It also yields its own
     * response type rather than EntityResponse.
     */
    fun createAccount(
        profile: ProfileRequest,
        password: String,
        encryptionPublicKey: String,
        encryptionSecret: String,
        signingPublicKey: String,
        signingSecret: String
    ): Single<CreateAccountWithPasswordViaIDPassResponseData>
    fun createAccount(data: CreateAccountViaProviderRequest): Single<EntityResponse>
    fun updateAccount(data: ProfileRequest): Single<IdentityResponse>
    fun attachIdentity(input: OauthIdentityModel): Observable<IdentityResponse>
    fun detachIdentity(source: IdentitySource): Observable<DetachIdentityResponse>
    fun executeDetachIdentity(tx: String): Observable<CommonResponse>
    /**
     * The token is nullable, so callers may pass null as well as a value; the same holds for the
     * two API-key token caches below.
     */
    fun cacheAccessToken(token: String?)
    fun cacheAccount(account: AccountModel)
    fun retrieveAccessToken(): Observable<AccessTokeResponse>
    fun loadAccount()
    fun refreshAccount(): Observable<EntityResponse>
    /**
     * The isHard flag picks between two reset variants, and the outcome is emitted as a Boolean
     * stream rather than returned directly.
     */
    fun resetSession(isHard: Boolean): Observable<Boolean>
    fun getAccessTokenByApiKey(apiKey: String): Single<AccessTokeResponse>
    fun cacheApiKeyAccessToken(token: String?)
    fun cacheMarketApiKeyAccessToken(token: String?)
    fun registerDeviceToken(token: String): Maybe<CommonResponse>
    fun deleteAccount(): Maybe<CommonResponse>
    fun savePictureProfile(bmString: String)
    fun getPictureProfile(): String
    fun saveUsingAnotherName(isUsing: Boolean)
    fun getUsingAnotherName(): Boolean
    fun saveUsingEnglishName(isDisplay: Boolean)
    fun getUsingEnglishName(): Boolean
    fun addIdentityError(identityName: String)
    fun clearIdentityError()
    fun updatePendingIdentity(identityId: String, identityToken: String): Observable<Boolean>
    /**
     * These three properties are read synchronously, unlike the stream-returning members around
     * them.
     */
    val hasSession: Boolean
    val mustCreatePinCode: Boolean
    val hasOldWayToManagedPIISession: Boolean
    fun updateEntityId(entityId: String)
    /**
     * Reports only a Boolean, while getEntityFromLocalById returns the model directly and may give
     * null, for example when passed a null id.
     */
    fun loadEntityFromLocal(): Single<Boolean>
    fun getEntityFromLocalById(entityId: String?): EntityModel?
    fun registerPassword(body: RegisterPasswordModel): Single<CommonResponse>
    /**
     * This overload takes a request entity, while the one above takes a model; both yield a
     * CommonResponse.
     */
    fun registerPassword(param: RegisterPasswordRequest): Single<CommonResponse>
    fun updatePassword(param: UpdatePasswordRequest): Single<CommonResponse>
    fun fetchAllClaim(): Single<List<NewClaimModel>>
    fun login(data: LoginWithPasswordModel): Single<AccessTokeResponse>
    /**
     * This overload logs in with a signature string instead of a password model; both emit an
     * AccessTokeResponse.
     */
    fun login(signature: String): Single<AccessTokeResponse>
    fun getIndividualEncryptedIdentities(): Single<EntityResponse>

    fun createAccountFromProvider(createAccountUrl: String,
                                  localId: String,
                                  password: String
    ): Single<CreateAccountFromProviderResponseData>

    /**
     * Same call as the three-argument overload, plus the encryption and signing public and secret
     * strings.
     */
    fun createAccountFromProvider(createAccountUrl: String,
                                  localId: String,
                                  password: String,
                                  encryptionPublicKey: String,
                                  encryptionSecret: String,
                                  signingPublicKey: String,
                                  signingSecret: String
    ): Single<CreateAccountFromProviderResponseData>

    /**
     * Same operation as createOrUpdateLocalEntity, but the resulting EntityModel is delivered as a
     * Single rather than through a callback.
     */
    fun createOrUpdateLocalEntityAsSingle(entity: Entity): Single<EntityModel>
    fun createOrUpdateLocalEntity(entity: Entity, onResult: (EntityModel) -> Unit)
}
