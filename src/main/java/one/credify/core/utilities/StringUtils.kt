package one.credify.core.utilities

object StringUtils {
    /**
     * At least 8 characters, with a letter and a digit.
     */
    fun isValidPassword(password: String) =
        password.length >= 8 && password.any { it.isLetter() } && password.any { it.isDigit() }
}
