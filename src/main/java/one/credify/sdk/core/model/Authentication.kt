package one.credify.sdk.core.model

import one.credify.crypto.Encryption
import one.credify.crypto.Signing

/**
 * A logged in account: its access token, its keys decrypted with the password and its decrypted
 * identities.
 */
class Authentication(
    val accessToken: String,
    val signing: Signing,
    val encryption: Encryption,
    val entity: Entity
)
