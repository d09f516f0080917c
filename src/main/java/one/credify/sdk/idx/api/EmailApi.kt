/*
 * Declares email update, code resend and verification; only verification emits an Identity.
 */
package one.credify.sdk.idx.api

import io.reactivex.Single

import one.credify.sdk.core.model.Identity

interface EmailApi {
    fun resendEmailVerificationCode(email: String): Single<Boolean>
    fun updateEmail(email: String): Single<Boolean>
    fun verifyEmail(email: String, code: String): Single<Identity>
}
