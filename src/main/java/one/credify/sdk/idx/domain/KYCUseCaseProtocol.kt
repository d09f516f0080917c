package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.model.KYCStatus

/**
 * Sends the three JSON results as given and returns the server's KYC status.
 */
interface KYCUseCaseProtocol {
   /**
    * Upload result when finish VNPT KYC flow
    * @return Updated KYC Status
    */
   fun uploadVNPTKYCResult(infoResultJson: String, compareResultJson: String, livenessCardFrontResultJson: String
   ): Single<KYCStatus>
}
