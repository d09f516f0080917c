/*
 * Implements AccountApi mostly by forwarding each call to the account use case, while the signing
 * key comes from the key-management use case. The Facebook and LinkedIn flows instead start an
 * activity and return a Single whose emitter is stored on the shared SDK instance, so that
 * activity can deliver the created Entity or an error later. getRequireData is the one method that
 * combines two use cases.
 */
package one.credify.sdk.idx.api.impl

import android.content.Context

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import one.credify.crypto.Signing
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.api.AccountApi
import one.credify.sdk.idx.domain.AccountUseCaseProtocol
import one.credify.sdk.idx.domain.ClaimUseCaseProtocol
import one.credify.sdk.idx.domain.KeyManagementUseCaseProtocol
import one.credify.sdk.idx.scene.facebook.CreateAccountViaFacebookActivity
import one.credify.sdk.idx.scene.linkedIn.CreateAccountViaLinkedInActivity

internal class AccountApiImpl(private val mAccountUseCase: AccountUseCaseProtocol,
                              private val mClaimUseCase: ClaimUseCaseProtocol,
                              private val mKMUseCase: KeyManagementUseCaseProtocol) : AccountApi {

    /**
     * Computed on each access rather than stored, so it always reflects what the key-management
     * use case returns at that moment.
     */
    override val signingKey: Signing? get() = mKMUseCase.getSigningKey()

    override fun loginWithInternalId(id: String, password: String): Single<String> {
        return mAccountUseCase.loginWithInternalId(id, password)
    }

    override fun loginWithPhone(phone: Phone, password: String): Single<String> {
        return mAccountUseCase.loginWithPhone(phone, password)
    }

    override fun loginWithSignature(signature: String): Single<String> {
        return mAccountUseCase.loginWithSignature(signature)
    }

    override fun createAccount(param: AccountParam): Single<Entity> {
        return mAccountUseCase.createAccount(param)
    }

    override fun createAccountViaFacebook(context: Context, appId: String): Single<Entity> {
        // The activity starts at call time, but the emitter is stored only when the returned
        // Single is subscribed; each new subscription replaces the previously stored emitter. If
        // SharedObject has no SDK yet, reading sdk throws inside create and the Single errors.
        CreateAccountViaFacebookActivity.startActivity(context, appId)

        // The emitter is kept on the SDK so the started activity can deliver the result
        return Single.create<Entity> { emitter ->
            SharedObject.instance.sdk.createAccountViaFacebookEmitter = emitter
        }
    }

    override fun createAccountViaLinkedIn(context: Context,
                                          clientId: String,
                                          clientSecret: String,
                                          oidcRedirectUrl: String): Single<Entity> {
        // Same pattern as the Facebook flow: the LinkedIn credentials and redirect URL go to the
        // activity, and the Single finishes only when that activity uses the stored emitter.
        CreateAccountViaLinkedInActivity.startActivity(context, clientId, clientSecret, oidcRedirectUrl)

        // The emitter is kept on the SDK so the started activity can deliver the result
        return Single.create<Entity> { emitter ->
            SharedObject.instance.sdk.createAccountViaLinkedInEmitter = emitter
        }
    }

    override fun updateAccount(param: AccountParam): Single<Identity> {
        return mAccountUseCase.updateAccount(param)
    }

    // Loads both the entity and the claim list, emitting true once both have succeeded
    override fun getRequireData(entityId: String?): Single<Boolean> {
        // zip subscribes to both sources and fails with the first error from either; the
        // BiFunction discards both values, so callers learn only that both loads finished. A null
        // entityId is passed on unchanged.
        return Single.zip(mAccountUseCase.getEntityById(entityId),
                mClaimUseCase.getClaimList(),
                BiFunction { _, _ -> }).map { true }
    }

    override fun updatePendingIdentity(signing: Signing,
                                       entityId: String,
                                       identity: Identity): Single<Boolean> {
        return mAccountUseCase.updatePendingIdentity(signing, entityId, identity)
    }

    override fun reloadEntity(): Single<Entity> {
        return mAccountUseCase.reloadEntity()
    }

    override fun reloadHashedEntity(): Single<Entity> {
        return mAccountUseCase.reloadHashedEntity()
    }

    override fun registerPassword(password: String): Single<Boolean> {
        return mAccountUseCase.registerPassword(password)
    }

    override fun updatePassword(oldPassword: String, newPassword: String): Single<Boolean> {
        return mAccountUseCase.updatePassword(oldPassword, newPassword)
    }

    /**
     * Each read calls the use case again rather than reusing an earlier Single.
     */
    override val individualEncryptedIdentities: Single<Entity>
        get() = mAccountUseCase.getIndividualEncryptedIdentities()

    override val encryptedClaimList: Single<List<Claim>>
        get() = mAccountUseCase.getEncryptedClaimList()
}
