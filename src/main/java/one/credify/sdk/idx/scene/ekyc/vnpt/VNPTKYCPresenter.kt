/*
 * Uploads VNPT eKYC results for the current entity and reports the outcome to the view. The public
 * uploadKYCResult reads the identity and signing key from shared state. If the identity is
 * pending, it first updates it. It then subscribes to the private uploadKYCResult chain, with the
 * work on the io scheduler and the view callbacks on the main thread. The private chain fails
 * unless the server reports SUCCEEDED. When the returned individual identity has a profile, it
 * also pushes fresh profile and ekyc commitments and pairs the status with the claims they return.
 */
package one.credify.sdk.idx.scene.ekyc.vnpt

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import one.credify.sdk.core.CredifyError
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.KYCStatus
import one.credify.sdk.core.model.KYCStatusType
import one.credify.sdk.core.model.SecuringStatus
import one.credify.sdk.core.model.Source
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.domain.AccountUseCaseProtocol
import one.credify.sdk.idx.domain.CommitmentUseCaseProtocol
import one.credify.sdk.idx.domain.KYCUseCaseProtocol
import one.credify.sdk.idx.domain.KeyManagementUseCaseProtocol
import one.credify.sdk.login.scenes.base.BasePresenter

internal class VNPTKYCPresenter(
    private val mKYCUseCase: KYCUseCaseProtocol,
    private val mKMUseCase: KeyManagementUseCaseProtocol,
    private val mCommitmentUseCase: CommitmentUseCaseProtocol,
    private val mAccountUseCase: AccountUseCaseProtocol
) : BasePresenter<VNPTKYCContract.View>(), VNPTKYCContract.Presenter {

    override fun uploadKYCResult(
        infoResultJson: String,
        compareResultJson: String,
        livenessCardFrontResultJson: String
    ): Disposable {
        // Each subscribed chain dismisses this in doOnEvent, after either success or error; each
        // early return dismisses it before it reports the error.
        mView?.showProgressBar()

        //Get current entity
        val currentEntity = SharedObject.instance.sdk.entityLiveData.value

        //Get current credify identity from entity
        val identity = currentEntity?.credifyIdentity
        // The identity is null when the entity itself is null, so getting past this check makes
        // the later currentEntity!! safe to reach. The empty disposable still gives the caller
        // something to dispose.
        if (identity == null) {
            mView?.dismissProgressBar()
            mView?.uploadKYCError(CredifyError(exception = Exception("Not found credify identity")))
            return Disposables.empty()
        }

        //Get entity id
        val entityId = currentEntity!!.id

        //Get signing key
        val signingKey = mKMUseCase.getSigningKey()
        // Without a signing key, neither the pending-identity update nor the upload is attempted.
        if (signingKey == null) {
            mView?.apply {
                dismissProgressBar()
                uploadKYCError(CredifyError(exception = Exception("Signing key is null")))
            }
            return Disposables.empty()
        }

        // A pending identity must be updated first. Only a true result goes on to the upload, and
        // false becomes a "Sign PII failed" error that reaches uploadKYCError through
        // CredifyError.from.
        if (identity.securingStatus == SecuringStatus.PENDING) {
            return mAccountUseCase.updatePendingIdentity(signingKey, entityId, identity)
                .flatMap { isSuccess ->
                    if (isSuccess) {
                        uploadKYCResult(identity, infoResultJson, compareResultJson, livenessCardFrontResultJson)
                    } else {
                        // The type argument is given so this branch has the same Single type as
                        // the upload branch.
                        Single.error<Pair<KYCStatus, List<Claim>>>(Exception("Sign PII failed"))
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> mView?.dismissProgressBar() }
                .subscribe(
                    { value: Pair<KYCStatus, List<Claim>> ->
                        mView?.uploadKYCSuccess(value.first, value.second)
                    },
                    { throwable: Throwable ->
                        mView?.uploadKYCError(CredifyError.from(throwable))
                    }
                )
        }

        // Non-pending identities skip the update step but share the same threading, progress
        // dismissal and view callbacks.
        return uploadKYCResult(identity, infoResultJson, compareResultJson, livenessCardFrontResultJson)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ -> mView?.dismissProgressBar() }
            .subscribe(
                { value: Pair<KYCStatus, List<Claim>> ->
                    mView?.uploadKYCSuccess(value.first, value.second)
                },
                { throwable: Throwable ->
                    mView?.uploadKYCError(CredifyError.from(throwable))
                }
            )
    }

    /**
     * The identity passed here is the one from before the upload. Its profile is merged into the
     * new identity when the commitments are pushed.
     */
    private fun uploadKYCResult(
        identity: Identity,
        infoResultJson: String,
        compareResultJson: String,
        livenessCardFrontResultJson: String
    ): Single<Pair<KYCStatus, List<Claim>>> {
        return mKYCUseCase.uploadVNPTKYCResult(infoResultJson, compareResultJson, livenessCardFrontResultJson)
            .flatMap { kycResult ->
                if (kycResult.status != KYCStatusType.SUCCEEDED) {
                    Single.error(Exception("KYC failed"))
                } else {
                    //Get latest identity after updated by KYC
                    val newIdentity = kycResult.identityList.find { it.source == Source.CREDIFY_INDIVIDUAL }

                    // With no CREDIFY_INDIVIDUAL identity, or one without a profile, the status is
                    // still a success but carries an empty claim list and pushes nothing.
                    if (newIdentity?.profile == null) {
                        Single.just(kycResult to emptyList())
                    } else {
                        //Generate new ekyc and profile commitments
                        val keysForSigning = hashMapOf(
                            "profile" to mKMUseCase.getCommitment(null),
                            "ekyc" to mKMUseCase.getCommitment(null)
                        )

                        //Push new ekyc and profile commitments
                        // After that combine result from server and return
                        Single.zip(
                            Single.just(kycResult),
                            mCommitmentUseCase.pushCommitments(
                                newIdentity.mergeWithOldProfile(identity.profile), null, keysForSigning
                            ),
                            BiFunction { kycStatus: KYCStatus, claimList: List<Claim> ->
                                kycStatus to claimList
                            }
                        )
                    }
                }
            }
    }
}
