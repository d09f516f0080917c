/*
 * Presenter for the Onfido screen; it holds the KYC use case and declares no members of its own.
 */
package one.credify.sdk.idx.scene.ekyc.onfido

import one.credify.sdk.idx.domain.KYCUseCaseProtocol
import one.credify.sdk.login.scenes.base.BasePresenter

internal class OnfidoKYCPresenter(private val mKYCUseCase: KYCUseCaseProtocol)
    : BasePresenter<OnfidoKYCContract.View>(), OnfidoKYCContract.Presenter
