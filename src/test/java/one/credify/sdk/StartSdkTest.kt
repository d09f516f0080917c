/*
 * Checks how CredifyIdXSDK.Builder builds and shares the SDK. build() stores the SDK where
 * getInstance() returns it, and it reuses the local store's encryption key across builds in the
 * same process. It rejects a missing context and a missing or empty API key.
 */
package one.credify.sdk

import one.credify.sdk.core.model.Entity
import one.credify.sdk.idx.CredifyIdXSDK
import one.credify.sdk.idx.SharedObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartSdkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun buildSharesTheSdkAndOpensTheStoreWithTheKeptKey() {
        // Forget any SDK an earlier test built in this sandbox.
        SharedObject::class.java.getDeclaredField("mSDK").apply { isAccessible = true }.set(SharedObject.instance, null)
        // With no SDK built, getInstance() throws IllegalAccessException rather than returning
        // null.
        assertThrows<IllegalAccessException> { CredifyIdXSDK.getInstance() }

        val sdk = CredifyIdXSDK.Builder().withContext(context).withApiKey("key").build()
        assertSame(sdk, CredifyIdXSDK.getInstance())
        // Kept so it can be compared with the key the second build reads.
        val key = sdk.kmUseCase.getRealmEncryptionKey()
        // Writes one entity, so the second build has something in the store to read.
        SharedObject.instance.api.getCoreAccountApi().createOrUpdateLocalEntity(Entity("e1", mutableListOf())) {}

        val again = CredifyIdXSDK.Builder().withContext(context).withApiKey("key").build()
        assertSame(again, CredifyIdXSDK.getInstance())
        assertArrayEquals(key, again.kmUseCase.getRealmEncryptionKey())
        // The second build's store reads what the first wrote, and only under the kept key.
        val accountApi = SharedObject.instance.api.getCoreAccountApi()
        val store = SharedObject.instance.api.coreLocalDBApi
        // Asked with a null id, the store returns the one entity written above.
        assertEquals("e1", accountApi.getEntityFromLocalById(null).blockingGet().model?.id)
        // Reopening the store under a different 64-byte key shows no entity.
        store.initDB(ByteArray(64))
        assertEquals(null, accountApi.getEntityFromLocalById("e1").blockingGet().model)
        // Reopening under the kept key brings the entity back, so the wrong-key open did not
        // destroy the data.
        store.initDB(key)
        assertEquals("e1", accountApi.getEntityFromLocalById("e1").blockingGet().model?.id)
    }

    @Test
    fun buildRefusesAMissingOrEmptyApiKey() {
        // Each missing piece fails at build() with IllegalArgumentException: an empty key, no key
        // at all, and no context.
        assertThrows<IllegalArgumentException> { CredifyIdXSDK.Builder().withContext(context).withApiKey("").build() }
        assertThrows<IllegalArgumentException> { CredifyIdXSDK.Builder().withContext(context).build() }
        assertThrows<IllegalArgumentException> { CredifyIdXSDK.Builder().withApiKey("key").build() }
    }
}

/**
 * Reified wrapper over JUnit's assertThrows, so callers name the expected type as a type argument;
 * it returns the caught throwable.
 */
inline fun <reified T : Throwable> assertThrows(noinline block: () -> Unit): T = org.junit.Assert.assertThrows(T::class.java, block)
