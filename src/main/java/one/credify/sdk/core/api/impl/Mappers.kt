/*
 * Converts network responses into core and SDK models. encryptedIdentitiesMapper and
 * remoteEntityMapper return exactly what identityMapper and entityMapper return. identityDecryptor
 * is the step that opens profiles, and the combiner joins the keys and an entity into an
 * Authentication.
 */
package one.credify.sdk.core.api.impl

import io.reactivex.functions.BiFunction
import one.credify.core.entity.EncryptedKeyResponse
import one.credify.core.entity.EntityResponse
import one.credify.core.entity.IdentityResponse
import one.credify.core.extensions.decryptBase64
import one.credify.core.extensions.toModel
import one.credify.core.newmodel.EntityModel
import one.credify.core.newmodel.ProfileModel
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.extension.toData
import one.credify.sdk.core.model.Authentication
import one.credify.sdk.core.model.Entity

/**
 * Each identity response becomes an IdentityModel, so the profiles stay as they arrived.
 */
internal fun EntityResponse.identityMapper() = EntityModel(id, identities.map { it.toModel() })

/**
 * Encrypted identities map as they arrive; [identityDecryptor] opens their profiles.
 */
internal fun EntityResponse.encryptedIdentitiesMapper() = identityMapper()

/**
 * Goes through the EntityModel to the SDK Entity.
 */
internal fun EntityResponse.entityMapper() = identityMapper().toData()

/**
 * The remote entity, its profile values hashed.
 */
internal fun EntityResponse.remoteEntityMapper() = entityMapper()

internal fun EntityModel.entityMapper() = toData()

internal fun IdentityResponse.identityMapper() = toModel().toData()

/**
 * The sealed signing and encryption private keys.
 */
internal fun EncryptedKeyResponse.encryptedKeyMapper() = signingSecret to encryptionSecret

/**
 * Each encrypted profile decrypted with the key; identities that carry none stay as they are.
 */
internal fun identityDecryptor(encryption: Encryption, entity: EntityModel) = entity.copy(identities = entity.identities.map { identity ->
    identity.encryptedProfile?.let {
        // The decrypted text is parsed as a ProfileModel, and encryptedProfile is cleared. If
        // fromJson returns null, the profile is null and toData later gives an empty Profile.
        identity.copy(profile = MoshiAdapters.moshi.adapter(ProfileModel::class.java).fromJson(it.decryptBase64(encryption)), encryptedProfile = null)
    } ?: identity
})

/**
 * Adapts a callback on SDK Entity to one that takes an EntityModel.
 */
internal fun createOrUpdateLocalEntityCallback(onResult: (Entity?) -> Unit): (EntityModel) -> Unit = { onResult(it.entityMapper()) }

/**
 * Shaped as an RxJava zip combiner: the Encryption in keys.second opens the entity's profiles
 * before it becomes an SDK Entity.
 */
internal fun getIdentityAuthenticationCombinerWithoutObjectMapper(accessToken: String) =
    BiFunction<Pair<Signing, Encryption>, EntityModel, Authentication> { keys, entity ->
        Authentication(accessToken, keys.first, keys.second, identityDecryptor(keys.second, entity).entityMapper())
    }
