package one.credify.sdk.core.request

import one.credify.sdk.core.model.Source

/**
 * An account from a sign-in provider's access token, with the new signing public key.
 */
class CreateAccountViaProvider(
    val signingPublicKey: String,
    val source: Source,
    val accessToken: String
)
