/*
 * Declares the account operations the SDK exposes: logging in by internal id, phone or signature,
 * creating accounts directly or through Facebook or LinkedIn, updating identity and passwords, and
 * reloading entity data. Each result that is not synchronous comes back as a Single that emits one
 * value or an error.
 */
package one.credify.sdk.idx.api

import android.content.Context

import io.reactivex.Single

import one.credify.crypto.Signing
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.request.AccountParam

interface AccountApi {
    /**
     * Nullable, so callers must handle an account that has no signing key available.
     */
    val signingKey: Signing?

    fun loginWithInternalId(id: String, password: String): Single<String>
    fun loginWithPhone(phone: Phone, password: String): Single<String>
    fun loginWithSignature(signature: String): Single<String>
    fun createAccount(param: AccountParam): Single<Entity>
    fun createAccountViaFacebook(context: Context, appId: String): Single<Entity>
    fun createAccountViaLinkedIn(context: Context,
                                 clientId: String,
                                 clientSecret: String,
                                 oidcRedirectUrl: String): Single<Entity>

    fun updateAccount(param: AccountParam): Single<Identity>
    fun getRequireData(entityId: String?): Single<Boolean>
    fun updatePendingIdentity(signing: Signing,
                              entityId: String,
                              identity: Identity): Single<Boolean>

    fun reloadEntity(): Single<Entity>
    fun reloadHashedEntity(): Single<Entity>

    fun registerPassword(password: String): Single<Boolean>
    fun updatePassword(oldPassword: String, newPassword: String): Single<Boolean>

    /**
     * Both are declared as properties, so each read goes through the implementation's getter.
     */
    val individualEncryptedIdentities: Single<Entity>
    val encryptedClaimList: Single<List<Claim>>
}
