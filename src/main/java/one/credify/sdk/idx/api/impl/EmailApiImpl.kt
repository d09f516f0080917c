/*
 * Implements EmailApi by passing each call straight to the email use case, with no validation or
 * caching here; any failure reaches the caller through the returned Single or the call itself.
 */
package one.credify.sdk.idx.api.impl

import io.reactivex.Single

import one.credify.sdk.core.model.Identity
import one.credify.sdk.idx.api.EmailApi
import one.credify.sdk.idx.domain.EmailUseCaseProtocol

internal class EmailApiImpl(private val mEmailUseCase: EmailUseCaseProtocol)
    : EmailApi {

    override fun resendEmailVerificationCode(email: String): Single<Boolean> {
        return mEmailUseCase.resendEmailVerificationCode(email)
    }

    override fun updateEmail(email: String): Single<Boolean> {
        return mEmailUseCase.updateEmail(email)
    }

    override fun verifyEmail(email: String, code: String): Single<Identity> {
        return mEmailUseCase.verifyEmail(email, code)
    }
}
