/*
 * Holds a name and a verified flag, with two ways to merge in another NameModel.
 */
package one.credify.core.model

import one.credify.core.newmodel.Mergeable

data class NameModel(
    val firstName: String,
    val lastName: String,
    val middleName: String? = null,
    val fullName: String? = null,
    val verified: Boolean = false
) : Mergeable<NameModel> {
    /**
     * Keeps this object's name fields and takes only verified from the other one; a null model
     * returns this unchanged.
     */
    override fun mergeWithHash(model: NameModel?): NameModel {
        if (model == null) return this
        return NameModel(firstName, lastName, middleName, fullName, model.verified)
    }

    /**
     * Takes the name parts and verified from model but keeps this object's fullName.
     */
    override fun mergeWithRaw(model: NameModel?): NameModel {
        if (model == null) return this
        return NameModel(model.firstName, model.lastName, model.middleName, fullName, model.verified)
    }

    fun clone(): NameModel = NameModel(firstName, lastName, middleName, fullName, verified)
}
