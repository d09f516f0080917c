package one.credify.sdk.idx.domain.local

import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity

/**
 * Neither method merges; whatever is passed replaces the cached value and its LiveData.
 */
interface LocalCacheUseCaseProtocol {

   /**
    * Create local entity and update entity LiveData. Make sure the [entity] already combined with new data from server
    * @param entity Full merged entity
    */
   fun createOrUpdateEntity(entity: Entity, onResult: ((Entity?) -> Unit))

   /**
    * Save claim and update claims LiveData. Make sure the [claimList] already combined with new data from server
    * @param claimList Full merged claim list
    */
   fun saveClaimList(claimList: List<Claim>, onResult: ((List<Claim>) -> Unit))
}
