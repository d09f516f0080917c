package one.credify.sdk.core.api

import io.reactivex.Single
import one.credify.crypto.Encryption
import one.credify.crypto.Signing

/**
 * The account's keys, kept in the local store.
 */
interface CoreKeyManagementApi {
    /**
     * The key that opens the local store, made once and kept.
     */
    val realmEncryptionKey: ByteArray
    val signingKey: Signing?
    val encryptionKey: Encryption?
    fun generateSigningKey(): Signing
    fun saveSigningKey(signing: Signing)
    fun getOrGenerateEncryptionKey(): Single<Encryption>
    fun hashPassword(password: String): String
    fun generateCommitment(): String

    /**
     * The commitment kept for the key, made and kept on first use; a new one for null.
     */
    fun getCommitment(key: String?): String
}
