/*
 * Holds string keys for an access-token result and an error result, each equal to its own name.
 */
package one.credify.sdk.login.utils

object Constant {

    const val ACCESS_TOKEN_RESULT = "ACCESS_TOKEN_RESULT"
    const val ERROR_RESULT = "ERROR_RESULT"
}
