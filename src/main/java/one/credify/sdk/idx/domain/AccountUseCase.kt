/*
 * Runs the SDK's account operations: login, account creation with a locally generated signing key,
 * identity updates, password setup and change, and retrieval of encrypted identities and claims.
 * Each call goes to the core account, key-management or claim API and returns an RxJava Single.
 * When a result changes the user's entity, it is merged into the entity held in the SDK's live
 * data and passed to createOrUpdateEntity, inherited from LocalCacheUseCase. Password flows fetch
 * the claim list first, then export the signing and encryption private keys under a password
 * before the request is sent.
 */
package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreKeyManagementApi
import one.credify.sdk.core.extension.toMapRequest
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.model.SecuringStatus
import one.credify.sdk.core.model.Source
import one.credify.sdk.core.model.Wrapper
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.core.request.CreateAccountViaProvider
import one.credify.sdk.core.request.RegisterPasswordParam
import one.credify.sdk.core.request.UpdatePasswordParam
import one.credify.sdk.core.util.CryptoUtils
import one.credify.sdk.idx.CredifyIdXSDK
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.domain.local.LocalCacheUseCase

/**
 * The account and claim APIs are also handed to LocalCacheUseCase, which supplies
 * createOrUpdateEntity; the key-management API provides the signing and encryption keys.
 */
