package one.credify.sdk.core.request

import one.credify.sdk.core.model.DOB
import one.credify.sdk.core.model.Email
import one.credify.sdk.core.model.GIID
import one.credify.sdk.core.model.Location
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.Nationality
import one.credify.sdk.core.model.Phone

/***
 * Class to hold parameters used for creating credify account
 */
class AccountParam(
    var name: Name?,
    var localName: Name?,
    val phones: List<Phone>?,
    val emails: List<Email>?,
    val dob: DOB?,
    val address: Location?,
    val nationality: Nationality?,
    val giid: GIID?
)
