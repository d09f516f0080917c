package one.credify.crypto

import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * An EC (P-256) signing key. The public half is known for generated keys and for keys imported
 * with their PEM; a private key imported alone has none.
 */
class Signing(private val privateKey: PrivateKey, private val publicKey: PublicKey? = null) {

    val publicKeyAsPKSC8: String?
        get() = publicKey?.let { KeyCodec.toPem(it) }

    /**
     * SHA256withECDSA over the UTF-8 message, base64.
     */
    fun sign(message: String): String = Signature.getInstance(ALGORITHM).run {
        initSign(privateKey)
        update(message.toByteArray(Charsets.UTF_8))
        KeyCodec.base64(sign())
    }

    /**
     * The PKCS#8 private key sealed under the password; null leaves it unsealed.
     */
    fun exportPrivateKey(password: String?): String = KeyCodec.seal(privateKey.encoded, password)

    companion object {
        private const val ALGORITHM = "SHA256withECDSA"

        fun generate(): Signing {
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            return Signing(pair.private, pair.public)
        }

        fun importPrivateKey(exported: String, password: String?, publicKeyPem: String? = null) = Signing(
            KeyCodec.privateKey(KeyCodec.open(exported, password), "EC"),
            publicKeyPem?.let { KeyCodec.publicKeyFromPem(it, "EC") }
        )

        fun verify(publicKeyPem: String, message: String, signature: String): Boolean = try {
            Signature.getInstance(ALGORITHM).run {
                initVerify(KeyCodec.publicKeyFromPem(publicKeyPem, "EC"))
                update(message.toByteArray(Charsets.UTF_8))
                verify(KeyCodec.unbase64(signature))
            }
        } catch (ex: Exception) {
            false
        }
    }
}
