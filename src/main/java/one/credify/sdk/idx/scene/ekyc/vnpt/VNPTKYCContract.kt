/*
 * Declares the VNPT screen's contract. The presenter takes three JSON result strings and returns a
 * Disposable for the upload. The view receives either the KYC status with claims or an error.
 */
package one.credify.sdk.idx.scene.ekyc.vnpt

import io.reactivex.disposables.Disposable

import one.credify.sdk.core.CredifyError
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.KYCStatus
import one.credify.sdk.login.scenes.base.BaseContract

internal class VNPTKYCContract {

    interface View : BaseContract.View {

        fun uploadKYCSuccess(kycStatus: KYCStatus, claimList: List<Claim>)

        fun uploadKYCError(error: CredifyError)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun uploadKYCResult(infoResultJson: String,
                            compareResultJson: String,
                            livenessCardFrontResultJson: String): Disposable
    }
}
