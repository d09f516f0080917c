/*
 * Drives the account API end to end against the local test server, with each test starting from a
 * fresh server and SDK built by the base class. Tests chain the same steps: create an account,
 * sign in with the SDK's signing key, then, where needed, register a password or push claims. They
 * check the returned values, the live data the SDK posts on the main looper, and the entity read
 * back from local storage.
 */
package one.credify.sdk

import io.reactivex.Single
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.Signing
import one.credify.sdk.core.model.DOB
import one.credify.sdk.core.model.Email
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.model.SecuringStatus
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.idx.CredifyIdXSDK
import one.credify.sdk.idx.SharedObject
import one.credify.storage.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

class AccountTest : SdkTestBase() {
    private val phone = Phone("912345678", "+84", false)
    private val param = AccountParam(Name("An", "Nguyen", null, null, false), null, listOf(phone), listOf(Email("an@example.com", false)),
        null, null, null, null)
    /**
     * A getter, so each use reads the core account API of the current shared instance.
     */
    private val core get() = SharedObject.instance.api.getCoreAccountApi()

    /**
     * The access token as the SDK cached it in local storage.
     */
    private fun storedToken() = SharedObject.instance.api.coreLocalDBApi.read(LocalStorage.ACCESS_TOKEN)

    /**
     * Fails unless the single emits exactly one error, and returns that error's message.
     */
    private fun errorOf(single: Single<*>) = single.test().errors().single().message

    /**
     * Pushes one claim, level gold under finscore, and a commitment c1 for profile; the tests
     * later read these back as the claims level and profile_commitment.
     */
    private fun pushClaims() = SharedObject.instance.api.getCoreCommitmentApi()
        .pushCommitments(null, mapOf("finscore" to mapOf("level" to "gold")), mapOf("profile" to "c1")).blockingGet()

    @Test
    fun createAccountSendsTheProfileAndKeepsTheSigningKeyOnlyOnSuccess() {
        // The server accepts only API_KEY, so this SDK's account creation fails with 401.
        val wrong = CredifyIdXSDK.Builder().withContext(RuntimeEnvironment.getApplication()).withApiKey("wrong-key").build()
        assertEquals(401, assertThrows<HttpException> { wrong.accountApi.createAccount(param).blockingGet() }.code())
        // A failed creation leaves no signing key behind.
        assertNull(wrong.accountApi.signingKey)
        // Built without withEnvironment, it still reaches the test server, because the system
        // property overrides every environment's address.
        sdk = CredifyIdXSDK.Builder().withContext(RuntimeEnvironment.getApplication()).withApiKey(API_KEY).build()

        val entity = createAccount(param)
        val identity = entity.credifyIdentity!!
        assertEquals(param.name, identity.profile.name)
        assertEquals(listOf(phone), identity.profile.phones)
        // A new account's identity starts PENDING.
        assertEquals(SecuringStatus.PENDING, identity.securingStatus)
        // The request body's signingPublicKey must equal the PKCS8 public key the SDK kept.
        val sentKey = MoshiAdapters.mapObject.fromJson(server.lastBody("/v1/accounts")!!)!!["signingPublicKey"]
        assertEquals(sdk.accountApi.signingKey!!.publicKeyAsPKSC8, sentKey)
        assertEquals(identity, stored(entity.id).credifyIdentity)
    }

    @Test
    fun loginWithSignatureInternalIdAndPhoneCachesTheToken() {
        val entity = createAccount(param)
        assertEquals(signIn(entity), storedToken())
        // The password logins below need a registered password.
        assertTrue(sdk.accountApi.registerPassword(PASSWORD).blockingGet())
        val byId = sdk.accountApi.loginWithInternalId(entity.id, PASSWORD).blockingGet()
        val byPhone = sdk.accountApi.loginWithPhone(phone, PASSWORD).blockingGet()
        // Each login issues a new token, and the cache holds the latest one.
        assertNotEquals(byId, byPhone)
        assertEquals(byPhone, storedToken())

        // A wrong password and a signature from an unknown key both fail with 401 and leave the
        // cached token unchanged.
        assertEquals(401, assertThrows<HttpException> { sdk.accountApi.loginWithInternalId(entity.id, NEW_PASSWORD).blockingGet() }.code())
        assertEquals(401, assertThrows<HttpException> { signIn(entity, Signing.generate()) }.code())
        assertEquals(byPhone, storedToken())
    }

