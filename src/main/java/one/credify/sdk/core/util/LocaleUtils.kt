package one.credify.sdk.core.util

import java.util.Locale

object LocaleUtils {
    /**
     * Under a Vietnamese default locale, a new account's name is sent as its local name.
     */
    fun isUsingLocalNameForCreatingAccount() = Locale.getDefault().language == "vi"
}
