/*
 * Claim calls go straight to the platform API, but pushCommitments converts its model to a request
 * first. saveClaimList stores the list as JSON under CLAIMS, passing a parameterized
 * List<NewClaimModel> type so Moshi can write each element.
 */
package one.credify.core.data

import com.squareup.moshi.Types
import one.credify.core.extensions.toRequest
import one.credify.core.model.NewClaimModel
import one.credify.core.model.PushCommitmentsModel
import one.credify.storage.LocalStorage

class ClaimRepository(private val mStorage: LocalStorage) : BaseRepository(), ClaimRepositoryProtocol {

    override fun getClaimList() = mCredifyApiServices.getClaimList()

    override fun getIndividualEncryptedClaim() = mCredifyApiServices.getIndividualEncryptedClaim()

    override fun pushCommitments(model: PushCommitmentsModel) = mCredifyApiServices.pushCommitments(model.toRequest())

    override fun saveClaimList(claimList: List<NewClaimModel>) =
        mStorage.writeJson(LocalStorage.CLAIMS, claimList, Types.newParameterizedType(List::class.java, NewClaimModel::class.java))
}