    @Test
    fun updateAccountMergesTheServersIdentityIntoTheCachedEntity() {
        val entity = createAccount(param)
        signIn(entity)
        // Phones are left null here; the name, email and date of birth change.
        val update = AccountParam(Name("Binh", "Tran", null, null, false), null, null, listOf(Email("binh@example.com", false)),
            DOB("1990-10-15", false), null, null, null)
        val identity = sdk.accountApi.updateAccount(update).blockingGet()
        assertEquals(entity.credifyIdentity!!.id, identity.id)
        // The update keeps the identity id but yields a new hash.
        assertNotEquals(entity.credifyIdentity!!.hash, identity.hash)
        assertEquals(update.name, identity.profile.name)
        assertEquals(update.dob, identity.profile.dob)

        // Live data is posted on the main looper, so the test waits for it before reading the
        // store.
        awaitMain { sdk.entityLiveData.value?.credifyIdentity == identity }
        assertEquals(identity, stored(entity.id).credifyIdentity)
    }

    @Test
    fun getRequireDataPostsTheStoredEntityAndTheClaims() {
        val entity = createAccount(param)
        signIn(entity)
        pushClaims()
        // Clearing the live data makes the next post observable.
        sdk.entityLiveData.value = null

        // An unknown id still succeeds and posts claims, but no entity.
        assertTrue(sdk.accountApi.getRequireData("unknown").blockingGet())
        awaitMain { sdk.claimListLiveData.value != null }
        assertNull(sdk.entityLiveData.value)

        assertTrue(sdk.accountApi.getRequireData(entity.id).blockingGet())
        awaitMain { sdk.entityLiveData.value?.id == entity.id }
        assertEquals(entity.credifyIdentity, sdk.entityLiveData.value!!.credifyIdentity)
        // level comes from the finscore claim, and profile_commitment from the commitment pushed
        // for profile.
        assertEquals(setOf("level", "profile_commitment"), sdk.claimListLiveData.value!!.map { it.claimName }.toSet())
    }

    @Test
    fun reloadEntityMergesTheHashedRemoteEntityIntoTheCachedOne() {
        val entity = createAccount(param)
        signIn(entity)
        // The server marks the identity ATTACHING while the cache still holds it PENDING.
        assertTrue(core.updatePendingIdentity(sdk.accountApi.signingKey!!, entity.id, entity.credifyIdentity!!).blockingFirst())

        // The hashed copy carries the server's ATTACHING status and hashed profile values, so the
        // first name is no longer An.
        val hashed = sdk.accountApi.reloadHashedEntity().blockingGet().credifyIdentity!!
        assertEquals(SecuringStatus.ATTACHING, hashed.securingStatus)
        assertNotEquals("An", hashed.profile.name!!.firstName)

        // reloadEntity returns the hashed remote profile, while the cache, merged by hash, takes
        // only the status and keeps the local profile.
        val remote = sdk.accountApi.reloadEntity().blockingGet().credifyIdentity!!
        assertEquals(hashed.profile, remote.profile)
        awaitMain { sdk.entityLiveData.value?.credifyIdentity?.securingStatus == SecuringStatus.ATTACHING }
        val cached = stored(entity.id).credifyIdentity!!
        assertEquals(SecuringStatus.ATTACHING, cached.securingStatus)
        assertEquals(entity.credifyIdentity!!.profile, cached.profile)
    }