class AccountUseCase(
    val mCoreAccountApi: CoreAccountApi,
    val mCoreKeyManagementApi: CoreKeyManagementApi,
    private val mCoreClaimApi: CoreClaimApi
): LocalCacheUseCase(mCoreAccountApi, mCoreClaimApi), AccountUseCaseProtocol {

    /**
     * The three login methods pass their arguments straight to the core account API and return its
     * Single<String> unchanged.
     */
    override fun loginWithInternalId(id: String, password: String): Single<String> {
        return mCoreAccountApi.loginWithInternalId(id, password)
    }

    override fun loginWithPhone(phone: Phone, password: String): Single<String> {
        return mCoreAccountApi.loginWithPhone(phone, password)
    }

    override fun loginWithSignature(signature: String): Single<String> {
        return mCoreAccountApi.loginWithSignature(signature)
    }

    override fun createAccount(param: AccountParam): Single<Entity> {

        // Generating the key inside Single.create defers it until subscription, and an exception
        // thrown there reaches the subscriber as an error signal.
        return Single.create<Signing> { emitter ->
            val signingKeyPair = mCoreKeyManagementApi.generateSigningKey()
            emitter.onSuccess(signingKeyPair)
        }.flatMap { signingKeyPair ->
            val signingPublicKeyPem = signingKeyPair.publicKeyAsPKSC8!!
            mCoreAccountApi.createAccountWithSignature(param, signingPublicKeyPem)
                .doOnSuccess { entity ->
                    mCoreKeyManagementApi.saveSigningKey(signingKeyPair)
                    // The empty callback means the entity is emitted without waiting for
                    // createOrUpdateEntity to report anything.
                    createOrUpdateEntity(entity){
                    }
                }
        }
    }

    /**
     * Same key flow as createAccount, but the public key, provider source and access token go out
     * in one CreateAccountViaProvider request.
     */
    override fun createAccountViaProvider(accessToken: String, source: Source): Single<Entity> {
        return Single.create<Signing> { emitter ->
            val signingKeyPair = mCoreKeyManagementApi.generateSigningKey()
            emitter.onSuccess(signingKeyPair)
        }.flatMap { signingKeyPair ->
            val signingPublicKeyPem = signingKeyPair.publicKeyAsPKSC8!!
            mCoreAccountApi.createAccountViaProvider(CreateAccountViaProvider(signingPublicKeyPem, source, accessToken))
                .doOnSuccess { entity ->
                    mCoreKeyManagementApi.saveSigningKey(signingKeyPair)
                    createOrUpdateEntity(entity){
                    }
                }
        }
    }

    override fun updateAccount(param: AccountParam): Single<Identity> {

        // The returned identity is merged into the cached entity; with no cached entity nothing is
        // stored, but the identity is still emitted.
        return mCoreAccountApi.updateAccount(param).doOnSuccess { identity ->
            SharedObject.instance.sdk.entityLiveData.value?.mergeRawIdentity(identity)?.let { entity ->
                createOrUpdateEntity(entity){ }
            }
        }
    }

    override fun updatePendingIdentity(signing: Signing, entityId: String, identity: Identity): Single<Boolean> {
        // The API's result is consumed with doOnNext and then firstOrError, so only the first
        // value counts and an empty completion becomes an error.
        return mCoreAccountApi.updatePendingIdentity(signing, entityId, identity).doOnNext { isSuccess ->
            SharedObject.instance.sdk.entityLiveData.value?.let {
                if (isSuccess) {
                    it.identities.firstOrNull { cachedIdentity -> cachedIdentity.id == identity.id }?.securingStatus = SecuringStatus.ATTACHING
                    // Other identities still attaching for the same source and category are superseded by this one
                    it.identities.forEach { cachedIdentity ->
                        if (cachedIdentity.source == identity.source && cachedIdentity.category == identity.category && cachedIdentity.securingStatus == SecuringStatus.ATTACHING && cachedIdentity.id != identity.id)
                            // Example: the cache holds A and B with the same source and category,
                            // B already ATTACHING; after submitting A, A is set to ATTACHING and B
                            // is obsoleted, while A is left alone by the id check.
                            cachedIdentity.obsoleted = true
                    }
                    createOrUpdateEntity(it) {

                    }
                }
            }
        }.firstOrError()
    }

    override fun getEntityById(entityId: String?): Single<Wrapper<Entity>> {
        // postValue hands the entity to the live data asynchronously, so it can be called off the
        // main thread; a wrapper with a null model leaves the live data unchanged.
        return mCoreAccountApi.getEntityFromLocalById(entityId).doOnSuccess { entity ->
            entity.model?.let { SharedObject.instance.sdk.entityLiveData.postValue(it) }
        }
    }

    override fun reloadEntity(): Single<Entity> {
        // The remote entity is merged with the cached one via mergeWithHash; with nothing cached,
        // no update is stored. reloadHashedEntity returns the same remote entity without touching
        // the cache.
        return mCoreAccountApi.getEntityFromRemote().doOnSuccess { entity ->
            CredifyIdXSDK.getInstance().entityLiveData.value?.mergeWithHash(entity)?.let { entity ->
                createOrUpdateEntity(entity){
                }
            }
        }
    }

    override fun reloadHashedEntity(): Single<Entity> {
        return mCoreAccountApi.getEntityFromRemote()
    }

    override fun registerPassword(password: String): Single<Boolean> {
        // The identity list is read from live data when the flatMap runs; with no cached entity an
        // empty list is sent.
        return mCoreClaimApi.getClaimList()
            .map { claims -> claims.toMapRequest() }
            .flatMap { mapClaim -> buildRegisterPasswordParams(CredifyIdXSDK.getInstance().entityLiveData.value?.identities ?: listOf(), password, mapClaim) }
            .flatMap { param -> mCoreAccountApi.registerPassword(param) }
    }

    private fun buildRegisterPasswordParams(
        identityList: List<Identity>,
        password: String,
        mapClaim: Map<String, Map<String, Any>>
    ): Single<RegisterPasswordParam> {
        return mCoreKeyManagementApi.getOrGenerateEncryptionKey()
            .flatMap { encryptionKey ->
                val signingKeyPair = mCoreKeyManagementApi.signingKey!!
                // Both private keys are exported under the password, so the request only carries
                // them in that exported form.
                val encryptedSigningSecret: String = signingKeyPair.exportPrivateKey(password)
                val encryptedEncryptionSecret: String = encryptionKey.exportPrivateKey(password)
                val encryptedEncryptionPublic: String = encryptionKey.publicKeyAsPKSC8!!

                return@flatMap Single.just(
                    RegisterPasswordParam(
                        encryptedSigningSecret,
                        encryptedEncryptionSecret,
                        encryptedEncryptionPublic,
                        password,
                        identityList,
                        mapClaim
                    )
                )
            }
    }

    /**
     * Same steps as registerPassword, except the keys are re-exported under the new password and
     * the old one is sent only after hashPassword.
     */
    override fun updatePassword(oldPassword: String, newPassword: String): Single<Boolean> {
        return mCoreClaimApi.getClaimList()
            .map { claims -> claims.toMapRequest() }
            .flatMap { mapClaim -> buildUpdatePasswordParams(oldPassword, newPassword, CredifyIdXSDK.getInstance().entityLiveData.value?.identities ?: listOf(), mapClaim) }
            .flatMap { param -> mCoreAccountApi.updatePassword(param) }
    }

    private fun buildUpdatePasswordParams(
        oldPassword: String,
        newPassword: String,
        identityList: List<Identity>,
        mapClaim: Map<String, Map<String, Any>>
    ): Single<UpdatePasswordParam> {
        return mCoreKeyManagementApi.getOrGenerateEncryptionKey()
            .flatMap { encryptionKey ->
                val signingKeyPair = mCoreKeyManagementApi.signingKey!!
                val encryptedSigningSecret: String = signingKeyPair.exportPrivateKey(newPassword)
                val encryptedEncryptionSecret: String = encryptionKey.exportPrivateKey(newPassword)
                val encryptedEncryptionPublic: String = encryptionKey.publicKeyAsPKSC8!!

                return@flatMap Single.just(
                    UpdatePasswordParam(
                        encryptedSigningSecret,
                        encryptedEncryptionSecret,
                        encryptedEncryptionPublic,
                        mCoreKeyManagementApi.hashPassword(oldPassword),
                        newPassword,
                        identityList,
                        mapClaim
                    )
                )
            }
    }

    override fun getIndividualEncryptedIdentities(): Single<Entity> {
        // The key is read once when the method is called; if it is null the caller gets an error
        // Single rather than a thrown exception.
        val encryptionKey = mCoreKeyManagementApi.encryptionKey
        return encryptionKey?.let {
            mCoreAccountApi.getIndividualEncryptedIdentities(it)
        } ?: Single.error(Exception("Encryption key is null"))
    }

    override fun getEncryptedClaimList(): Single<List<Claim>> {
        val encryptionKey = mCoreKeyManagementApi.encryptionKey
        return encryptionKey?.let {
            // Claims arrive encrypted and are decrypted with the same encryption key checked
            // above.
            mCoreClaimApi.getEncryptClaim()
                .map { claims ->
                    CryptoUtils.decryptClaim(claims, encryptionKey)
                }
        } ?: Single.error(Exception("Encryption key is null"))
    }

    /**
     * Key retrieval with a password is delegated entirely to the core account API.
     */
    override fun getKeys(password: String): Single<Pair<Signing, Encryption>> {
        return mCoreAccountApi.getKeys(password)
    }
}
