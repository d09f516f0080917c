package one.credify.sdk.idx.domain

import one.credify.crypto.Signing

/**
 * getSigningKey may return null, so callers must handle a missing key.
 */
interface KeyManagementUseCaseProtocol {
   /**
    * Get the signing key
    */
   fun getSigningKey(): Signing?

   /**
    * Get the key commitment
    */
   fun getCommitment(key: String?): String

   /**
    * Get Realm encryption key
    */
   fun getRealmEncryptionKey(): ByteArray
}
