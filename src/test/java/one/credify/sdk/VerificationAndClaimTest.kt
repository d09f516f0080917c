/*
 * Covers signed-in flows of the SDK facade: verifying an email and a phone number with codes the
 * test server records, pushing commitments with passive claims, and reading the claim list both
 * plain and encrypted. Each test first creates and signs in an account. A verified identity is
 * checked in three places: the returned value, the SDK's entity LiveData and the locally stored
 * entity. Claims are compared as sets of scope.name=value:type strings, so their order does not
 * matter.
 */
package one.credify.sdk

import com.squareup.moshi.Types
import one.credify.core.model.NewClaimModel
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Email
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.idx.SharedObject
import one.credify.storage.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class VerificationAndClaimTest : SdkTestBase() {
    /**
     * A minimal account with a name and one phone number; every other field is null.
     */
    private val param = AccountParam(Name("An", "Nguyen", null, null, false), null, listOf(Phone("912345678", "+84", false)), null,
        null, null, null, null)

    /** Creates an account and logs in with a signature, as a host does. */
    private fun signedIn(): Entity {
        val entity = createAccount(param)
        signIn(entity)
        return entity
    }

    /** Checks the verified identity against the cached and the stored entity. */
    private fun assertMerged(entity: Entity, identity: Identity, check: (Identity?) -> Boolean) {
        // The verified identity must be the account's existing credify identity, not a new one.
        assertEquals(entity.credifyIdentity!!.id, identity.id)
        assertTrue(check(identity))
        // The LiveData is awaited because it can update after the value is returned.
        awaitMain { check(sdk.entityLiveData.value?.credifyIdentity) }
        assertTrue(check(stored(entity.id).credifyIdentity))
    }

    private fun List<Claim>.text() = map { "${it.scopeName}.${it.claimName}=${it.claimValue}:${it.claimValueType}" }.toSet()

    /**
     * Pushes one committed scope plus a passive scope holding a text claim and an integer claim,
     * then blocks for the returned claims.
     */
    private fun push(commitment: String) = sdk.commitmentApi.pushCommitments(commitments = mapOf("profile" to commitment),
        passiveClaims = mapOf("finscore" to mapOf("level" to "gold", "score" to 700))).blockingGet()

    @Test
    fun emailIsVerifiedWithTheLastCodeSent() {
        val entity = signedIn()
        val email = "an@example.com"
        assertTrue(sdk.emailApi.updateEmail(email).blockingGet())
        // sentCode gives the code most recently sent to that address, so after the resend it
        // returns a different code.
        val first = server.sentCode(email)!!
        assertTrue(sdk.emailApi.resendEmailVerificationCode(email).blockingGet())
        val last = server.sentCode(email)!!
        assertNotEquals(first, last)

        // Once a new code has been sent, the first code no longer verifies and the call fails with
        // an HTTP error.
        assertThrows<HttpException> { sdk.emailApi.verifyEmail(email, first).blockingGet() }
        val identity = sdk.emailApi.verifyEmail(email, last).blockingGet()
        assertMerged(entity, identity) { it?.profile?.emails.orEmpty().contains(Email(email, true)) }
    }

    @Test
    fun phoneIsVerifiedWithTheLastCodeSent() {
        val entity = signedIn()
        val phone = Phone("987654321", "+84", false)
        assertTrue(sdk.phoneNumberApi.updatePhone(phone).blockingGet())
        // Phone codes are recorded under the country code joined to the number.
        val first = server.sentCode("+84987654321")!!
        assertTrue(sdk.phoneNumberApi.resendPhoneVerificationCode(phone).blockingGet())
        val last = server.sentCode("+84987654321")!!
        assertNotEquals(first, last)

        assertThrows<HttpException> { sdk.phoneNumberApi.verifyPhone(phone, first).blockingGet() }
        val identity = sdk.phoneNumberApi.verifyPhone(phone, last).blockingGet()
        // The stored phone is the same number with verified set to true.
        assertMerged(entity, identity) { it?.profile?.phones.orEmpty().contains(phone.copy(verified = true)) }
    }

    @Test
    fun pushedCommitmentsComeBackAsClaimsSavedAndPosted() {
        signedIn()
        val commitment = sdk.commitmentApi.generateCommitment()
        // Two calls give different commitments, so each call makes a fresh value.
        assertNotEquals(commitment, sdk.commitmentApi.generateCommitment())

        val claims = push(commitment)
        // The commitment comes back as profile_commitment under its scope, and the passive values
        // are typed: 700 as INTEGER, gold as TEXT.
        val expected = setOf("profile.profile_commitment=$commitment:TEXT", "finscore.level=gold:TEXT", "finscore.score=700:INTEGER")
        assertEquals(expected, claims.text())
        awaitMain { sdk.claimListLiveData.value?.text() == expected }
        val type = Types.newParameterizedType(List::class.java, NewClaimModel::class.java)
        // The claims are also written to local storage as JSON under LocalStorage.CLAIMS.
        val saved = SharedObject.instance.api.coreLocalDBApi.readJson<List<NewClaimModel>>(LocalStorage.CLAIMS, type)!!
        assertEquals(setOf("profile_commitment", "level", "score"), saved.map { it.claimName }.toSet())

        assertEquals(commitment, sdk.commitmentApi.getCommitment(claims, "profile_commitment"))
        // For a null or unknown claim name, getCommitment returns a generated value of the same
        // length that matches no claim value, and the two calls give different values.
        val generated = listOf(null, "unknown").map { sdk.commitmentApi.getCommitment(claims, it) }
        assertTrue(generated.all { it.length == commitment.length && it != commitment && it !in claims.map { c -> c.claimValue } })
        assertNotEquals(generated[0], generated[1])
    }

    @Test
    fun claimListsComeFromTheServerAndTheEncryptedOneIsDecrypted() {
        signedIn()
        // Pushed through the core API, which posts nothing.
        val pushed = SharedObject.instance.api.getCoreCommitmentApi().pushCommitments(null,
            mapOf("finscore" to mapOf("level" to "gold", "score" to 700)), mapOf("profile" to "c1")).blockingGet().text()

        // claimList returns the claims that were pushed and also fills claimListLiveData.
        assertEquals(pushed, sdk.claimApi.claimList.blockingGet().text())
        awaitMain { sdk.claimListLiveData.value?.text() == pushed }
        // Before a password is registered there is no encryption key, so the encrypted list fails
        // with this message instead of returning an empty list.
        assertEquals("Encryption key is null", sdk.claimApi.encryptedClaimList.test().errors().single().message)

        // Registering a password supplies the key, after which the encrypted list decrypts to the
        // same claims.
        assertTrue(sdk.accountApi.registerPassword("Passw0rd1").blockingGet())
        assertEquals(pushed, sdk.claimApi.encryptedClaimList.blockingGet().text())
    }
}
