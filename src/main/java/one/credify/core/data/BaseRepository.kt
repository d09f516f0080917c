package one.credify.core.data

import okhttp3.OkHttpClient
import one.credify.core.utilities.MoshiAdapters
import one.credify.storage.LocalStorage
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Gives repositories the platform's HTTP API, which CredifyAPI's build connects.
 */
abstract class BaseRepository {

    protected val mCredifyApiServices: CredifyApiServices
        get() = checkNotNull(services) { "CredifyAPI is not built yet" }

    companion object {
        private var services: CredifyApiServices? = null

        /**
         * Each request carries the tokens the account repository cached: the API-key token as
         * X-Api-Token, the user's as a Bearer Authorization and the market's as X-Market-Token.
         */
        internal fun connect(baseUrl: String, storage: LocalStorage) {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                storage.read(LocalStorage.API_KEY_TOKEN)?.let { request.header("X-Api-Token", it) }
                storage.read(LocalStorage.ACCESS_TOKEN)?.let { request.header("Authorization", "Bearer $it") }
                storage.read(LocalStorage.MARKET_TOKEN)?.let { request.header("X-Market-Token", it) }
                chain.proceed(request.build())
            }.build()
            services = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(MoshiAdapters.moshi))
                .build()
                .create(CredifyApiServices::class.java)
        }
    }
}
