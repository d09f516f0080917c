/*
 * Uploads three eKYC result JSON strings and emits the resulting KYCStatus.
 */
package one.credify.sdk.core.api

import io.reactivex.Single
import one.credify.sdk.core.model.KYCStatus

interface CoreKYCApi {
    fun uploadVNPTKYCResult(infoResultJson: String, compareResultJson: String, livenessCardFrontResultJson: String): Single<KYCStatus>
}
