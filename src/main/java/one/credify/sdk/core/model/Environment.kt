package one.credify.sdk.core.model

/**
 * Each environment's platform API address. The system property [API_URL_PROPERTY], when set,
 * takes the place of every address (runs and tests point it at a server on this machine).
 */
enum class Environment(private val defaultApiUrl: String) {
    DEVELOP("https://develop.api.platform.example/"),
    SIT("https://sit.api.platform.example/"),
    UAT("https://uat.api.platform.example/"),
    SANDBOX("https://sandbox.api.platform.example/"),
    RELEASE("https://api.platform.example/");

    val apiUrl: String
        get() = System.getProperty(API_URL_PROPERTY) ?: defaultApiUrl

    companion object {
        const val API_URL_PROPERTY = "one.credify.sdk.apiUrl"
    }
}
