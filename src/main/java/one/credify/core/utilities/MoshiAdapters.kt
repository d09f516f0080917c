/*
 * One Moshi instance serves the whole layer. Retrofit's converter uses it, and mapObject writes
 * maps, such as the identity token payload, as JSON objects.
 */
package one.credify.core.utilities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiAdapters {
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    val mapObject: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
}
