/*
 * Supplies the account's key material: password hashes, fresh key pairs, the sealed keys held by
 * the platform, and signed identity tokens.
 */
package one.credify.core.data

import io.reactivex.Single
import java.security.MessageDigest
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.Encryption
import one.credify.crypto.KeyCodec
import one.credify.crypto.Signing

class KeyManagementRepository : BaseRepository(), KeyManagementRepositoryProtocol {

    /**
     * SHA-256 of the UTF-8 password, in lower-case hex.
     */
    override fun hashPassword(password: String) =
        KeyCodec.hex(MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8)))

    /**
     * Generation is deferred to subscription, so it runs on whatever scheduler subscribes.
     */
    override fun generateKeys() = Single.fromCallable { Encryption.generate() to Signing.generate() }

    override fun getEncryptedKey() = mCredifyApiServices.getEncryptedKey()

    /**
     * base64(JSON of entityId, source, hash) "." the signature of that JSON.
     */
    override fun generateIdentityToken(signing: Signing, entityId: String, source: String, hash: String): String {
        // The same JSON text is both base64-encoded and signed, so a verifier can decode it and
        // check the signature over exactly that text. mapOf keeps insertion order, so the keys
        // come out as entityId, source, hash.
        val payload = MoshiAdapters.mapObject.toJson(mapOf("entityId" to entityId, "source" to source, "hash" to hash))
        return KeyCodec.base64(payload.toByteArray(Charsets.UTF_8)) + "." + signing.sign(payload)
    }
}
