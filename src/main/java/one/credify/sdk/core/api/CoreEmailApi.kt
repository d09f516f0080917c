/*
 * Changes, resends the code for and verifies the account email; verifyEmail emits the updated
 * Identity.
 */
package one.credify.sdk.core.api

import io.reactivex.Single
import one.credify.sdk.core.model.Identity

interface CoreEmailApi {
    fun updateEmail(email: String): Single<Boolean>
    fun resendEmailVerificationCode(email: String): Single<Boolean>
    fun verifyEmail(email: String, code: String): Single<Identity>
}
