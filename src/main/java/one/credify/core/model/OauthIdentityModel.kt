/*
 * Body of attachIdentity: the identity source and that provider's access token.
 */
package one.credify.core.model

class OauthIdentityModel(val source: String, val accessToken: String)
