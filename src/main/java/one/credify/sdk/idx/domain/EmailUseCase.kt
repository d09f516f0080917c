package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreEmailApi
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.domain.local.LocalCacheUseCase

/**
 * Email use case
 */
class EmailUseCase(
    private val mCoreAccountApi: CoreAccountApi,
    private val mCoreEmailApi: CoreEmailApi,
    private val mCoreClaimApi: CoreClaimApi
) : LocalCacheUseCase(mCoreAccountApi, mCoreClaimApi), EmailUseCaseProtocol {
    /**
     * Updates email
     *
     * @param email to be added
     * @return success if email is updated
     */
    override fun updateEmail(email: String): Single<Boolean> {
        // Unlike verification, this does not touch the cached entity.
        return mCoreEmailApi.updateEmail(email)
    }

    /**
     * Verifies email
     *
     * @param email to be verified
     * @param code verification code
     * @return verified [Identity]
     */
    override fun verifyEmail(email: String, code: String): Single<Identity> {
        // On success, the loaded entity is updated with the verified identity and this email, then
        // saved. If no entity is loaded, the identity is still emitted and nothing is saved.
        return mCoreEmailApi.verifyEmail(email, code).doOnSuccess { identity ->
            SharedObject.instance.sdk.entityLiveData.value?.let { entity ->
                entity.updateIdentity(identity, email, true)
                // The completion callback is empty, so nothing here reacts to the save.
                createOrUpdateEntity(entity) {}
            }
        }
    }

    /**
     * Resends email verification code to platform
     *
     * @param email used to resend verification code
     * @return a [Boolean] telling whether the code was resent
     */
    override fun resendEmailVerificationCode(email: String): Single<Boolean> =
        mCoreEmailApi.resendEmailVerificationCode(email)
}
