package one.credify.core.newmodel

import one.credify.core.model.LocationModel
import one.credify.core.model.NameModel
import one.credify.core.model.PhoneModel

/**
 * Also the profile's form on the wire, in both directions.
 */
data class ProfileModel(
    val name: NameModel? = null,
    val localName: NameModel? = null,
    val emails: List<EmailModel>? = null,
    val phones: List<PhoneModel>? = null,
    val dob: DOBModel? = null,
    val address: LocationModel? = null,
    val nationality: NationalityModel? = null,
    val giid: GIIDModel? = null
)
