/*
 * Declares the platform's endpoints for Retrofit. BaseRepository.connect turns them into an
 * implementation on the configured base URL, with RxJava2 call adapters and the shared Moshi
 * converter. Paths are relative to that base URL, and every call passes through the interceptor
 * that adds the cached token headers. No request is made until the returned Single, Observable or
 * Maybe is subscribed. Map bodies become JSON objects keyed by the map's keys, so the field names
 * listed above those endpoints are the keys callers must use.
 */
package one.credify.core.data

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import one.credify.core.entity.AccessTokeResponse
import one.credify.core.entity.CommonResponse
import one.credify.core.entity.CreateAccountFromProviderResponseData
import one.credify.core.entity.CreateAccountRequest
import one.credify.core.entity.CreateAccountViaProviderRequest
import one.credify.core.entity.CreateAccountWithPasswordRequest
import one.credify.core.entity.CreateAccountWithPasswordViaIDPassResponseData
import one.credify.core.entity.DetachIdentityResponse
import one.credify.core.entity.EncryptedKeyResponse
import one.credify.core.entity.EntityResponse
import one.credify.core.entity.EvaluateOfferResponse
import one.credify.core.entity.EvaluateRequest
import one.credify.core.entity.GetMyOfferRequest
import one.credify.core.entity.GetOfferResponse
import one.credify.core.entity.GetOfferTransactionListResponse
import one.credify.core.entity.IdentityResponse
import one.credify.core.entity.KYCStatusResponse
import one.credify.core.entity.LoginWithPasswordRequest
import one.credify.core.entity.OfferListResponse
import one.credify.core.entity.ProfileRequest
import one.credify.core.entity.PushCommitmentsRequest
import one.credify.core.entity.RedeemOfferRequest
import one.credify.core.entity.RedeemOfferResponse
import one.credify.core.entity.RegisterPasswordRequest
import one.credify.core.entity.UpdateOfferTransactionStatusRequest
import one.credify.core.entity.UpdatePasswordRequest
import one.credify.core.model.NewClaimModel
import one.credify.core.model.OauthIdentityModel
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The platform's HTTP API. Small bodies are JSON objects of the named fields.
 */
interface CredifyApiServices {
    /** body: apiKey */
    @POST("v1/auth/api-key-token")
    fun getAccessTokenByApiKey(@Body body: Map<String, String>): Single<AccessTokeResponse>

    /**
     * The body names the account by one of its identifiers and carries the password hash. The
     * token comes back inside data.
     */
    @POST("v1/auth/login")
    fun login(@Body body: LoginWithPasswordRequest): Single<AccessTokeResponse>

    /** body: signature */
    @POST("v1/auth/login-signature")
    fun loginWithSignature(@Body body: Map<String, String>): Single<AccessTokeResponse>

    /**
     * Sends no body; the current token goes out on the interceptor's Authorization header. The
     * answer carries a token in the same AccessTokeResponse shape.
     */
    @POST("v1/auth/refresh")
    fun retrieveAccessToken(): Observable<AccessTokeResponse>

    /**
     * Creates an account from a profile and a signing public key. The answer is the new entity
     * with its identities.
     */
    @POST("v1/accounts")
    fun createAccount(@Body body: CreateAccountRequest): Single<EntityResponse>

    @POST("v1/accounts/provider")
    fun createAccountViaProvider(@Body body: CreateAccountViaProviderRequest): Single<EntityResponse>

    @POST("v1/accounts/password")
    fun createAccountWithPassword(@Body body: CreateAccountWithPasswordRequest): Single<CreateAccountWithPasswordViaIDPassResponseData>

    @POST
    fun createAccountFromProvider(@Url url: String, @Body body: CreateAccountWithPasswordRequest): Single<CreateAccountFromProviderResponseData>

    @PUT("v1/accounts/profile")
    fun updateAccount(@Body body: ProfileRequest): Single<IdentityResponse>

    /**
     * GET and DELETE share v1/accounts/me: one reads the signed-in entity, the other removes the
     * account.
     */
    @GET("v1/accounts/me")
    fun refreshAccount(): Observable<EntityResponse>

    @DELETE("v1/accounts/me")
    fun deleteAccount(): Maybe<CommonResponse>

    @GET("v1/accounts/me/encrypted-identities")
    fun getIndividualEncryptedIdentities(): Single<EntityResponse>

    /**
     * Both password calls send the secrets and the public encryption key, together with identities
     * and claims. The update also sends the old password.
     */
    @POST("v1/accounts/password/register")
    fun registerPassword(@Body body: RegisterPasswordRequest): Single<CommonResponse>

    @PUT("v1/accounts/password")
    fun updatePassword(@Body body: UpdatePasswordRequest): Single<CommonResponse>

