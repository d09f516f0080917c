/*
 * Implements the account API by wrapping repository calls in RxJava streams and mapping repository
 * responses into SDK models. Several remote operations first fetch an API-key access token, then
 * call the account repository. Password logins send the password with its hash and cache the
 * returned user access token. Authentication chains a login into a zip of decrypted keys and
 * decrypted identities. Account creation with keys first generates an encryption and signing key
 * pair, then exports each private key under the user's password.
 */
package one.credify.sdk.core.api.impl

import io.reactivex.Observable
import io.reactivex.Single

import one.credify.core.data.AccountRepositoryProtocol
import one.credify.core.data.ClaimRepositoryProtocol
import one.credify.core.data.KeyManagementRepositoryProtocol
import one.credify.core.entity.CreateAccountRequest
import one.credify.core.entity.CreateAccountViaProviderRequest
import one.credify.core.entity.DOBRequest
import one.credify.core.entity.EmailRequest
import one.credify.core.entity.LocationRequest
import one.credify.core.entity.NameRequest
import one.credify.core.entity.PhoneNumberRequest
import one.credify.core.entity.ProfileRequest
import one.credify.core.model.LoginWithPasswordModel
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.extension.toData
import one.credify.sdk.core.extension.toRequest
import one.credify.sdk.core.extension.toStorableEntity
import one.credify.sdk.core.model.AccountCreated
import one.credify.sdk.core.model.Authentication
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone
import one.credify.sdk.core.model.Wrapper
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.core.request.CreateAccountViaProvider
import one.credify.sdk.core.request.CreateAccountWithPasswordViaIDPassParam
import one.credify.sdk.core.request.RegisterPasswordParam
import one.credify.sdk.core.request.UpdatePasswordParam
import one.credify.sdk.core.util.CryptoUtils
import one.credify.sdk.core.util.LocaleUtils

/**
 * mApiKey is the API key used by the login, signature and account-creation paths; the
 * authenticateWithPassword overloads take their own key instead.
 */
