// A stand-in of the platform's HTTP API used by tests: an in-process server on a free loopback
// port (okhttp's MockWebServer with a Dispatcher) that keeps accounts, identities, keys, claims,
// verification codes, offers and offer transactions in memory and computes every answer from the
// requests and that state. It serves the calls of CredifyApiServices that the SDK makes;
// other paths answer 404.
package one.credify.stubs.server

import java.net.InetAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import one.credify.core.data.KeyManagementRepository
import one.credify.core.entity.AccessTokeResponse
import one.credify.core.entity.CommonResponse
import one.credify.core.entity.CreateAccountRequest
import one.credify.core.entity.CreateAccountViaProviderRequest
import one.credify.core.entity.CreateAccountWithPasswordRequest
import one.credify.core.entity.CreateAccountWithPasswordViaIDPassResponseData
import one.credify.core.entity.EncryptedKeyResponse
import one.credify.core.entity.EntityResponse
import one.credify.core.entity.EvaluateOfferResponse
import one.credify.core.entity.EvaluateRequest
import one.credify.core.entity.GetMyOfferRequest
import one.credify.core.entity.GetOfferResponse
import one.credify.core.entity.GetOfferTransactionListResponse
import one.credify.core.entity.GetOfferTransactionListResponseData
import one.credify.core.entity.IdentityResponse
import one.credify.core.entity.KYCStatusResponse
import one.credify.core.entity.LoginWithPasswordRequest
import one.credify.core.entity.NameRequest
import one.credify.core.entity.OfferConditionData
import one.credify.core.entity.OfferData
import one.credify.core.entity.OfferListResponse
import one.credify.core.entity.OfferTransactionData
import one.credify.core.entity.ProfileRequest
import one.credify.core.entity.PushCommitmentsRequest
import one.credify.core.entity.RedeemOfferRequest
import one.credify.core.entity.RedeemOfferResponse
import one.credify.core.entity.RegisterPasswordRequest
import one.credify.core.entity.UpdateOfferTransactionStatusRequest
import one.credify.core.entity.UpdatePasswordRequest
import one.credify.core.model.LocationModel
import one.credify.core.model.NameModel
import one.credify.core.model.NewClaimModel
import one.credify.core.model.PhoneModel
import one.credify.core.newmodel.DOBModel
import one.credify.core.newmodel.EmailModel
import one.credify.core.newmodel.GIIDModel
import one.credify.core.newmodel.NationalityModel
import one.credify.core.newmodel.ProfileModel
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.model.OnboardingStatus
import one.credify.storage.entity.model.IdentitySourceType

class PlatformServer(private val apiKey: String) {
    private val server = MockWebServer()
    private val random = SecureRandom()
    private val apiTokens = mutableSetOf<String>()
    private val userTokens = mutableMapOf<String, String>()
    private val accounts = linkedMapOf<String, Account>()
    private val outbox = mutableMapOf<String, String>()
    private val offers = linkedMapOf<String, OfferData>()
    private val transactions = mutableListOf<OfferTransactionData>()
    private val bodies = mutableMapOf<String, String>()

    private class Account(val id: String) {
        val identities = mutableListOf<IdentityResponse>()
        var signingPublicKey: String? = null
        var externalId: String? = null
        var passwordHash: String? = null
        var keys: EncryptedKeyResponse? = null
        val claims = mutableListOf<NewClaimModel>()
        val pendingEmails = mutableSetOf<String>()
        val pendingPhones = mutableSetOf<String>()

        val individual: IdentityResponse?
            get() = identities.firstOrNull { it.source == INDIVIDUAL }
    }

    private class Fail(val code: Int) : Exception()

    fun start(): PlatformServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    val url: String
        get() = server.url("/").toString()

    fun shutdown() = server.shutdown()

    /**
     * The last code sent to an email, or to a phone as its country code followed by its number.
     */
    @Synchronized
    fun sentCode(destination: String): String? = outbox[destination]

