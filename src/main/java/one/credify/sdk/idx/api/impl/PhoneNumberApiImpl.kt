package one.credify.sdk.idx.api.impl

import io.reactivex.Single
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.idx.api.PhoneNumberApi
import one.credify.sdk.idx.domain.PhoneNumberUseCaseProtocol

/**
 * Phone number API implementation
 */
class PhoneNumberApiImpl(
    private val mPhoneNumberUseCase: PhoneNumberUseCaseProtocol
): PhoneNumberApi {

    /**
     * Updates phone number
     *
     * @param phone (type [Phone]) to be updated
     * @return success if phone is updated
     */
    override fun updatePhone(phone: Phone): Single<Boolean> = mPhoneNumberUseCase.updatePhone(phone)

    /**
     * Verifies phone
     *
     * @param phone (type [Phone]) to be verified
     * @param code verification code
     * @return verified identity
     */
    override fun verifyPhone(phone: Phone, code: String): Single<Identity> =
        mPhoneNumberUseCase.verifyPhone(phone, code)

    /**
     * Resends phone verification code to platform
     *
     * @param phone (type [Phone]) is used to resend verification code
     * @return a [Boolean] telling whether the code was resent
     */
    override fun resendPhoneVerificationCode(phone: Phone): Single<Boolean> =
        mPhoneNumberUseCase.resendPhoneVerificationCode(phone)
}
