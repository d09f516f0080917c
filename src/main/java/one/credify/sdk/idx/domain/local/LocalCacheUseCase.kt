package one.credify.sdk.idx.domain.local

import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.idx.SharedObject

/**
 * Open so that use cases can share the caching logic through the APIs they pass in.
 */
open class LocalCacheUseCase(private val mCoreAccountApi: CoreAccountApi,
                             private val mCoreClaimApi: CoreClaimApi)
   : LocalCacheUseCaseProtocol {

   /**
    * Create local entity and update entity LiveData. Make sure the [entity] already combined with new data from server
    * @param entity Full merged entity
    */
   override fun createOrUpdateEntity(entity: Entity, onResult: ((Entity?) -> Unit)) {
      // postValue may be called from any thread; observers see the value later, so onResult can
      // run before them.
      mCoreAccountApi.createOrUpdateLocalEntity(entity) { savedEntity ->
         SharedObject.instance.sdk.entityLiveData.postValue(savedEntity)
         onResult(savedEntity)
      }
   }

   /**
    * Save claim and update claims LiveData. Make sure the [claimList] already combined with new data from server
    * @param claimList Full merged claim list
    */
   override fun saveClaimList(claimList: List<Claim>, onResult: ((List<Claim>) -> Unit)) {
      mCoreClaimApi.saveClaimList(claimList) { savedClaimList ->
         SharedObject.instance.sdk.claimListLiveData.postValue(claimList)
         onResult(savedClaimList)
      }
   }
}