    @Synchronized
    fun addOffer(offer: OfferData) {
        offers[offer.offerCode] = offer
    }

    @Synchronized
    fun lastBody(path: String): String? = bodies[path]

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8()
        val path = request.requestUrl!!.pathSegments.joinToString("/")
        bodies["/$path"] = body
        return try {
            MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
                .setBody(anyAdapter.toJson(route(request, request.method + " " + path, body)))
        } catch (fail: Fail) {
            MockResponse().setResponseCode(fail.code)
        } catch (ex: Exception) {
            // Bodies that don't parse as the call's JSON.
            MockResponse().setResponseCode(400)
        }
    }

    private fun route(r: RecordedRequest, call: String, body: String): Any = when (call) {
        "POST v1/auth/api-key-token" -> {
            if (fields(body)["apiKey"] != apiKey) throw Fail(401)
            AccessTokeResponse(AccessTokeResponse.Data(newToken().also { apiTokens += it }))
        }
        "POST v1/auth/login" -> {
            requireApiToken(r)
            val req = parse<LoginWithPasswordRequest>(body)
            val account = findAccount(req) ?: throw Fail(401)
            if (account.passwordHash == null || account.passwordHash != req.hashPassword) throw Fail(401)
            userToken(account)
        }
        "POST v1/auth/login-signature" -> {
            requireApiToken(r)
            val signature = fields(body)["signature"] ?: throw Fail(400)
            val account = accounts[signature.substringBefore('.')]
            val message = signature.substringBeforeLast('.')
            val key = account?.signingPublicKey
            if (key == null || message == account.id || !Signing.verify(key, message, signature.substringAfterLast('.'))) throw Fail(401)
            userToken(account)
        }
        "POST v1/accounts" -> {
            requireApiToken(r)
            val req = parse<CreateAccountRequest>(body)
            newAccount().apply {
                signingPublicKey = req.signingPublicKey
                identities += newIdentity(INDIVIDUAL, req.profile.toModel())
            }.toResponse()
        }
        "POST v1/accounts/provider" -> {
            requireApiToken(r)
            val req = parse<CreateAccountViaProviderRequest>(body)
            if (req.source !in listOf("FACEBOOK", "LINKEDIN") || req.accessToken.isEmpty()) throw Fail(400)
            newAccount().apply {
                signingPublicKey = req.signingPublicKey
                identities += newIdentity(req.source, ProfileModel())
            }.toResponse()
        }
        "POST v1/accounts/password" -> {
            requireApiToken(r)
            createWithPassword(parse(body))
        }
        "POST v1/provider-accounts" -> {
            val req = parse<CreateAccountWithPasswordRequest>(body)
            if (req.localId.isNullOrEmpty() || accounts.values.any { it.externalId == req.localId }) throw Fail(400)
            createWithPassword(req)
        }
        "PUT v1/accounts/profile" -> {
            val account = user(r)
            val old = account.individual?.profile
            val new = parse<ProfileRequest>(body).toModel()
            account.putIndividual(new.copy(
                name = new.name?.copy(verified = new.name == old?.name?.copy(verified = false) && old?.name?.verified == true),
                emails = new.emails?.map { e -> e.copy(verified = old?.emails.orEmpty().any { it.email == e.email && it.verified }) },
                phones = new.phones?.map { p -> p.copy(verified = old?.phones.orEmpty().any { it == p.copy(verified = true) }) }
            ))
        }
        "GET v1/accounts/me" -> user(r).let { a -> EntityResponse(a.id, a.identities.map { it.with(profile = it.profile?.hashed()) }) }
        "GET v1/accounts/me/encrypted-identities" -> {
            val account = user(r)
            val key = account.keys?.encryptionPublic ?: throw Fail(400)
            EntityResponse(account.id, account.identities.map {
                IdentityResponse(it.id, it.source, it.category, it.securingStatus, it.obsoleted, it.hash, null,
                    Encryption.encrypt(key, profileAdapter.toJson(it.profile ?: ProfileModel())))
            })
        }
        "POST v1/accounts/password/register" -> {
            val account = user(r)
            val req = parse<RegisterPasswordRequest>(body)
            if (account.passwordHash != null || req.password.isEmpty()) throw Fail(400)
            account.passwordHash = sha256(req.password)
            account.keys = EncryptedKeyResponse(req.signingSecret, req.encryptionSecret, req.encryptionPublic)
            CommonResponse(true)
        }
        "PUT v1/accounts/password" -> {
            val account = user(r)
            val req = parse<UpdatePasswordRequest>(body)
            if (account.passwordHash == null || account.passwordHash != req.oldPassword) throw Fail(401)
            account.passwordHash = sha256(req.newPassword)
            account.keys = EncryptedKeyResponse(req.signingSecret, req.encryptionSecret, req.encryptionPublic)
            CommonResponse(true)
        }
        "GET v1/accounts/keys" -> user(r).keys ?: throw Fail(404)
        "GET v1/claims" -> user(r).claims.toList()
        "GET v1/claims/encrypted" -> {
            val account = user(r)
            val key = account.keys?.encryptionPublic ?: throw Fail(400)
            account.claimMap().mapValues { (_, claims) -> Encryption.encrypt(key, anyAdapter.toJson(claims)) }
        }
        "POST v1/commitments" -> {
            val account = user(r)
            val req = parse<PushCommitmentsRequest>(body)
            req.identity?.let { identity ->
                val index = account.identities.indexOfFirst { it.id == identity.id }
                if (index < 0) throw Fail(400)
                account.identities[index] = identity
            }
            req.commitments.forEach { (scope, value) -> account.putClaim(NewClaimModel(scope + "_commitment", value.toString(), "TEXT", scope)) }
            req.passiveClaims.orEmpty().forEach { (scope, claims) -> claims.forEach { (name, value) -> account.putClaim(claim(scope, name, value)) } }
            account.claims.toList()
        }
        "PUT v1/emails" -> user(r).let { account ->
            val email = fields(body)["email"]?.takeIf { it.contains('@') } ?: throw Fail(400)
            account.pendingEmails += email
            send(email)
        }
        "POST v1/emails/resend" -> user(r).let { account ->
            send(fields(body)["email"]?.takeIf { it in account.pendingEmails } ?: throw Fail(400))
        }
        "POST v1/emails/verify" -> user(r).let { account ->
            val email = checkCode(account.pendingEmails, fields(body), fields(body)["email"])
            val profile = account.individual?.profile ?: ProfileModel()
            account.putIndividual(profile.copy(emails = profile.emails.orEmpty().filter { it.email != email } + EmailModel(email, true)))
        }
        "PUT v1/phones" -> user(r).let { account ->
            val phone = fields(body).phone() ?: throw Fail(400)
            account.pendingPhones += phone.countryCode + phone.phoneNumber
            send(phone.countryCode + phone.phoneNumber)
        }
        "POST v1/phones/resend" -> user(r).let { account ->
            val phone = fields(body).phone() ?: throw Fail(400)
            send((phone.countryCode + phone.phoneNumber).takeIf { it in account.pendingPhones } ?: throw Fail(400))
        }
        "POST v1/phones/verify" -> user(r).let { account ->
            val phone = fields(body).phone() ?: throw Fail(400)
            checkCode(account.pendingPhones, fields(body), phone.countryCode + phone.phoneNumber)
            val profile = account.individual?.profile ?: ProfileModel()
            account.putIndividual(profile.copy(phones = profile.phones.orEmpty().filter { it.copy(verified = true) != phone } + phone))
        }
        "POST v1/kyc/vnpt" -> kyc(user(r), MoshiAdapters.mapObject.fromJson(body).orEmpty())
        "POST v1/offers/mine" -> {
            requireAnyToken(r)
            val req = parse<GetMyOfferRequest>(body)
            val claims = req.standardClaimValues + req.passiveClaimValues.mapValues { (scope, m) -> req.standardClaimValues[scope].orEmpty() + m }
            OfferListResponse(offers.values.filter { offer -> offer.conditions.any { it.metBy(req.customScopeNames, claims) } })
        }
        "GET v1/offers/claim-provider" -> {
            requireAnyToken(r)
            val url = r.requestUrl!!
            val credifyId = url.queryParameter("credify_id")
            val phone = PhoneModel(url.queryParameter("phone_number").orEmpty(), url.queryParameter("country_code").orEmpty(), true)
            val account = accounts.values.firstOrNull { credifyId != null && (it.id == credifyId || it.externalId == credifyId) }
                ?: accounts.values.firstOrNull { a -> a.individual?.profile?.phones.orEmpty().any { it.copy(verified = true) == phone } }
            val claims = account?.claimMap().orEmpty()
            OfferListResponse(offers.values.filter { offer -> offer.conditions.any { it.metBy(emptyList(), claims) } })
        }
        "POST v1/offers/evaluate" -> {
            requireAnyToken(r)
            val req = parse<EvaluateRequest>(body)
            val offer = offers[req.offerCode] ?: throw Fail(404)
            val met = offer.conditions.filter { it.metBy(req.customScopes, req.passiveClaims) }
            EvaluateOfferResponse(minOf(met.size, offer.levels.size), met.map { it.scope }.distinct(), offer.conditions.map { it.scope }.distinct())
        }
        "GET v1/offer-transactions" -> {
            requireAnyToken(r)
            val url = r.requestUrl!!
            val page = url.queryParameter("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: throw Fail(400)
            val limit = url.queryParameter("limit")?.toIntOrNull()?.takeIf { it >= 1 } ?: throw Fail(400)
            val code = url.queryParameter("offer_code")
            val found = transactions.filter { code == null || it.offerCode == code }
            GetOfferTransactionListResponse(GetOfferTransactionListResponseData(page, limit, found.size, found.drop((page - 1) * limit).take(limit)))
        }
        else -> routeWithArgument(r, call, body)
    }

    private fun routeWithArgument(r: RecordedRequest, call: String, body: String): Any {
        fun arg(pattern: String) = Regex(pattern).matchEntire(call)?.groupValues?.get(1)
        arg("PUT v1/identities/([^/]+)/pending")?.let { id -> return pending(user(r), id, fields(body)["identityToken"] ?: throw Fail(400)) }
        arg("POST v1/offers/([^/]+)/redeem")?.let { code ->
            requireAnyToken(r)
            val req = parse<RedeemOfferRequest>(body)
            if (code !in offers) throw Fail(404)
            if (req.approvalToken.isEmpty()) throw Fail(400)
            return RedeemOfferResponse(OfferTransactionData(newId(), code, req.approvalToken, req.scopes, "PENDING").also { transactions += it })
        }
        arg("GET v1/offers/([^/]+)")?.let { code ->
            requireAnyToken(r)
            return GetOfferResponse(offers[code] ?: throw Fail(404))
        }
        arg("PUT v1/offer-transactions/([^/]+)/status")?.let { id ->
            requireAnyToken(r)
            val status = parse<UpdateOfferTransactionStatusRequest>(body).status
            if (OnboardingStatus.values().none { it.name == status }) throw Fail(400)
            val index = transactions.indexOfFirst { it.id == id }
            if (index < 0) throw Fail(404)
            transactions[index] = transactions[index].let { OfferTransactionData(it.id, it.offerCode, it.approvalToken, it.scopes, status) }
            return CommonResponse(true)
        }
        throw Fail(404)
    }

    private fun createWithPassword(req: CreateAccountWithPasswordRequest): CreateAccountWithPasswordViaIDPassResponseData {
        if (req.password.isEmpty()) throw Fail(400)
        return CreateAccountWithPasswordViaIDPassResponseData(newAccount().apply {
            externalId = req.localId
            passwordHash = sha256(req.password)
            signingPublicKey = req.signingPublicKey?.ifEmpty { null }
            if (req.signingSecret != null && req.encryptionSecret != null && !req.encryptionPublicKey.isNullOrEmpty()) {
                keys = EncryptedKeyResponse(req.signingSecret!!, req.encryptionSecret!!, req.encryptionPublicKey!!)
            }
            identities += newIdentity(INDIVIDUAL, req.profile?.toModel() ?: ProfileModel())
        }.id)
    }

    /**
     * The identity token is base64(payload JSON) "." the signature of that JSON by the entity's
     * signing key; the payload names the entity, the identity's source and its current hash.
     */
    private fun pending(account: Account, identityId: String, token: String): CommonResponse {
        val identity = account.identities.firstOrNull { it.id == identityId } ?: throw Fail(404)
        val payload = String(Base64.getDecoder().decode(token.substringBefore('.')), Charsets.UTF_8)
        val fields = MoshiAdapters.mapObject.fromJson(payload).orEmpty()
        val key = account.signingPublicKey ?: throw Fail(400)
        if (!token.contains('.') || !Signing.verify(key, payload, token.substringAfter('.')) || fields["entityId"] != account.id ||
            fields["source"] != identity.source || fields["hash"] != identity.hash) throw Fail(400)
        account.identities.replaceAll {
            when {
                it.id == identityId -> it.with(status = "ATTACHING")
                it.source == identity.source && it.category == identity.category && it.securingStatus == "ATTACHING" -> it.with(obsoleted = true)
                else -> it
            }
        }
        return CommonResponse(true)
    }

    /**
     * Each of the three VNPT results must carry the success message; the card's name, id number
     * and birth day come from the info result's base64 JSON.
     */
    private fun kyc(account: Account, body: Map<String, Any>): KYCStatusResponse {
        val results = listOf("infoResult", "compareResult", "livenessCardFrontResult").map { body[it] as? Map<*, *> }
        val card = try {
            val data = Base64.getMimeDecoder().decode(results[0]?.get("data_base64") as String)
            MoshiAdapters.mapObject.fromJson(String(data, Charsets.UTF_8))?.get("object") as? Map<*, *>
        } catch (ex: Exception) {
            null
        }
        val name = card?.get("name") as? String
        val number = card?.get("id") as? String
        val birthDay = card?.get("birth_day") as? String
        if (results.any { it?.get("message") != VNPT_SUCCESS } || name.isNullOrBlank() || number.isNullOrEmpty() || birthDay.isNullOrEmpty()) {
            return KYCStatusResponse("FAILED", account.individual, null, account.identities.toList())
        }
        val words = name.trim().split(Regex("\\s+"))
        val cardName = NameModel(words.drop(1).joinToString(" ").ifEmpty { words[0] }, words[0], null, name, true)
        val profile = account.individual?.profile ?: ProfileModel()
        val individual = account.putIndividual(profile.copy(name = (profile.name ?: cardName).copy(verified = true)))
        account.identities.replaceAll { if (it.source == CARD) it.with(obsoleted = true) else it }
        val kycIdentity = newIdentity(CARD, ProfileModel(
            name = cardName,
            dob = DOBModel(birthDay, true),
            giid = GIIDModel(number, "VN", null, null, IdentitySourceType.NATIONAL_IDENTITY_CARD, true)
        ))
        account.identities += kycIdentity
        return KYCStatusResponse("SUCCEEDED", individual, kycIdentity, account.identities.toList())
    }

    private fun requireApiToken(r: RecordedRequest) {
        if (r.getHeader("X-Api-Token") !in apiTokens) throw Fail(401)
    }

    private fun requireAnyToken(r: RecordedRequest) {
        if (r.getHeader("X-Api-Token") !in apiTokens && r.getHeader("X-Market-Token") !in apiTokens &&
            bearer(r)?.let { userTokens[it] } == null) throw Fail(401)
    }

    private fun bearer(r: RecordedRequest) = r.getHeader("Authorization")?.removePrefix("Bearer ")

    private fun user(r: RecordedRequest): Account = bearer(r)?.let { userTokens[it] }?.let { accounts[it] } ?: throw Fail(401)

    private fun userToken(account: Account) = AccessTokeResponse(AccessTokeResponse.Data(newToken().also { userTokens[it] = account.id }))

    private fun findAccount(req: LoginWithPasswordRequest) = accounts.values.firstOrNull { a ->
        val profile = a.individual?.profile
        when {
            req.documentId != null -> a.id == req.documentId
            req.credifyId != null -> a.id == req.credifyId || a.externalId == req.credifyId
            req.phone != null -> profile?.phones.orEmpty().any { it.phoneNumber == req.phone!!.phoneNumber && it.countryCode == req.phone!!.countryCode }
            req.email != null -> profile?.emails.orEmpty().any { it.email == req.email }
            else -> false
        }
    }

    private fun newAccount() = Account(newId()).also { accounts[it.id] = it }

    private fun newIdentity(source: String, profile: ProfileModel) =
        IdentityResponse(newId(), source, categoryOf(source), "PENDING", false, hashOf(profile), profile, null)

    /**
     * Replaces the individual identity's profile (or adds the identity); a profile whose values
     * changed gets a new hash and must be signed again, so the identity goes back to PENDING.
     */
    private fun Account.putIndividual(profile: ProfileModel): IdentityResponse {
        val old = individual ?: return newIdentity(INDIVIDUAL, profile).also { identities += it }
        val hash = hashOf(profile)
        val updated = IdentityResponse(old.id, old.source, old.category, if (hash == old.hash) old.securingStatus else "PENDING",
            old.obsoleted, hash, profile, null)
        identities[identities.indexOf(old)] = updated
        return updated
    }

    private fun Account.putClaim(claim: NewClaimModel) {
        claims.removeAll { it.scopeName == claim.scopeName && it.claimName == claim.claimName }
        claims += claim
    }

    /**
     * Scope name -> claim name -> the claim's typed value.
     */
    private fun Account.claimMap(): Map<String, Map<String, Any>> = claims.groupBy { it.scopeName }.mapValues { (_, claims) ->
        claims.associate { c ->
            c.claimName to when (c.claimValueType) {
                "INTEGER" -> c.claimValue.toLong()
                "FLOAT" -> c.claimValue.toDouble()
                "BOOLEAN" -> c.claimValue.toBoolean()
                "OBJECT" -> anyAdapter.fromJson(c.claimValue)!!
                else -> c.claimValue
            }
        }
    }

    private fun Account.toResponse() = EntityResponse(id, identities.toList())

    private fun send(destination: String): CommonResponse {
        outbox[destination] = String.format("%06d", random.nextInt(1000000))
        return CommonResponse(true)
    }

    private fun checkCode(pending: MutableSet<String>, fields: Map<String, String>, destination: String?): String {
        if (destination == null || destination !in pending || outbox[destination] != fields["code"]) throw Fail(400)
        pending -= destination
        return destination
    }

    private fun Map<String, String>.phone(): PhoneModel? {
        val number = get("phoneNumber")?.takeIf { it.isNotEmpty() } ?: return null
        return PhoneModel(number, get("countryCode")?.takeIf { it.isNotEmpty() } ?: return null, true)
    }

    /**
     * A custom scope of the condition's scope meets it, and so does a claim map of that scope
     * (holding the named claim with the condition's value, when it names one).
     */
    private fun OfferConditionData.metBy(customScopes: List<String>, claims: Map<String, Map<String, Any>>): Boolean {
        if (scope in customScopes) return true
        val scopeClaims = claims[scope] ?: return false
        val name = claim ?: return true
        return scopeClaims.containsKey(name) && (value == null || text(scopeClaims[name]) == text(value))
    }

    /**
     * A JSON number with no fraction reads as a Double; it compares as the integer it is.
     */
    private fun text(value: Any?) = if (value is Number && value.toDouble() % 1.0 == 0.0) value.toLong().toString() else value.toString()

    private fun claim(scope: String, name: String, value: Any) = when {
        value is String -> NewClaimModel(name, value, "TEXT", scope)
        value is Boolean -> NewClaimModel(name, value.toString(), "BOOLEAN", scope)
        value is Number && value.toDouble() % 1.0 == 0.0 -> NewClaimModel(name, text(value), "INTEGER", scope)
        value is Number -> NewClaimModel(name, value.toString(), "FLOAT", scope)
        else -> NewClaimModel(name, anyAdapter.toJson(value), "OBJECT", scope)
    }

    /**
     * The profile with every value hashed; the verified flags and the giid type stay readable.
     */
    private fun ProfileModel.hashed() = profileAdapter.fromJsonValue(rewrite(profileAdapter.toJsonValue(this)) { key, text ->
        if (key == "giidType") text else sha256(text)
    })!!

    private fun IdentityResponse.with(status: String = securingStatus, obsoleted: Boolean = this.obsoleted, profile: ProfileModel? = this.profile) =
        IdentityResponse(id, source, category, status, obsoleted, hash, profile, encryptedProfile)

    companion object {
        private const val INDIVIDUAL = "CREDIFY_INDIVIDUAL"
        private const val CARD = "NATIONAL_IDENTITY_CARD"
        private const val VNPT_SUCCESS = "IDG-00000000"
        private val anyAdapter = MoshiAdapters.moshi.adapter(Any::class.java)
        private val profileAdapter = MoshiAdapters.moshi.adapter(ProfileModel::class.java)

        private inline fun <reified T> parse(body: String): T = MoshiAdapters.moshi.adapter(T::class.java).fromJson(body)!!

        private fun fields(body: String): Map<String, String> =
            MoshiAdapters.mapObject.fromJson(body).orEmpty().mapNotNull { (k, v) -> (v as? String)?.let { k to it } }.toMap()

        private fun newId() = UUID.randomUUID().toString()

        private fun newToken() = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")

        private fun categoryOf(source: String) = when (source) {
            INDIVIDUAL -> "individual"
            "FACEBOOK", "LINKEDIN" -> "social"
            else -> "document"
        }

        /**
         * SHA-256 in hex, as the SDK hashes passwords.
         */
        private fun sha256(text: String) = KeyManagementRepository().hashPassword(text)

        /**
         * The hash of a profile's values: its JSON without the verified flags.
         */
        private fun hashOf(profile: ProfileModel) =
            sha256(anyAdapter.toJson(rewrite(profileAdapter.toJsonValue(profile), keep = { it != "verified" }) { _, text -> text }))

        private fun rewrite(value: Any?, key: String = "", keep: (String) -> Boolean = { true }, f: (String, String) -> String): Any? = when (value) {
            is Map<*, *> -> value.filterKeys { keep(it as String) }.mapValues { (k, v) -> rewrite(v, k as String, keep, f) }
            is List<*> -> value.map { rewrite(it, key, keep, f) }
            is String -> f(key, value)
            else -> value
        }

        private fun NameRequest.toModel() = NameModel(firstName.orEmpty(), lastName.orEmpty(), middleName, fullName)

        private fun ProfileRequest.toModel() = ProfileModel(
            name?.toModel(),
            localName?.toModel(),
            emails?.map { EmailModel(it.email) },
            phones?.map { PhoneModel(it.phoneNumber, it.countryCode) },
            dob?.let { DOBModel(it.date) },
            address?.let { LocationModel(it.country, it.postalCode, it.province, it.city, it.address) },
            nationality?.let { NationalityModel(it.country) },
            giid?.let { GIIDModel(it.value, it.country, it.issueDate, it.expirationDate, IdentitySourceType.valueOf(it.giidType)) }
        )
    }
}
