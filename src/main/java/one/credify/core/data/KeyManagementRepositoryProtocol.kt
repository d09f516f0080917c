package one.credify.core.data

import io.reactivex.Single
import one.credify.core.entity.EncryptedKeyResponse
import one.credify.crypto.Encryption
import one.credify.crypto.Signing

interface KeyManagementRepositoryProtocol {
    /**
     * The same password always gives the same hash.
     */
    fun hashPassword(password: String): String

    fun generateKeys(): Single<Pair<Encryption, Signing>>

    /**
     * The account's private keys as the platform keeps them, sealed under the password.
     */
    fun getEncryptedKey(): Single<EncryptedKeyResponse>

    /**
     * A token that binds the identity's hash to the entity, signed with the signing key.
     */
    fun generateIdentityToken(signing: Signing, entityId: String, source: String, hash: String): String
}
