/*
 * Model form of PushCommitmentsRequest; pushCommitments converts it with toRequest before sending.
 */
package one.credify.core.model

import one.credify.core.newmodel.IdentityModel

class PushCommitmentsModel(
    val identity: IdentityModel?,
    val passiveClaims: Map<String, Map<String, Any>>?,
    val commitments: Map<String, Any>
)
