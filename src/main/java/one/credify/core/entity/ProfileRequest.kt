/*
 * Request forms of the profile's parts. Each holds the same values as its model counterpart, but
 * without a verified flag. PhoneNumberRequest is also the phone in the login request.
 */
package one.credify.core.entity

/**
 * A profile as it is sent to the platform; a null part is left out.
 */
class ProfileRequest(
    val name: NameRequest?,
    val localName: NameRequest?,
    val emails: List<EmailRequest>?,
    val phones: List<PhoneNumberRequest>?,
    val dob: DOBRequest?,
    val address: LocationRequest?,
    val nationality: NationalityRequest?,
    val giid: GIIDRequest?
)

class NameRequest(val firstName: String?, val lastName: String?, val middleName: String?, val fullName: String?)

class EmailRequest(val email: String)

class PhoneNumberRequest(val phoneNumber: String, val countryCode: String)

class DOBRequest(val date: String)

class LocationRequest(val country: String, val postalCode: String?, val province: String?, val city: String?, val address: String?)

class NationalityRequest(val country: String)

/**
 * giidType is plain text here, while GIIDModel holds an IdentitySourceType.
 */
class GIIDRequest(val value: String, val country: String, val issueDate: String?, val expirationDate: String?, val giidType: String)
