/*
 * Another name for IdentitySourceType; detachIdentity sends the value's name in its path.
 */
package one.credify.core.model

import one.credify.storage.entity.model.IdentitySourceType

typealias IdentitySource = IdentitySourceType
