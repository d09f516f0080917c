/*
 * Pairs the Onfido screen's view and presenter types, adding no methods to the base contract.
 */
package one.credify.sdk.idx.scene.ekyc.onfido

import one.credify.sdk.login.scenes.base.BaseContract

internal class OnfidoKYCContract {

    interface View : BaseContract.View

    interface Presenter : BaseContract.Presenter<View>
}
