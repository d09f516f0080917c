package one.credify.sdk.core.model

class Entity(val id: String, val identities: MutableList<Identity>) {

    val credifyIdentity: Identity?
        get() = identities.firstOrNull { it.source == Source.CREDIFY_INDIVIDUAL }

    /**
     * A copy with the server's identity in place of the one with its id, or added.
     */
    fun mergeRawIdentity(identity: Identity) = Entity(id, identities.toMutableList()).also { it.putIdentity(identity) }

    /**
     * A copy that keeps the local values; each identity takes from the remote identity with its
     * id only what the hash merges take. Remote identities unknown here are left out.
     */
    fun mergeWithHash(remote: Entity) = Entity(id, identities.map { local ->
        remote.identities.firstOrNull { it.id == local.id }?.let { local.mergeWithHash(it) } ?: local
    }.toMutableList())

    fun updateIdentity(identity: Identity, email: String, verified: Boolean) {
        val emails = identity.profile.emails.orEmpty().filter { it.email != email } + Email(email, verified)
        putIdentity(identity.copy(profile = identity.profile.copy(emails = emails)))
    }

    fun updateIdentity(identity: Identity, phoneNumber: String, countryCode: String, verified: Boolean) {
        val phones = identity.profile.phones.orEmpty()
            .filter { it.phoneNumber != phoneNumber || it.countryCode != countryCode } + Phone(phoneNumber, countryCode, verified)
        putIdentity(identity.copy(profile = identity.profile.copy(phones = phones)))
    }

    fun addIdentity(identity: Identity) {
        identities.add(identity)
    }

    private fun putIdentity(identity: Identity) {
        val index = identities.indexOfFirst { it.id == identity.id }
        if (index < 0) identities.add(identity) else identities[index] = identity
    }
}
