package one.credify.sdk.core.model

import java.io.Serializable

/**
 * The personal data of an identity. Lists merge element by element, in order.
 */
data class Profile(
    val name: Name? = null,
    val localName: Name? = null,
    val emails: List<Email>? = null,
    val phones: List<Phone>? = null,
    val dob: DOB? = null,
    val address: Location? = null,
    val nationality: Nationality? = null,
    val giid: GIID? = null
) : Mergeable<Profile>, Serializable {

    /**
     * Keeps this profile's values; each part takes from model what its own hash merge takes.
     */
    override fun mergeWithHash(model: Profile?): Profile {
        if (model == null) return this
        return Profile(
            name?.mergeWithHash(model.name),
            localName?.mergeWithHash(model.localName),
            emails?.mapIndexed { i, it -> it.mergeWithHash(model.emails?.getOrNull(i)) },
            phones?.mapIndexed { i, it -> it.mergeWithHash(model.phones?.getOrNull(i)) },
            dob?.mergeWithHash(model.dob),
            address?.mergeWithHash(model.address),
            nationality?.mergeWithHash(model.nationality),
            giid?.mergeWithHash(model.giid)
        )
    }

    /**
     * Takes every part that model has and keeps the parts it lacks.
     */
    override fun mergeWithRaw(model: Profile?): Profile {
        if (model == null) return this
        return Profile(
            name.raw(model.name),
            localName.raw(model.localName),
            model.emails ?: emails,
            model.phones ?: phones,
            dob.raw(model.dob),
            address.raw(model.address),
            nationality.raw(model.nationality),
            giid.raw(model.giid)
        )
    }

    private fun <T : Mergeable<T>> T?.raw(model: T?): T? = this?.mergeWithRaw(model) ?: model
}