    @Test
    fun passwordsSealTheKeysOnTheServerAndCheckTheOldOne() {
        val entity = createAccount(param)
        signIn(entity)
        assertTrue(sdk.accountApi.registerPassword(PASSWORD).blockingGet())
        val encryptionPublic = SharedObject.instance.api.getCoreKeyManagementApi().encryptionKey!!.publicKeyAsPKSC8
        // getKeys opens the server-sealed keys with the password; the second of the pair is the
        // encryption key.
        assertEquals(encryptionPublic, core.getKeys(PASSWORD).blockingGet().second.publicKeyAsPKSC8)

        // Old and new passwords are swapped here, so the wrong old password is rejected.
        assertThrows<HttpException> { sdk.accountApi.updatePassword(NEW_PASSWORD, PASSWORD).blockingGet() }
        assertTrue(sdk.accountApi.updatePassword(PASSWORD, NEW_PASSWORD).blockingGet())
        val keys = core.getKeys(NEW_PASSWORD).blockingGet()
        assertEquals(encryptionPublic, keys.second.publicKeyAsPKSC8)
        // A signature by the recovered signing key verifies under the SDK's public key, so the
        // same key was sealed again.
        assertTrue(Signing.verify(sdk.accountApi.signingKey!!.publicKeyAsPKSC8!!, "m", keys.first.sign("m")))
        // The old password no longer opens the keys.
        assertThrows<RuntimeException> { core.getKeys(PASSWORD).blockingGet() }
        assertThrows<HttpException> { sdk.accountApi.loginWithInternalId(entity.id, PASSWORD).blockingGet() }
        sdk.accountApi.loginWithInternalId(entity.id, NEW_PASSWORD).blockingGet()
    }

    @Test
    fun updatePendingIdentityMarksItAttachingAndObsoletesTheOlderOne() {
        val entity = createAccount(param)
        signIn(entity)
        val identity = entity.credifyIdentity!!
        // A signature from a fresh key is rejected, and the cached identity stays PENDING.
        assertThrows<HttpException> { sdk.accountApi.updatePendingIdentity(Signing.generate(), entity.id, identity).blockingGet() }
        val cached = sdk.entityLiveData.value!!
        assertEquals(SecuringStatus.PENDING, cached.credifyIdentity!!.securingStatus)

        // Added straight into the cached entity's mutable list as an older identity that is
        // already ATTACHING.
        cached.addIdentity(identity.copy(id = "older", securingStatus = SecuringStatus.ATTACHING))
        assertTrue(sdk.accountApi.updatePendingIdentity(sdk.accountApi.signingKey!!, entity.id, identity).blockingGet())
        val saved = stored(entity.id).identities.associateBy { it.id }
        assertEquals(SecuringStatus.ATTACHING, saved.getValue(identity.id).securingStatus)
        // The update marks the given identity ATTACHING and obsoletes the other one.
        assertTrue(saved.getValue("older").obsoleted)
        assertEquals(SecuringStatus.ATTACHING, sdk.accountApi.reloadHashedEntity().blockingGet().credifyIdentity!!.securingStatus)
    }

    @Test
    fun encryptedIdentitiesAndClaimsAreDecryptedWithTheEncryptionKey() {
        val entity = createAccount(param)
        signIn(entity)
        pushClaims()
        // Both calls fail until registerPassword supplies the encryption key.
        assertEquals("Encryption key is null", errorOf(sdk.accountApi.individualEncryptedIdentities))
        assertEquals("Encryption key is null", errorOf(sdk.accountApi.encryptedClaimList))

        sdk.accountApi.registerPassword(PASSWORD).blockingGet()
        assertEquals(entity.credifyIdentity!!.profile, sdk.accountApi.individualEncryptedIdentities.blockingGet().credifyIdentity!!.profile)
        // Each claim's scope is its source key: finscore for the pushed claim, profile for the
        // commitment.
        assertEquals(setOf("finscore.level=gold", "profile.profile_commitment=c1"),
            sdk.accountApi.encryptedClaimList.blockingGet().map { "${it.scopeName}.${it.claimName}=${it.claimValue}" }.toSet())
    }

    companion object {
        const val PASSWORD = "Passw0rd1"
        const val NEW_PASSWORD = "N3wPassword"
    }
}
