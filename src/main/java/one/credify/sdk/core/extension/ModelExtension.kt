/*
 * Maps models between the SDK and the core layer in both directions, and builds requests through
 * the core models' own toRequest. Enum fields cross as names: Source, SecuringStatus and ValueType
 * go out with .name and come back with valueOf. valueOf throws IllegalArgumentException for any
 * string with no matching constant, so an unexpected value fails the whole conversion. Arguments
 * are positional, so each mapper depends on the field order of its target's constructor.
 */
package one.credify.sdk.core.extension

import one.credify.core.entity.KYCStatusResponse
import one.credify.core.entity.UpdatePasswordRequest
import one.credify.core.extensions.toModel
import one.credify.core.extensions.toRequest
import one.credify.core.model.LocationModel
import one.credify.core.model.NameModel
import one.credify.core.model.NewClaimModel
import one.credify.core.model.PhoneModel
import one.credify.core.model.RegisterPasswordModel
import one.credify.core.newmodel.DOBModel
import one.credify.core.newmodel.EmailModel
import one.credify.core.newmodel.EntityModel
import one.credify.core.newmodel.GIIDModel
import one.credify.core.newmodel.IdentityModel
import one.credify.core.newmodel.NationalityModel
import one.credify.core.newmodel.ProfileModel
import one.credify.core.utilities.MoshiAdapters
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.DOB
import one.credify.sdk.core.model.Email
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.GIID
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.KYCStatus
import one.credify.sdk.core.model.KYCStatusType
import one.credify.sdk.core.model.Location
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.Nationality
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.model.Profile
import one.credify.sdk.core.model.SecuringStatus
import one.credify.sdk.core.model.Source
import one.credify.sdk.core.model.ValueType
import one.credify.sdk.core.request.RegisterPasswordParam
import one.credify.sdk.core.request.UpdatePasswordParam

// SDK models to core models (toData) and to requests (toRequest, through the core models' own)

fun Name.toData() = NameModel(firstName, lastName, middleName, fullName, verified)
/**
 * Every field copies across unchanged, including verified.
 */
fun Phone.toData() = PhoneModel(phoneNumber, countryCode, verified)
fun Email.toData() = EmailModel(email, verified)
fun DOB.toData() = DOBModel(date, verified)
fun Location.toData() = LocationModel(country, postalCode, province, city, address, verified)
/**
 * The value goes into the model's first field, which the reverse mapper reads back as country.
 */
fun Nationality.toData() = NationalityModel(nationality, verified)
/**
 * The SDK type field fills the model field that GIIDModel.toData reads back as giidType.
 */
fun GIID.toData() = GIIDModel(value, country, issueDate, expirationDate, type, verified)
/**
 * Absent parts stay null, and email and phone lists are mapped element by element.
 */
fun Profile.toData() = ProfileModel(
    name?.toData(), localName?.toData(), emails?.map { it.toData() }, phones?.map { it.toData() },
    dob?.toData(), address?.toData(), nationality?.toData(), giid?.toData()
)
/**
 * The source and status enums travel as their names, and the non-null profile is always converted.
 */
fun Identity.toData() = IdentityModel(id, source.name, category, securingStatus.name, obsoleted, hash, profile.toData())
fun Entity.toData() = EntityModel(id, identities.map { it.toData() })
/**
 * The value type travels as its enum name.
 */
fun Claim.toData() = NewClaimModel(claimName, claimValue, claimValueType.name, scopeName)

/**
 * Each goes through its core model, so the request shape is defined once, in the core model's
 * toRequest.
 */
internal fun Name.toRequest() = toData().toRequest()
internal fun Phone.toRequest() = toData().toRequest()
internal fun Email.toRequest() = toData().toRequest()
internal fun DOB.toRequest() = toData().toRequest()
internal fun Location.toRequest() = toData().toRequest()
internal fun Nationality.toRequest() = toData().toRequest()
internal fun GIID.toRequest() = toData().toRequest()

/**
 * Identities become IdentityModels; claims pass through unchanged.
 */
internal fun RegisterPasswordParam.toRequest() = RegisterPasswordModel(
    signingSecret, encryptionSecret, encryptionPublic, password, identities.map { it.toData() }, claims
).toRequest()

/**
 * Built directly as a request rather than through a core model; each identity goes through toData
 * and then toEntity.
 */
internal fun UpdatePasswordParam.toRequest() = UpdatePasswordRequest(
    signingSecret, encryptionSecret, encryptionPublic, oldPassword, newPassword, identities.map { it.toData().toEntity() }, claims
)

/**
 * The entity as the local store keeps it.
 */
fun Entity.toStorableEntity() =
    one.credify.storage.entity.model.Entity(id, MoshiAdapters.moshi.adapter(EntityModel::class.java).toJson(toData()))

// Core models to SDK models

fun NameModel.toData() = Name(firstName, lastName, middleName, fullName, verified)
fun PhoneModel.toData() = Phone(phoneNumber, countryCode, verified)
fun EmailModel.toData() = Email(email, verified)
fun DOBModel.toData() = DOB(date, verified)
fun LocationModel.toData() = Location(country, postalCode, province, city, address, verified)
/**
 * Reads the model's country field into the SDK Nationality.
 */
fun NationalityModel.toData() = Nationality(country, verified)
fun GIIDModel.toData() = GIID(value, country, issueDate, expirationDate, giidType, verified)
fun ProfileModel.toData() = Profile(
    name?.toData(), localName?.toData(), emails?.map { it.toData() }, phones?.map { it.toData() },
    dob?.toData(), address?.toData(), nationality?.toData(), giid?.toData()
)

/**
 * An identity whose profile is still encrypted gets an empty profile.
 */
fun IdentityModel.toData() = Identity(
    id, Source.valueOf(source), category, SecuringStatus.valueOf(securingStatus), obsoleted, hash, profile?.toData() ?: Profile()
)
/**
 * Identities are copied into a new mutable list.
 */
fun EntityModel.toData() = Entity(id, identities.map { it.toData() }.toMutableList())
/**
 * valueOf throws when claimValueType names no ValueType.
 */
fun NewClaimModel.toData() = Claim(claimName, claimValue, ValueType.valueOf(claimValueType), scopeName)

/**
 * The status goes through valueOf; a missing credify or KYC identity stays null, and each identity
 * in the list goes through its model.
 */
internal fun KYCStatusResponse.toData() = KYCStatus(
    KYCStatusType.valueOf(status),
    credifyIdentity?.toModel()?.toData(),
    kycIdentity?.toModel()?.toData(),
    identityList.map { it.toModel().toData() }
)

/**
 * Scope name -> claim name -> the claim's typed value.
 */
fun List<Claim>.toMapRequest(): Map<String, Map<String, Any>> =
    groupBy { it.scopeName }.mapValues { (_, claims) -> claims.associate { it.claimName to it.getClaimValueAsAny() } }
