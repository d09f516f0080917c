/*
 * Keeps the account's keys in LocalStorage as unsealed exports (null password), so reading them
 * needs no user password. Each property read decodes again from storage rather than caching an
 * object. The database key, the encryption key and keyed commitments are created on first use and
 * written back, so later reads return the same values.
 */
package one.credify.sdk.core.api.impl

import io.reactivex.Single
import one.credify.core.data.KeyManagementRepositoryProtocol
import one.credify.crypto.Encryption
import one.credify.crypto.KeyCodec
import one.credify.crypto.Signing
import one.credify.sdk.core.api.CoreKeyManagementApi
import one.credify.storage.LocalStorage

internal class CoreKeyManagementApiImpl(
    private val mKMRepository: KeyManagementRepositoryProtocol,
    private val mStorage: LocalStorage
) : CoreKeyManagementApi {

    /**
     * The first read stores 64 random bytes as base64; every later read decodes those same bytes.
     */
    override val realmEncryptionKey: ByteArray
        get() = KeyCodec.unbase64(mStorage.databaseKey ?: KeyCodec.base64(KeyCodec.randomBytes(64)).also { mStorage.databaseKey = it })

    override val signingKey: Signing?
        get() = mStorage.read(LocalStorage.SIGNING_KEY)?.let {
            // The stored public PEM gives the imported Signing a public half; without it,
            // publicKeyAsPKSC8 is null.
            Signing.importPrivateKey(it, null, mStorage.read(LocalStorage.SIGNING_PUBLIC_KEY))
        }

    override val encryptionKey: Encryption?
        get() = mStorage.read(LocalStorage.ENCRYPTION_KEY)?.let { Encryption.importPrivateKey(it, null) }

    override fun generateSigningKey() = Signing.generate()

    override fun saveSigningKey(signing: Signing) {
        // Saved unsealed, matching the null password that signingKey imports with.
        mStorage.write(LocalStorage.SIGNING_KEY, signing.exportPrivateKey(null))
        mStorage.write(LocalStorage.SIGNING_PUBLIC_KEY, signing.publicKeyAsPKSC8)
    }

    /**
     * Generation and storing are deferred to subscription and happen only when no encryption key
     * is stored.
     */
    override fun getOrGenerateEncryptionKey(): Single<Encryption> = Single.fromCallable {
        encryptionKey ?: Encryption.generate().also { mStorage.write(LocalStorage.ENCRYPTION_KEY, it.exportPrivateKey(null)) }
    }

    override fun hashPassword(password: String) = mKMRepository.hashPassword(password)

    /**
     * 32 random bytes in hex.
     */
    override fun generateCommitment() = KeyCodec.hex(KeyCodec.randomBytes(32))

    /**
     * A null key gives a fresh commitment on each call with nothing stored; a given key always
     * returns the value kept under COMMITMENT_PREFIX + key.
     */
    override fun getCommitment(key: String?): String {
        key ?: return generateCommitment()
        return mStorage.read(LocalStorage.COMMITMENT_PREFIX + key)
            ?: generateCommitment().also { mStorage.write(LocalStorage.COMMITMENT_PREFIX + key, it) }
    }
}
