/*
 * Sends a Facebook access token to the account use case as a Source.FACEBOOK account creation and
 * reports the result to the attached view.
 */
package one.credify.sdk.idx.scene.facebook

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import one.credify.sdk.core.model.Source
import one.credify.sdk.idx.domain.AccountUseCaseProtocol
import one.credify.sdk.login.scenes.base.BasePresenter

class CreateAccountViaFacebookPresenter(
    private val mAccountUseCase: AccountUseCaseProtocol,
    private val mDisposable: CompositeDisposable
) :
    BasePresenter<CreateAccountViaFacebookContract.View>(),
    CreateAccountViaFacebookContract.Presenter {
    override fun createAccount(accessToken: String) {
        mView?.showProgressBar()
        // Shows progress before the request and tags it with Source.FACEBOOK; if no view is
        // attached, the progress call and the result callbacks are skipped through the null-safe
        // calls.
        mAccountUseCase.createAccountViaProvider(accessToken, Source.FACEBOOK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ ->
                mView?.dismissProgressBar()
            }
            .subscribe(
                { entity ->
                    mView?.createAccountSuccess(entity)
                },
                { ex ->
                    mView?.createAccountFailed(ex)
                }
            )
            .addTo(mDisposable)
    }
}
