/*
 * Checks how the core login, name and profile models map to request objects, pinning which fields
 * carry over, which become null and how lists pass through.
 */
package one.credify.core.extensions

import one.credify.core.model.LoginWithPasswordModel
import one.credify.core.model.NameModel
import one.credify.core.model.PhoneModel
import one.credify.core.newmodel.EmailModel
import one.credify.core.newmodel.ProfileModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RequestMappingTest {
    @Test
    fun loginWithPasswordMapsEntityIdToDocumentId() {
        // As the assertion traces it, entity id e1 becomes documentId and hash becomes
        // hashPassword, and the plain password pw appears in none of the checked fields.
        val request = LoginWithPasswordModel(null, "e1", "a@x", "ext", "pw", "hash").toRequest()
        assertEquals(listOf("e1", "hash", "a@x", "ext"), listOf(request.documentId, request.hashPassword, request.email, request.credifyId))
        assertNull(request.phone)
        // With a phone and no entity id, the phone's number and country code carry over as given.
        val phone = LoginWithPasswordModel(PhoneModel("912", "+84"), null, null, null, "pw", "h").toRequest().phone!!
        assertEquals(listOf("912", "+84"), listOf(phone.phoneNumber, phone.countryCode))
    }

    @Test
    fun nameAndProfileMapNullsAndLists() {
        // Empty first and full names map to null, while an empty middle name stays empty.
        val name = NameModel("", "Doe", "", "").toRequest()
        assertEquals(listOf(null, "Doe", "", null), listOf(name.firstName, name.lastName, name.middleName, name.fullName))
        val full = NameModel("A", "B", null, "A B").toRequest()
        assertEquals(listOf("A", "B", null, "A B"), listOf(full.firstName, full.lastName, full.middleName, full.fullName))

        // An empty phone list stays an empty list, while parts never given, and a default
        // profile's emails, map to null.
        val profile = ProfileModel(name = NameModel("A", "B"), emails = listOf(EmailModel("a@x"), EmailModel("b@x")), phones = listOf()).toRequest()
        assertEquals("A", profile.name?.firstName)
        assertEquals(listOf("a@x", "b@x"), profile.emails?.map { it.email })
        assertEquals(0, profile.phones?.size)
        assertEquals(listOf(null, null, null, null, null, null),
            listOf(profile.localName, profile.nationality, profile.dob, profile.address, profile.giid, ProfileModel().toRequest().emails))
    }
}
