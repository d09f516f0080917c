package one.credify.sdk

import android.os.Looper
import one.credify.crypto.Signing
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Environment
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.idx.CredifyIdXSDK
import one.credify.sdk.idx.SharedObject
import one.credify.stubs.server.PlatformServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the platform's stand-in on a loopback port, points the SDK at it and builds the SDK as a
 * host does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    protected lateinit var server: PlatformServer
    protected lateinit var sdk: CredifyIdXSDK

    protected open val environment = CredifyIdXSDK.Environment.DEVELOP

    @Before
    fun startServer() {
        server = PlatformServer(API_KEY).start()
        System.setProperty(Environment.API_URL_PROPERTY, server.url)
        sdk = CredifyIdXSDK.Builder()
            .withContext(RuntimeEnvironment.getApplication())
            .withApiKey(API_KEY)
            .withEnvironment(environment)
            .build()
    }

    @After
    fun stopServer() {
        server.shutdown()
        System.clearProperty(Environment.API_URL_PROPERTY)
    }

    /** Creates the account and waits until the SDK has loaded it. */
    protected fun createAccount(param: AccountParam): Entity =
        sdk.accountApi.createAccount(param).blockingGet().also { e -> awaitMain { sdk.entityLiveData.value?.id == e.id } }

    /** Logs in as a host does: "<entityId>.<nonce>" signed with the SDK's signing key. */
    protected fun signIn(entity: Entity, signing: Signing = sdk.accountApi.signingKey!!): String {
        val message = "${entity.id}.${System.nanoTime()}"
        return sdk.accountApi.loginWithSignature("$message.${signing.sign(message)}").blockingGet()
    }

    /** The entity as the local store keeps it. */
    protected fun stored(id: String) = SharedObject.instance.api.getCoreAccountApi().getEntityFromLocalById(id).blockingGet().model!!

    /**
     * Runs the main looper's tasks until the condition holds; work on io threads goes on meanwhile.
     */
    protected fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    companion object {
        const val API_KEY = "test-api-key"
    }
}
