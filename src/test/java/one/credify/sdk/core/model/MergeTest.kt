/*
 * Covers two merge rules. mergeWithHash keeps the receiver's values and takes only the verified
 * flag from the other. mergeWithRaw takes the other's values, and both return the receiver when
 * given null. For Entity, merges match identities by id, mergeRawIdentity leaves the receiver
 * unchanged, and updateIdentity replaces a matching email or phone.
 */
package one.credify.sdk.core.model

import one.credify.core.model.NameModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MergeTest {
    private val name = Name("An", "Le", "Van", "Le Van An", false)
    private val raw = Name("Binh", "Tran", null, null, true)

    @Test
    fun hashMergesKeepOwnValuesAndRawMergesTakeTheModels() {
        // Binh Tran's values are dropped; only verified=true is taken.
        assertEquals(name.copy(verified = true), name.mergeWithHash(raw))
        assertEquals(raw, name.mergeWithRaw(raw))
        val phone = Phone("912", "+84", false)
        assertEquals(Phone("912", "+84", true), phone.mergeWithHash(Phone("913", "+1", true)))
        assertEquals(Phone("913", "+1", true), phone.mergeWithRaw(Phone("913", "+1", true)))
        val vn = Nationality("VN", false)
        assertEquals(Nationality("VN", true), vn.mergeWithHash(Nationality("JP", true)))
        assertEquals(Nationality("JP", true), vn.mergeWithRaw(Nationality("JP", true)))
        val model = NameModel("An", "Le", "Van", "Le Van An")
        assertEquals(model.copy(verified = true), model.mergeWithHash(NameModel("B", "T", verified = true)))
        // NameModel's raw merge takes the other's names and flag but keeps its own full name, Le
        // Van An rather than X.
        assertEquals(NameModel("B", "T", null, "Le Van An", true), model.mergeWithRaw(NameModel("B", "T", null, "X", true)))
        listOf(name, phone, vn, model).forEach { m ->
            @Suppress("UNCHECKED_CAST") val mergeable = m as Mergeable<Any>
            // Null returns the very same object, not a copy.
            assertSame(m, mergeable.mergeWithHash(null))
            assertSame(m, mergeable.mergeWithRaw(null))
        }
    }

    private fun identity(id: String, source: Source = Source.FACEBOOK, status: SecuringStatus = SecuringStatus.PENDING, profile: Profile = Profile()) =
        Identity(id, source, null, status, false, "h$id", profile)

    @Test
    fun entityMergesKeepLocalValuesAndPutIdentitiesById() {
        val local = Entity("e", mutableListOf(identity("1", profile = Profile(name)), identity("2")))
        val remote = Entity("e", mutableListOf(
            identity("1", Source.PASSPORT, SecuringStatus.ATTACHED, Profile(raw)).apply { obsoleted = true },
            identity("3")
        ))
        // Identity 1 keeps its source and profile values but takes the remote status, the
        // obsoleted flag and the verified flag on its name. Identity 2, absent remotely, is kept.
        // Identity 3, absent locally, is not added.
        val merged = local.mergeWithHash(remote)
        assertEquals(listOf(identity("1", status = SecuringStatus.ATTACHED, profile = Profile(name.copy(verified = true))).apply { obsoleted = true },
            identity("2")), merged.identities)

        val credify = identity("1", Source.CREDIFY_INDIVIDUAL)
        // A raw identity with an existing id replaces that identity in place, and one with a new
        // id is appended.
        val withRaw = local.mergeRawIdentity(credify).mergeRawIdentity(identity("4"))
        assertEquals(listOf(credify, identity("2"), identity("4")), withRaw.identities)
        // The original entity still has its two identities.
        assertEquals(listOf("1", "2"), local.identities.map { it.id })
        // Here credifyIdentity picks the CREDIFY_INDIVIDUAL identity; local has none, so it gives
        // null.
        assertSame(withRaw.identities[0], withRaw.credifyIdentity)
        assertEquals(null, local.credifyIdentity)
    }

    @Test
    fun updateIdentityReplacesTheSameEmailOrPhoneAndKeepsOthers() {
        val start = identity("1", profile = Profile(emails = listOf(Email("a@x", false), Email("b@x", false)),
            phones = listOf(Phone("912", "+84", false), Phone("912", "+1", false))))
        val entity = Entity("e", mutableListOf(start))
        // Updating an email removes the old entry and appends the updated one, so a@x moves behind
        // b@x.
        entity.updateIdentity(start, "a@x", true)
        assertEquals(listOf(Email("b@x", false), Email("a@x", true)), entity.identities.single().profile.emails)
        // Phones match on number and country code together, so 912 at +1 is left alone.
        entity.updateIdentity(entity.identities[0], "912", "+84", true)
        // An identity not yet in the entity is added, with this phone as its only phone.
        entity.updateIdentity(identity("2"), "913", "+84", false)
        val phones = entity.identities.map { it.profile.phones }
        assertEquals(listOf(listOf(Phone("912", "+1", false), Phone("912", "+84", true)), listOf(Phone("913", "+84", false))), phones)
        // Phone updates leave the emails as they were.
        assertEquals(2, entity.identities[0].profile.emails?.size)
    }
}
