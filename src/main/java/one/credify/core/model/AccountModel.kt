/*
 * The cached account: loadAccount makes entityId current and stores accessToken as the session
 * token.
 */
package one.credify.core.model

class AccountModel(val entityId: String, val accessToken: String?)
