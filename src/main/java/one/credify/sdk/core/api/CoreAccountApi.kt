/*
 * CoreAccountApi declares the account operations of the platform: logins, account creation,
 * password registration and change, key retrieval, and identity and claim reads, each delivered as
 * an RxJava Single or Observable. CredifyAPI provides it as CoreAccountApiImpl, built over an
 * AccountRepository, the shared key-management and claim repositories, and the API key.
 * Authentication bundles a token, both keys and an Entity.
 */
package one.credify.sdk.core.api

import io.reactivex.Observable
import io.reactivex.Single
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.model.AccountCreated
import one.credify.sdk.core.model.Authentication
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.model.Wrapper
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.core.request.CreateAccountViaProvider
import one.credify.sdk.core.request.CreateAccountWithPasswordViaIDPassParam
import one.credify.sdk.core.request.RegisterPasswordParam
import one.credify.sdk.core.request.UpdatePasswordParam

/**
 * Account operations of the platform. Logins emit the user's access token, which is cached.
 */
interface CoreAccountApi {
    /**
     * Each login emits the access token as a String.
     */
    fun loginWithExternalId(id: String, password: String): Single<String>
    fun loginWithInternalId(id: String, password: String): Single<String>
    fun loginWithPhone(phone: Phone, password: String): Single<String>
    fun loginWithEmail(email: String, password: String): Single<String>
    fun loginWithSignature(signature: String): Single<String>
    fun createAccountWithSignature(param: AccountParam, signature: String): Single<Entity>
    fun createAccountViaProvider(param: CreateAccountViaProvider): Single<Entity>
    fun createAccountFromProvider(createAccountUrl: String, localId: String, password: String): Observable<AccountCreated>
    fun createAccountFromProviderWithKeys(createAccountUrl: String, localId: String, password: String): Observable<AccountCreated>
    fun createAccountWithPasswordViaIDPass(param: CreateAccountWithPasswordViaIDPassParam): Single<AccountCreated>
    fun updateAccount(param: AccountParam): Single<Identity>
    fun createOrUpdateLocalEntityAsSingle(entity: Entity): Single<Entity>
    /**
     * A callback form of the Single above; Mappers' createOrUpdateLocalEntityCallback adapts such
     * a callback to receive an EntityModel.
     */
    fun createOrUpdateLocalEntity(entity: Entity, onResult: (entity: Entity?) -> Unit)
    fun getEntityFromLocalById(entityId: String?): Single<Wrapper<Entity>>
    fun authenticateWithExternalId(id: String, password: String): Single<Authentication>
    fun authenticateWithPhone(phone: Phone, password: String): Single<Authentication>
    /**
     * The two authenticateWithPassword overloads differ only in identifying the account by
     * credifyId or by Phone.
     */
    fun authenticateWithPassword(credifyId: String, password: String, apiKey: String): Single<Authentication>
    fun authenticateWithPassword(phone: Phone, password: String, apiKey: String): Single<Authentication>
    /**
     * The pair is signing first and encryption second, the order the combiner in Mappers reads as
     * keys.first and keys.second.
     */
    fun getKeys(password: String): Single<Pair<Signing, Encryption>>
    /**
     * The Encryption passed is the key whose private half can open encrypted profiles, as
     * identityDecryptor uses it.
     */
    fun getIdentityList(encryption: Encryption): Single<Entity>
    fun getClaimList(encryption: Encryption): Single<List<Claim>>
    fun getAccessTokenByApiKey(apiKey: String): Single<String>
    fun getAccessTokenByMarketApiKey(apiKey: String): Single<String>
    fun updatePendingIdentity(signing: Signing, entityId: String, identity: Identity): Observable<Boolean>
    fun getEntityFromRemote(): Single<Entity>
    fun registerPassword(param: RegisterPasswordParam): Single<Boolean>
    fun updatePassword(param: UpdatePasswordParam): Single<Boolean>
    fun getIndividualEncryptedIdentities(): Single<Entity>
    fun getIndividualEncryptedIdentities(encryptionKey: Encryption): Single<Entity>
    /**
     * The user, API-key and market API-key tokens have one cache method each.
     */
    fun cacheAccessToken(token: String?)
    fun cacheApiKeyAccessToken(token: String?)
    fun cacheMarketApiKeyAccessToken(token: String?)
}
