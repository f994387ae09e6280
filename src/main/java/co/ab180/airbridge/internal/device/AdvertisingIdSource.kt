/*
 * Supplies device identifiers: advertising ids from the Google and Huawei clients, and a random
 * UUID stored in this app's private preferences. Client calls run on the IO dispatcher. Any
 * exception they throw becomes null instead of reaching the caller.
 */
package co.ab180.airbridge.internal.device

import android.content.Context
import co.ab180.airbridge.AdvertisingIdInfo
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import com.huawei.hms.ads.identifier.AdvertisingIdClient as HuaweiAdvertisingIdClient

internal class AdvertisingIdSource(private val context: Context) {
    // Null where the device's service has no id for this app.
    private suspend fun result(get: () -> AdvertisingIdInfo) =
        withContext(Dispatchers.IO) { runCatching(get).getOrNull() }

    suspend fun getGoogleAdvertisingIdResult() = result {
        AdvertisingIdClient.getAdvertisingIdInfo(context).run { AdvertisingIdInfo(id, isLimitAdTrackingEnabled) }
    }

    suspend fun getHuaweiAdvertisingIdResult() = result {
        HuaweiAdvertisingIdClient.getAdvertisingIdInfo(context).run { AdvertisingIdInfo(id, isLimitAdTrackingEnabled) }
    }

    // Google's id unless limited, else Huawei's unless limited, else null.
    suspend fun getAdvertisingId() = (getGoogleAdvertisingIdResult()?.takeUnless { it.isLimitAdTrackingEnabled }
        ?: getHuaweiAdvertisingIdResult()?.takeUnless { it.isLimitAdTrackingEnabled })?.advertisingId

    /**
     * Synchronized so that two concurrent first calls cannot create and store two different UUIDs.
     * apply updates the in-memory preferences before this method returns, so the next caller reads
     * the same value.
     */
    @Synchronized
    fun getAirbridgeGeneratedUUID(): String {
        val preferences = context.getSharedPreferences("airbridge", Context.MODE_PRIVATE)
        return preferences.getString("generated_uuid", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("generated_uuid", it).apply() }
    }

    /**
     * For example, if Google's tracking is limited and Huawei's client throws, this returns the
     * generated UUID. Huawei is asked only when Google gives no usable id.
     */
    suspend fun getUUID() = getAdvertisingId() ?: getAirbridgeGeneratedUUID()
}
