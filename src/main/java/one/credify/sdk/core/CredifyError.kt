package one.credify.sdk.core

import java.io.Serializable

/**
 * An error as the SDK's screens hand it back in an Intent.
 */
class CredifyError(val message: String? = null, val exception: Throwable? = null) : Serializable {
    companion object {
        fun from(throwable: Throwable) = CredifyError(throwable.message, throwable)
    }
}
