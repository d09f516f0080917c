package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.crypto.Encryption
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreKeyManagementApi
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.util.CryptoUtils
import one.credify.sdk.idx.SharedObject

/**
 * Claim use case implementation
 *
 */
class ClaimUseCase(
    private val mCoreClaimApi: CoreClaimApi,
    private val mCoreKeyManagementApi: CoreKeyManagementApi
) : ClaimUseCaseProtocol {

    /**
     * Gets claim list of a valid entity and posts it to the shared claim list
     *
     * @return list of claim (type [Claim])
     */
    override fun getClaimList(): Single<List<Claim>> {
        // postValue lets this run off the main thread; on error, the shared claim list keeps its
        // previous value.
        return mCoreClaimApi.getClaimList().doOnSuccess { claims ->
            SharedObject.instance.sdk.claimListLiveData.postValue(claims)
        }
    }

    /**
     * Gets encrypted claim data and decrypts it
     *
     * @return list of decrypted claim (type [Claim])
     */
    override fun getEncryptedClaimList(): Single<List<Claim>> {
        // A null encryption key fails the Single at once, without calling the claim endpoint;
        // otherwise each fetched payload is decrypted with that key.
        return mCoreKeyManagementApi.encryptionKey?.let { encryptionKey ->
            mCoreClaimApi.getEncryptClaim().map { data ->
                CryptoUtils.decryptClaim(data, encryptionKey)
            }
        } ?: Single.error(Exception("Encryption key is null"))
    }
}
