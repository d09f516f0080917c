package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.model.Identity

/**
 * Email use case protocol
 */
interface EmailUseCaseProtocol {
    /**
     * Updates email
     *
     * @param email to be added
     * @return success if email is updated
     */
    fun updateEmail(email: String): Single<Boolean>

    /**
     * Verifies email
     *
     * @param email to be verified
     * @param code verification code
     * @return verified [Identity]
     */
    fun verifyEmail(email: String, code: String): Single<Identity>

    /**
     * Resends email verification code to platform
     *
     * @param email used to resend verification code
     * @return a [Boolean] telling whether the code was resent
     */
    fun resendEmailVerificationCode(email: String): Single<Boolean>
}
