/*
 * Uploads the VNPT KYC results and passes the server's KYCStatus to the caller unchanged. On a
 * successful response that carries both identities, it also folds them into the cached entity and
 * persists that entity through the inherited local-cache helper.
 */
package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreKYCApi
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.KYCStatus
import one.credify.sdk.core.model.KYCStatusType
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.domain.local.LocalCacheUseCase

class KYCUseCase(private val mCoreAccountApi: CoreAccountApi, private val mCoreKYCApi: CoreKYCApi, private val mCoreClaimApi: CoreClaimApi)
      : LocalCacheUseCase(mCoreAccountApi, mCoreClaimApi), KYCUseCaseProtocol {

   override fun uploadVNPTKYCResult(infoResultJson: String, compareResultJson: String, livenessCardFrontResultJson: String)
         : Single<KYCStatus> {
      return mCoreKYCApi.uploadVNPTKYCResult(infoResultJson, compareResultJson, livenessCardFrontResultJson).doOnSuccess { kycResponse ->
         val status = kycResponse.status
         val credifyIdentity: Identity? = kycResponse.credifyIdentity
         val kycIdentity: Identity? = kycResponse.kycIdentity
         // Any other status, or a missing identity, leaves the local entity untouched, but the
         // status is still emitted.
         if (status == KYCStatusType.SUCCEEDED && credifyIdentity != null && kycIdentity != null) {
            /**
             * Update entity, merge raw identity then add KYC identity
             */
            val currentEntity: Entity? = SharedObject.instance.sdk.entityLiveData.value
            // The credify identity is merged first, then the KYC identity is added to the merged
            // result. With no cached entity, or a null merge result, both steps are skipped.
            val mergedEntity: Entity? = currentEntity?.mergeRawIdentity(credifyIdentity)?.also {
               it.addIdentity(kycIdentity)
            }
            // The empty callback means the emitted status does not depend on how the save turns
            // out.
            mergedEntity?.also { entity ->
               createOrUpdateEntity(entity) {}
            }
         }
      }
   }
}
