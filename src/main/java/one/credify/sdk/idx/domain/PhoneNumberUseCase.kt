/*
 * Passes phone updates and code resends straight to the core phone-number API. After a successful
 * verification, it also writes the returned identity into the cached entity and persists that
 * entity through the inherited local cache.
 */
package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CorePhoneNumberApi
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.domain.local.LocalCacheUseCase

class PhoneNumberUseCase(private val mCoreAccountApi: CoreAccountApi, private val mCorePhoneNumberApi: CorePhoneNumberApi,
                         private val mCoreClaimApi: CoreClaimApi)
      : LocalCacheUseCase(mCoreAccountApi, mCoreClaimApi), PhoneNumberUseCaseProtocol {

   override fun updatePhone(phone: Phone): Single<Boolean> {
      return mCorePhoneNumberApi.updatePhoneNumber(phone)
   }

   override fun verifyPhone(phone: Phone, code: String): Single<Identity> {
      return mCorePhoneNumberApi.verifyPhoneNumber(phone, code).doOnSuccess { identity ->
         /**
          * Update Phone identity to User entity
          */
         val currentEntity: Entity? = SharedObject.instance.sdk.entityLiveData.value
         // The identity is applied with this phone's number, its country code and a true flag. If
         // no entity is cached, both this update and the save below are skipped.
         currentEntity?.updateIdentity(identity, phone.phoneNumber, phone.countryCode, true)
         currentEntity?.apply {
            // Saving also posts the stored entity to the entity LiveData. The empty callback keeps
            // the emitted identity independent of the save result.
            createOrUpdateEntity(this) {}
         }
      }
   }

   override fun resendPhoneVerificationCode(phone: Phone): Single<Boolean> {
      return mCorePhoneNumberApi.resendPhoneNumberVerificationCode(phone)
   }
}
