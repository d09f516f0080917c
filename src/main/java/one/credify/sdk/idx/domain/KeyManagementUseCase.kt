/*
 * Hands the signing key, key commitments and the Realm encryption key straight through from the
 * core key-management API, with no caching or change.
 */
package one.credify.sdk.idx.domain

import one.credify.crypto.Signing
import one.credify.sdk.core.api.CoreKeyManagementApi

class KeyManagementUseCase(private val mCoreKMApi: CoreKeyManagementApi) : KeyManagementUseCaseProtocol {
   override fun getSigningKey(): Signing? {
      return mCoreKMApi.signingKey
   }

   override fun getCommitment(key: String?): String {
      return mCoreKMApi.getCommitment(key)
   }

   override fun getRealmEncryptionKey(): ByteArray {
      return mCoreKMApi.realmEncryptionKey
   }
}
