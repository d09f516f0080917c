package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.model.Source
import one.credify.sdk.core.model.Wrapper
import one.credify.sdk.core.request.AccountParam

/**
 * Account use case protocols
 */
interface AccountUseCaseProtocol {
    /**
     * Creates an account with given param then save data to local storage
     *
     * @param param is [AccountParam] contains information
     * @return a [Single] of type [Entity] if request is successful
     */
    fun createAccount(param: AccountParam): Single<Entity>

    /**
     * Creates an account with given access token via a provider then save data to local storage
     *
     * @param accessToken of that provider
     * @param source of provider
     * @return a [Single] of type [Entity] if request is successful
     */
    fun createAccountViaProvider(accessToken: String, source: Source): Single<Entity>

    /**
     * Registers password (when a signature account created)
     *
     * @param password to be registered
     * @return success if password registered
     */
    fun registerPassword(password: String): Single<Boolean>

    /**
     * Updates password
     *
     * @param oldPassword to be verified
     * @param newPassword to be updated
     * @return success if password updated
     */
    fun updatePassword(oldPassword: String, newPassword: String): Single<Boolean>

    /**
     * Updates account info
     *
     * @param param is [AccountParam] which contains info to be updated
     * @return updated [Identity]
     */
    fun updateAccount(param: AccountParam): Single<Identity>

    /**
     * Update pending status of identities
     *
     * @param signing [Signing] instance
     * @param entityId id of entity
     */
    fun updatePendingIdentity(signing: Signing, entityId: String, identity: Identity): Single<Boolean>

    /**
     * Login with internal id and password
     *
     * @param id to logged in
     * @param password to logged in with supplied id
     * @return a string entity id
     */
    fun loginWithInternalId(id: String, password: String): Single<String>

    /**
     * Login with phone and password
     *
     * @param phone to logged in
     * @param password to logged in with supplied phone
     * @return a string entity id
     */
    fun loginWithPhone(phone: Phone, password: String): Single<String>

    /**
     * Login with signature message
     *
     * @param signature will contain a challenge and a nonce
     * @return a string entity id
     */
    fun loginWithSignature(signature: String): Single<String>

    /**
     * Gets all public information of an entity by id
     *
     * @param entityId entity id to get. If id is null, returns self entity
     * @return entity model
     */
    fun getEntityById(entityId: String?): Single<Wrapper<Entity>>

    /**
     * Reloads all information of entity
     *
     * @return entity model
     */
    fun reloadEntity(): Single<Entity>

    /**
     * Reload entity and update the cached data
     *
     * @return entity model
     */
    fun reloadHashedEntity(): Single<Entity>

    /**
     * Gets all encrypted identities of any individual
     *
     * @return entity model
     */
    fun getIndividualEncryptedIdentities(): Single<Entity>

    /**
     * Gets all encrypted claim data
     *
     * @return [Claim] list
     */
    fun getEncryptedClaimList(): Single<List<Claim>>

    /**
     * Gets keys pair
     *
     * @param password to get decryption key
     * @return a [Pair] of [Signing] and [Encryption] instances
     */
    fun getKeys(password: String): Single<Pair<Signing, Encryption>>
}
