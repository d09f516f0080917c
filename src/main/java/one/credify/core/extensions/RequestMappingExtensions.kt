/*
 * Converts model objects into their matching request entities with one stateless extension
 * function per model type. Composite mappings such as the profile and login ones call the simpler
 * per-field converters, so changing one leaf mapping changes every request that nests it. Nullable
 * nested parts stay null instead of becoming empty values.
 */
package one.credify.core.extensions

import one.credify.core.entity.DOBRequest
import one.credify.core.entity.EmailRequest
import one.credify.core.entity.GIIDRequest
import one.credify.core.entity.GetMyOfferRequest
import one.credify.core.entity.LocationRequest
import one.credify.core.entity.LoginWithPasswordRequest
import one.credify.core.entity.NameRequest
import one.credify.core.entity.NationalityRequest
import one.credify.core.entity.PhoneNumberRequest
import one.credify.core.entity.ProfileRequest
import one.credify.core.entity.PushCommitmentsRequest
import one.credify.core.entity.RegisterPasswordRequest
import one.credify.core.model.GetMyOfferModel
import one.credify.core.model.LocationModel
import one.credify.core.model.LoginWithPasswordModel
import one.credify.core.model.NameModel
import one.credify.core.model.PhoneModel
import one.credify.core.model.PushCommitmentsModel
import one.credify.core.model.RegisterPasswordModel
import one.credify.core.newmodel.DOBModel
import one.credify.core.newmodel.EmailModel
import one.credify.core.newmodel.GIIDModel
import one.credify.core.newmodel.NationalityModel
import one.credify.core.newmodel.ProfileModel

internal fun PhoneModel.toRequest() = PhoneNumberRequest(phoneNumber, countryCode)
/**
 * Empty first or last names become null and a null or empty fullName is dropped, but middleName
 * passes through unchanged, so NameModel("", "Doe", "", "") maps to NameRequest(null, "Doe", "",
 * null).
 */
internal fun NameModel.toRequest() =
    NameRequest(firstName.ifEmpty { null }, lastName.ifEmpty { null }, middleName, fullName.takeIf { it.isNullOrEmpty().not() })
internal fun EmailModel.toRequest() = EmailRequest(email)
internal fun DOBModel.toRequest() = DOBRequest(date)
internal fun NationalityModel.toRequest() = NationalityRequest(country)
internal fun LocationModel.toRequest() = LocationRequest(
    country,
    postalCode,
    province,
    city,
    address
)

/**
 * giidType is sent by its name string, not as the object itself.
 */
internal fun GIIDModel.toRequest() = GIIDRequest(
    value,
    country,
    issueDate,
    expirationDate,
    giidType.name
)

internal fun RegisterPasswordModel.toRequest() =
    RegisterPasswordRequest(
        signingSecret,
        encryptionSecret,
        encryptionPublic,
        password,
        identities.map { it.toEntity() },
        claims
    )

/**
 * Several fields are renamed here: entityId goes out as documentId, passwordHash as hashPassword
 * and externalId as credifyId.
 */
internal fun LoginWithPasswordModel.toRequest() =
    LoginWithPasswordRequest(
        phone = phone?.toRequest(),
        documentId = entityId,
        hashPassword = passwordHash,
        email = email,
        credifyId = externalId
    )

/**
 * Each part is converted only when present, so a null phones or emails list stays null rather than
 * becoming empty.
 */
internal fun ProfileModel.toRequest() =
    ProfileRequest(
        name = name?.toRequest(),
        localName = localName?.toRequest(),
        nationality = nationality?.toRequest(),
        phones = phones?.map { it.toRequest() },
        emails = emails?.map { it.toRequest() },
        dob = dob?.toRequest(),
        address = address?.toRequest(),
        giid = giid?.toRequest()
    )


internal fun PushCommitmentsModel.toRequest(): PushCommitmentsRequest {
    return PushCommitmentsRequest(identity = identity?.toEntity(),passiveClaims = passiveClaims, commitments = commitments)
}

/**
 * Unlike the other mappers this one is public, and it copies its three fields across unchanged.
 */
fun GetMyOfferModel.toRequest() =
    GetMyOfferRequest(
        customScopeNames = customScopeNames,
        passiveClaimValues = passiveClaimValues,
        standardClaimValues = standardClaimValues
    )
