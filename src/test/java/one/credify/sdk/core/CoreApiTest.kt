/*
 * Exercises the core API behind SharedObject against the test server. It covers password and
 * provider account creation, authentication that returns signing and encryption keys, and reads of
 * identities and claims. It also takes offers through listing, evaluation, redemption and
 * transaction status. Request bodies are read back from the server by path and parsed into maps,
 * so a test can check exactly what the client sent.
 */
package one.credify.sdk.core

import java.util.Locale
import one.credify.core.data.OfferRepository
import one.credify.core.entity.OfferConditionData
import one.credify.core.entity.OfferData
import one.credify.core.model.GetMyOfferModel
import one.credify.core.model.OfferModel
import one.credify.core.model.ScopeModel
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.SdkTestBase
import one.credify.sdk.assertThrows
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.request.CreateAccountWithPasswordViaIDPassParam
import one.credify.sdk.idx.SharedObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class CoreApiTest : SdkTestBase() {
    /**
     * Getters, so each use reads the current SharedObject instance rather than one captured when
     * the test object was built.
     */
    private val api get() = SharedObject.instance.api
    private val accounts get() = api.getCoreAccountApi()

    /**
     * The last JSON body the server received on that path, as a map; it fails if nothing was sent
     * there.
     */
    private fun sent(path: String) = MoshiAdapters.mapObject.fromJson(server.lastBody(path)!!)!!

    /** The sealed keys came back usable: they pair with the public keys the account was created with. */
    private fun assertKeysPair(signing: Signing, encryption: Encryption, body: Map<String, Any>) {
        // The returned keys pair with the sent ones when a signature from the returned signing key
        // verifies against signingPublicKey. Likewise, a value encrypted to encryptionPublicKey
        // must decrypt with the returned encryption key.
        assertTrue(Signing.verify(body["signingPublicKey"] as String, "msg", signing.sign("msg")))
        assertEquals("secret", encryption.decrypt(Encryption.encrypt(body["encryptionPublicKey"] as String, "secret")))
    }

    private fun createViaIDPass(email: String, language: String): String {
        // The default locale decides whether the name goes out as localName or as name. It is set
        // for the call and restored in finally, even if the call throws.
        val old = Locale.getDefault()
        Locale.setDefault(Locale(language))
        try {
            val name = Name("An", "Nguyen", null, "Nguyen An", false)
            return accounts.createAccountWithPasswordViaIDPass(
                CreateAccountWithPasswordViaIDPassParam(name, Phone("912345678", "84", false), email, "1990-01-02", null, PASSWORD)
            ).blockingGet().id
        } finally {
            Locale.setDefault(old)
        }
    }

    @Test
    fun accountWithPasswordAuthenticatesWithItsKeysIdentitiesAndClaims() {
        // Fetches an access token with the API key before the account is created.
        accounts.getAccessTokenByApiKey(API_KEY).blockingGet()
        val id = createViaIDPass("an@example.com", "vi")
        val body = sent("/v1/accounts/password")
        val profile = body["profile"] as Map<*, *>
        // Under the vi locale the name is sent only as localName.
        assertNull(profile["name"])
        assertEquals("An", (profile["localName"] as Map<*, *>)["firstName"])

        val auth = accounts.authenticateWithPassword(id, PASSWORD, API_KEY).blockingGet()
        assertTrue(auth.accessToken.isNotEmpty())
        assertKeysPair(auth.signing, auth.encryption, body)
        assertEquals(id, auth.entity.id)
        assertEquals("An", auth.entity.credifyIdentity!!.profile.localName!!.firstName)
        // The email is read from the identity list after decryption with the returned encryption
        // key.
        assertEquals("an@example.com", accounts.getIdentityList(auth.encryption).blockingGet().credifyIdentity!!.profile.emails!![0].email)
        api.getCoreCommitmentApi().pushCommitments(null, mapOf("tier" to mapOf("level" to "gold")), emptyMap()).blockingGet()
        val claims = accounts.getClaimList(auth.encryption).blockingGet()
        // The claim pushed just before comes back in the decrypted claim list.
        assertEquals(listOf("tier/level=gold"), claims.map { "${it.scopeName}/${it.claimName}=${it.claimValue}" })

        // A wrong password fails with an HTTP error.
        assertThrows<HttpException> { accounts.authenticateWithPassword(id, "Wrong#Pass1", API_KEY).blockingGet() }
        // Another locale sends the name as the name.
        createViaIDPass("bo@example.com", "en")
        val english = sent("/v1/accounts/password")["profile"] as Map<*, *>
        assertNull(english["localName"])
        assertEquals("Nguyen", (english["name"] as Map<*, *>)["lastName"])
        assertTrue(accounts.loginWithEmail("bo@example.com", PASSWORD).blockingGet().isNotEmpty())
        assertThrows<HttpException> { accounts.loginWithEmail("bo@example.com", "Wrong#Pass1").blockingGet() }
    }

    @Test
    fun providerAccountsAreCreatedAtTheGivenUrlWithOrWithoutKeys() {
        // Provider accounts are posted to whatever URL the caller gives, here the test server's
        // own path.
        val url = server.url + "v1/provider-accounts"
        // These calls return a stream rather than a Single, so the first item is taken.
        val id = accounts.createAccountFromProviderWithKeys(url, "local-1", PASSWORD).blockingFirst().id
        val body = sent("/v1/provider-accounts")
        // Authenticating by external id returns keys that pair with the public keys sent at
        // creation.
        val auth = accounts.authenticateWithExternalId("local-1", PASSWORD).blockingGet()
        assertKeysPair(auth.signing, auth.encryption, body)
        assertEquals(id, auth.entity.id)

        accounts.createAccountFromProvider(url, "local-2", PASSWORD).blockingFirst()
        // When the account is created without keys, no signingSecret field is sent.
        assertNull(sent("/v1/provider-accounts")["signingSecret"])
        assertTrue(accounts.loginWithExternalId("local-2", PASSWORD).blockingGet().isNotEmpty())
        assertThrows<HttpException> { accounts.loginWithExternalId("local-2", "Wrong#Pass1").blockingGet() }
    }

    @Test
    fun offersAreListedEvaluatedRedeemedAndTracked() {
        // Two offers are put on the server, each with its own condition data; only LOAN is
        // expected to match the scopes in `mine`.
        server.addOffer(OfferData("1", "LOAN", "p1", listOf("bronze", "gold"), listOf(OfferConditionData("credit", "score", 700), OfferConditionData("student"))))
        server.addOffer(OfferData("2", "CARD", "p2", listOf("basic"), listOf(OfferConditionData("premium"))))
        val repository = OfferRepository()
        val mine = GetMyOfferModel(listOf("student"), emptyMap(), emptyMap())
        // No token is cached yet.
        assertThrows<HttpException> { repository.getMyOfferList(mine).blockingFirst() }
        // A token from the market API key lets the same request succeed, and it lists only LOAN.
        accounts.getAccessTokenByMarketApiKey(API_KEY).blockingGet()
        assertEquals(listOf("LOAN"), repository.getMyOfferList(mine).blockingFirst().offers.map { it.offerCode })

        val offers = api.getCoreOfferApi()
        val scopes = listOf(
            ScopeModel("student", true, false, emptyList()),
            ScopeModel("credit", false, true, listOf(ScopeModel.Claim("score", 700), ScopeModel.Claim("note", null)))
        )
        // Evaluating with both scopes gives rank 2 and uses and requests both scopes; with only
        // student, only student is used.
        val evaluation = offers.evaluateOffer(OfferModel("LOAN"), scopes).blockingFirst()
        assertEquals(2, evaluation.rank)
        assertEquals(listOf("credit", "student"), evaluation.usedScopes.sorted())
        assertEquals(listOf("credit", "student"), evaluation.requestedScopes.sorted())
        assertEquals(listOf("student"), offers.evaluateOffer(OfferModel("LOAN"), scopes.take(1)).blockingFirst().usedScopes)

        // Redeeming returns a transaction whose scopes are the given ones in order, followed by
        // openid. The transaction starts PENDING and can then be set to COMPLETED.
        val tx = offers.redeemOffer(OfferModel("LOAN"), scopes, emptyList(), "approval-1").blockingFirst().transaction
        assertEquals(listOf("student", "credit", "openid"), tx.scopes)
        val listed = offers.getClaimProviderTransactionList(1, 10, "LOAN").blockingGet()
        assertEquals(listOf(tx.id to "PENDING"), listed.transactions.map { it.id to it.status })
        assertTrue(offers.updateOfferTransactionStatus(tx.id, "COMPLETED").blockingGet())
        assertEquals("COMPLETED", offers.getClaimProviderTransactionList(1, 10, "LOAN").blockingGet().transactions.single().status)
        assertEquals("p1", offers.getOffer("LOAN").blockingFirst().offer.providerId)
        // Unknown offer codes fail with HTTP errors for both get and evaluate.
        assertThrows<HttpException> { offers.getOffer("NONE").blockingFirst() }
        assertThrows<HttpException> { offers.evaluateOffer(OfferModel("NONE"), scopes).blockingFirst() }

        // A claim provider's offers are those its user's claims meet.
        accounts.createAccountFromProvider(server.url + "v1/provider-accounts", "local-1", PASSWORD).blockingFirst()
        // Logs in as that provider user before pushing its claim.
        accounts.loginWithExternalId("local-1", PASSWORD).blockingGet()
        api.getCoreCommitmentApi().pushCommitments(null, mapOf("credit" to mapOf("score" to 700)), emptyMap()).blockingGet()
        // Once credit.score 700 has been pushed, LOAN is the only offer returned for this user.
        val provided = repository.getClaimProviderOfferList("local-1", "local-1", null, null).blockingFirst()
        assertEquals(listOf("LOAN"), provided.offers.map { it.offerCode })
    }

    companion object {
        /**
         * Shared by every account these tests create; Wrong#Pass1 serves as the wrong password.
         */
        const val PASSWORD = "Secret#Pass1"
    }
}
