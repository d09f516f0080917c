/*
 * Defines a two-way contract: the presenter takes a provider access token, and the view gets back
 * either the created Entity or the failure.
 */
package one.credify.sdk.idx.scene.linkedIn

import one.credify.sdk.core.model.Entity
import one.credify.sdk.login.scenes.base.BaseContract

class CreateAccountViaLinkedInContract {
    interface View: BaseContract.View {
        fun createAccountSuccess(entity: Entity)
        fun createAccountFailed(throwable: Throwable)
    }

    interface Presenter: BaseContract.Presenter<View> {
        fun createAccount(accessToken: String)
    }
}
