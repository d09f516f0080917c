/*
 * An entity and its identities, in the form that save and getEntityFromLocalById read back from
 * stored JSON.
 */
package one.credify.core.newmodel

data class EntityModel(val id: String, val identities: List<IdentityModel>)