internal class CoreAccountApiImpl(
    private val mAccountRepository: AccountRepositoryProtocol,
    private val mKMRepository: KeyManagementRepositoryProtocol,
    private val mClaimRepository: ClaimRepositoryProtocol,
    private val mApiKey: String
) : CoreAccountApi {

    /**
     * The id is passed as credifyId, which login sends as the externalId field; every other
     * identifier stays null.
     */
    override fun loginWithExternalId(id: String, password: String): Single<String> {
        return login(credifyId = id, password = password, apiKey = mApiKey)
    }

    /**
     * The internal id is sent as the entityId field of the login model.
     */
    override fun loginWithInternalId(id: String, password: String): Single<String> {
        return login(entityId = id, password = password, apiKey = mApiKey)
    }

    override fun loginWithPhone(phone: Phone, password: String): Single<String> {
        return login(phone = phone, password = password, apiKey = mApiKey)
    }

    override fun loginWithEmail(email: String, password: String): Single<String> {
        return login(email = email, password = password, apiKey = mApiKey)
    }

    /**
     * Callers in this class set exactly one identifier; the rest default to null. The API-key
     * token is fetched first, but flatMap ignores its value, so what remains of that step is that
     * getAccessTokenByApiKey caches it before the login request runs. The plaintext password and
     * its hash from the key-management repository are both sent.
     */
    private fun login(
        entityId: String? = null,
        credifyId: String? = null,
        phone: Phone? = null,
        email: String? = null,
        password: String,
        apiKey: String
    ): Single<String> {
        return getAccessTokenByApiKey(apiKey)
            .flatMap {
                mAccountRepository.login(
                    LoginWithPasswordModel(
                        phone = phone?.toData(),
                        entityId = entityId,
                        email = email,
                        externalId = credifyId,
                        password = password,
                        passwordHash = mKMRepository.hashPassword(password)
                    )
                )
            }
            .doOnSuccess {
                // The `!!` throws when the response has no data, which fails the Single.
                // doOnSuccess runs before map, so the user token is cached before subscribers
                // receive it.
                val accessToken = it.data!!.accessToken
                mAccountRepository.cacheAccessToken(accessToken)
            }
            .map { it.data!!.accessToken }
    }

    /**
     * Same chain as password login, but the repository is given only the signature, with no
     * password or hash.
     */
    override fun loginWithSignature(signature: String): Single<String> {
        return getAccessTokenByApiKey(mApiKey)
            .flatMap { mAccountRepository.login(signature) }
            .doOnSuccess { mAccountRepository.cacheAccessToken(it.data!!.accessToken) }
            .map { it.data!!.accessToken }
    }

    /**
     * The profile built from param is sent together with the signature once the API-key token step
     * has succeeded.
     */
    override fun createAccountWithSignature(
        param: AccountParam,
        signature: String
    ): Single<Entity> {
        return getAccessTokenByApiKey(mApiKey)
            .flatMap { mAccountRepository.createAccount(CreateAccountRequest(buildProfileRequest(param), signature)) }
            .map { it.entityMapper() }
    }

    /**
     * The source is sent as its enum constant name, so renaming a constant changes the value sent
     * to the server.
     */
    override fun createAccountViaProvider(param: CreateAccountViaProvider): Single<Entity> {
        return getAccessTokenByApiKey(mApiKey)
            .flatMap {
                mAccountRepository.createAccount(
                    CreateAccountViaProviderRequest(
                        param.signingPublicKey,
                        param.source.name,
                        param.accessToken
                    )
                )
                    .map { it.entityMapper() }
            }
    }

    /**
     * There is no API-key token step here; the repository Single becomes an Observable emitting
     * one AccountCreated that carries the response id.
     */
    override fun createAccountFromProvider(
        createAccountUrl: String,
        localId: String,
        password: String
    ): Observable<AccountCreated> {
        return mAccountRepository.createAccountFromProvider(
            createAccountUrl = createAccountUrl,
            localId = localId,
            password = password
        )
            .toObservable()
            .map { AccountCreated(it.id) }
    }

    /**
     * The pair from generateKeys is read as first = encryption key and second = signing key. A
     * null public key is sent as an empty string. Both private keys are exported with the same
     * password that is sent in the request.
     */
    override fun createAccountFromProviderWithKeys(
        createAccountUrl: String,
        localId: String,
        password: String
    ): Observable<AccountCreated> {
        return mKMRepository.generateKeys()
            .toObservable()
            .flatMap {
                val encryptionKey = it.first
                val signingKey = it.second

                mAccountRepository.createAccountFromProvider(
                    createAccountUrl = createAccountUrl,
                    localId = localId,
                    password = password,
                    encryptionPublicKey = encryptionKey.publicKeyAsPKSC8 ?: "",
                    encryptionSecret = encryptionKey.exportPrivateKey(password),
                    signingPublicKey = signingKey.publicKeyAsPKSC8 ?: "",
                    signingSecret = signingKey.exportPrivateKey(password)
                ).toObservable()
            }
            .map { AccountCreated(it.id) }
    }

    /**
     * The return type is inferred from this expression. Empty name parts become null through
     * takeIf. For example, firstName "" with lastName "Tran" produces a request with firstName
     * null and lastName "Tran". middleName and fullName may already be null.
     */
    override fun createAccountWithPasswordViaIDPass(param: CreateAccountWithPasswordViaIDPassParam) = mKMRepository
        .generateKeys()
        .flatMap {
            val encryptionKey = it.first
            val signingKey = it.second
            val requestName = NameRequest(
                firstName = param.name.firstName.takeIf { item -> item.isNotEmpty() },
                lastName = param.name.lastName.takeIf { item -> item.isNotEmpty() },
                middleName = param.name.middleName?.takeIf { item -> item.isNotEmpty() },
                fullName = param.name.fullName?.takeIf { item -> item.isNotEmpty() }
            )
            // When the locale uses local names, the name is sent as the local name instead
            val isUsingLocalName = LocaleUtils.isUsingLocalNameForCreatingAccount()
            // Only one of name and localName is ever set. The phone and email lists each hold
            // exactly one entry taken from param. Nationality and giid are always null, and
            // private keys are exported with param.password.
            mAccountRepository.createAccount(
                profile = ProfileRequest(
                    name = if (isUsingLocalName) null else requestName,
                    localName = if (isUsingLocalName) requestName else null,
                    phones = listOf(
                        PhoneNumberRequest(
                            param.phone.phoneNumber,
                            param.phone.countryCode,
                        )
                    ),
                    emails = listOf(
                        EmailRequest(
                            param.email
                        )
                    ),
                    dob = param.dob?.let { DOBRequest(it) },
                    address = param.address?.let { LocationRequest(it.country, it.postalCode, it.province, it.city, it.address) },
                    nationality = null,
                    giid = null
                ),
                password = param.password,
                encryptionPublicKey = encryptionKey.publicKeyAsPKSC8 ?: "",
                encryptionSecret = encryptionKey.exportPrivateKey(param.password),
                signingPublicKey = signingKey.publicKeyAsPKSC8 ?: "",
                signingSecret = signingKey.exportPrivateKey(param.password)
            )
        }.map { AccountCreated(it.id) }

    /**
     * No API-key token is fetched here. Fields that are null in param stay null in the request,
     * and the response is mapped to an Identity.
     */
    override fun updateAccount(param: AccountParam): Single<Identity> {
        return mAccountRepository.updateAccount(data = buildProfileRequest(param)).map { it.identityMapper() }
    }

    override fun createOrUpdateLocalEntityAsSingle(entity: Entity): Single<Entity> {
        return mAccountRepository.createOrUpdateLocalEntityAsSingle(entity.toStorableEntity())
            .map { it.entityMapper() }
    }

    /**
     * This is the callback form of createOrUpdateLocalEntityAsSingle; onResult is wrapped into the
     * repository callback rather than returned.
     */
    override fun createOrUpdateLocalEntity(entity: Entity, onResult: (entity: Entity?) -> Unit) {
        mAccountRepository.createOrUpdateLocalEntity(
            entity.toStorableEntity(),
            createOrUpdateLocalEntityCallback(onResult)
        )
    }

    /**
     * Single.create defers the lookup until subscription. A missing entity gives a Wrapper holding
     * null rather than an error.
     */
    override fun getEntityFromLocalById(entityId: String?): Single<Wrapper<Entity>> {
        return Single.create<Wrapper<Entity>> {
            it.onSuccess(
                Wrapper(
                    mAccountRepository.getEntityFromLocalById(entityId)?.toData()
                )
            )
        }
    }

    /**
     * The same password is used for the login and then for decrypting keys in getAuthentication.
     */
    override fun authenticateWithExternalId(id: String, password: String): Single<Authentication> {
        return loginWithExternalId(id, password).flatMap { accessToken -> getAuthentication(password, accessToken) }
    }

    override fun authenticateWithPhone(phone: Phone, password: String): Single<Authentication> {
        return loginWithPhone(phone, password).flatMap { accessToken -> getAuthentication(password, accessToken) }
    }

    /**
     * zip subscribes to both sources and fails if either fails. The third argument is the combiner
     * built from the access token, which merges the decrypted keys and the identities.
     */
    private fun getAuthentication(password: String, accessToken: String): Single<Authentication> =
        Single.zip(
            getKeys(password),
            mAccountRepository.getIndividualEncryptedIdentities().map { it.encryptedIdentitiesMapper() },
            getIdentityAuthenticationCombinerWithoutObjectMapper(accessToken)
        )

    /**
     * The stored encrypted key is mapped and then decrypted with the password through CryptoUtils.
     */
    override fun getKeys(password: String): Single<Pair<Signing, Encryption>> {
        return mKMRepository.getEncryptedKey()
            .map { it.encryptedKeyMapper() }
            .map { CryptoUtils.decryptKey(mKMRepository, password, it) }
    }

    /**
     * The encrypted identities are decrypted with the given key before being mapped into an
     * Entity.
     */
    override fun getIdentityList(encryption: Encryption): Single<Entity> =
        mAccountRepository.getIndividualEncryptedIdentities().map { it.encryptedIdentitiesMapper() }
            .map { identityDecryptor(encryption, it) }
            .map { it.entityMapper() }


    /**
     * All claims are decrypted in a single map step over the repository response.
     */
    override fun getClaimList(encryption: Encryption): Single<List<Claim>> {
        return mClaimRepository.getIndividualEncryptedClaim().map {
            CryptoUtils.decryptClaim(it, encryption)
        }
    }

    /**
     * `data?.accessToken!!` throws when either data or the token is null, which fails the Single.
     * Because caching runs inside map, a token is cached only when one is present.
     */
    override fun getAccessTokenByApiKey(apiKey: String): Single<String> {
        return mAccountRepository.getAccessTokenByApiKey(apiKey)
            .map {
                val accessToken = it.data?.accessToken!!
                mAccountRepository.cacheApiKeyAccessToken(accessToken)
                accessToken
            }
    }

    /**
     * This calls the same repository endpoint as getAccessTokenByApiKey but stores the token in
     * the market cache slot.
     */
    override fun getAccessTokenByMarketApiKey(apiKey: String): Single<String> {
        return mAccountRepository.getAccessTokenByApiKey(apiKey)
            .map {
                val accessToken = it.data?.accessToken!!
                mAccountRepository.cacheMarketApiKeyAccessToken(accessToken)
                accessToken
            }
    }

    /**
     * The identity token is generated eagerly when this method is called, not when the returned
     * Observable is subscribed.
     */
    override fun updatePendingIdentity(
        signing: Signing,
        entityId: String,
        identity: Identity
    ): Observable<Boolean> {
        val payload = mKMRepository.generateIdentityToken(
            signing,
            entityId,
            identity.source.name,
            identity.hash
        )
        return mAccountRepository.updatePendingIdentity(
            identityId = identity.id,
            identityToken = payload
        )
    }

    /**
     * firstOrError takes the first refreshed account and fails if the stream completes without
     * emitting.
     */
    override fun getEntityFromRemote(): Single<Entity> {
        return mAccountRepository.refreshAccount()
            .firstOrError()
            .map { it.remoteEntityMapper() }
    }

    /**
     * Only the success flag of the response is returned.
     */
    override fun registerPassword(param: RegisterPasswordParam): Single<Boolean> {
        return mAccountRepository.registerPassword(
            param = param.toRequest()
        ).map {
            it.success
        }
    }

    override fun updatePassword(param: UpdatePasswordParam): Single<Boolean> {
        return mAccountRepository.updatePassword(param.toRequest())
            .map { it.success }
    }

    /**
     * Without a key, the identities are mapped directly with no decryption, unlike the overload
     * below.
     */
    override fun getIndividualEncryptedIdentities(): Single<Entity> {
        return mAccountRepository.getIndividualEncryptedIdentities().map { it.identityMapper() }
            .map { it.entityMapper() }
    }

    /**
     * The identities are decrypted with encryptionKey before being mapped to an Entity.
     */
    override fun getIndividualEncryptedIdentities(encryptionKey: Encryption): Single<Entity> {
        return mAccountRepository.getIndividualEncryptedIdentities().map { it.encryptedIdentitiesMapper() }
            .map { identityDecryptor(encryptionKey, it).entityMapper() }
    }

    /**
     * This uses the apiKey argument for the token step instead of mApiKey.
     */
    override fun authenticateWithPassword(
        credifyId: String,
        password: String,
        apiKey: String
    ): Single<Authentication> {
        return login(credifyId = credifyId, password = password, apiKey = apiKey)
            .flatMap { accessToken -> getAuthentication(password, accessToken) }
    }

    /**
     * This is the phone variant: the login goes by phone, then the same password decrypts the
     * keys.
     */
    override fun authenticateWithPassword(
        phone: Phone,
        password: String,
        apiKey: String
    ): Single<Authentication> {
        return login(phone = phone, password = password, apiKey = apiKey)
            .flatMap { accessToken -> getAuthentication(password, accessToken) }
    }

    /**
     * Null tokens are passed straight to the repository.
     */
    override fun cacheAccessToken(token: String?) {
        mAccountRepository.cacheAccessToken(token)
    }

    override fun cacheApiKeyAccessToken(token: String?) {
        mAccountRepository.cacheApiKeyAccessToken(token)
    }

    override fun cacheMarketApiKeyAccessToken(token: String?) {
        mAccountRepository.cacheMarketApiKeyAccessToken(token)
    }

    /**
     * Each optional field is converted only when present, so a null in param stays null in the
     * request. This request is used for both createAccountWithSignature and updateAccount.
     */
    private fun buildProfileRequest(param: AccountParam): ProfileRequest {
        return ProfileRequest(
            name = param.name?.toRequest(),
            localName = param.localName?.toRequest(),
            emails = param.emails?.map { it.toRequest() },
            phones = param.phones?.map { it.toRequest() },
            dob = param.dob?.toRequest(),
            address = param.address?.toRequest(),
            nationality = param.nationality?.toRequest(),
            giid = param.giid?.toRequest()
        )
    }
}