    /**
     * Answers the sealed signing and encryption secrets, along with the encryption public key.
     */
    @GET("v1/accounts/keys")
    fun getEncryptedKey(): Single<EncryptedKeyResponse>

    /** body: token */
    @POST("v1/accounts/devices")
    fun registerDeviceToken(@Body body: Map<String, String>): Maybe<CommonResponse>

    /**
     * Attaches an OAuth identity from its source name and that provider's access token.
     */
    @POST("v1/identities")
    fun attachIdentity(@Body body: OauthIdentityModel): Observable<IdentityResponse>

    /**
     * A detach takes two calls: this one answers a tx, and executeDetachIdentity posts that tx to
     * finish.
     */
    @DELETE("v1/identities/{source}")
    fun detachIdentity(@Path("source") source: String): Observable<DetachIdentityResponse>

    @POST("v1/identities/detach/{tx}")
    fun executeDetachIdentity(@Path("tx") tx: String): Observable<CommonResponse>

    /** body: identityToken */
    @PUT("v1/identities/{id}/pending")
    fun updatePendingIdentity(@Path("id") identityId: String, @Body body: Map<String, String>): Observable<CommonResponse>

    @GET("v1/claims")
    fun getClaimList(): Single<List<NewClaimModel>>

    @GET("v1/claims/encrypted")
    fun getIndividualEncryptedClaim(): Single<Map<String, String>>

    /**
     * Answers the claim list in NewClaimModel form, the same shape getClaimList answers.
     */
    @POST("v1/commitments")
    fun pushCommitments(@Body body: PushCommitmentsRequest): Single<List<NewClaimModel>>

    /** body: email */
    @PUT("v1/emails")
    fun updateEmail(@Body body: Map<String, String>): Single<CommonResponse>

    /** body: email */
    @POST("v1/emails/resend")
    fun resendEmailVerificationCode(@Body body: Map<String, String>): Single<CommonResponse>

    /** body: email, code */
    @POST("v1/emails/verify")
    fun verifyEmail(@Body body: Map<String, String>): Single<IdentityResponse>

    /** body: phoneNumber, countryCode */
    @PUT("v1/phones")
    fun updatePhoneNumber(@Body body: Map<String, String>): Single<CommonResponse>

    /** body: phoneNumber, countryCode */
    @POST("v1/phones/resend")
    fun resendPhoneNumberVerificationCode(@Body body: Map<String, String>): Single<CommonResponse>

    /** body: phoneNumber, countryCode, code */
    @POST("v1/phones/verify")
    fun verifyPhoneNumber(@Body body: Map<String, String>): Single<IdentityResponse>

    /** body: infoResult, compareResult, livenessCardFrontResult (JSON objects) */
    @POST("v1/kyc/vnpt")
    fun uploadVNPTKYCResult(@Body body: Map<String, @JvmSuppressWildcards Any>): Single<KYCStatusResponse>

    /**
     * POST rather than GET, so the scope names and claim values travel in the body.
     */
    @POST("v1/offers/mine")
    fun getMyOfferList(@Body body: GetMyOfferRequest): Observable<OfferListResponse>

    /**
     * local_id is required. Retrofit leaves out any of the other three query parameters that is
     * null.
     */
    @GET("v1/offers/claim-provider")
    fun getClaimProviderOfferList(
        @Query("local_id") localId: String,
        @Query("credify_id") credifyId: String?,
        @Query("phone_number") phoneNumber: String?,
        @Query("country_code") countryCode: String?
    ): Observable<OfferListResponse>

    @POST("v1/offers/evaluate")
    fun evaluateOffer(@Body body: EvaluateRequest): Observable<EvaluateOfferResponse>

    /**
     * Redeems by offer code. The body carries the chosen scopes, the optional persisted scopes and
     * claims, and the approval token; the answer is the transaction created.
     */
    @POST("v1/offers/{code}/redeem")
    fun redeemOffer(@Path("code") offerCode: String, @Body body: RedeemOfferRequest): Observable<RedeemOfferResponse>

    @GET("v1/offers/{code}")
    fun getOffer(@Path("code") offerCode: String): Observable<GetOfferResponse>

    /**
     * Pages by page and limit, and a null offer_code is left out of the query.
     */
    @GET("v1/offer-transactions")
    fun getClaimProviderTransactionList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("offer_code") offerCode: String?
    ): Single<GetOfferTransactionListResponse>

    /**
     * Sets a transaction's status by its id, which the path names approvalId.
     */
    @PUT("v1/offer-transactions/{id}/status")
    fun updateOfferTransactionStatus(
        @Path("id") approvalId: String,
        @Body body: UpdateOfferTransactionStatusRequest
    ): Single<CommonResponse>
}
