/*
 * Carries the id of a newly created account, as the account creation flows emit it.
 */
package one.credify.sdk.core.model

class AccountCreated(val id: String)
