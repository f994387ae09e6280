/*
 * Reports a tracking-link click by posting it, with ids and the event category, to /track on the
 * IO dispatcher. The reply's app name, deep link and fallback URL are returned in a TrackResult.
 */
package co.ab180.airbridge.internal.network

import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.device.AdvertisingIdSource
import co.ab180.airbridge.internal.http.post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class PlacementTracker(
    private val config: AirbridgeConfig,
    private val identifierSource: AdvertisingIdSource
) {
    class TrackResult(val appName: String, val deepLink: String, val fallbackUrl: String)

    suspend fun track(
        trackingLink: String,
        advertisingId: String?,
        sessionId: String,
        eventCategory: String,
        disableDeviceId: Boolean
    ) = withContext(Dispatchers.IO) {
        /**
         * JSONObject.put with a null value removes the key, so a null advertising id, or a
         * disabled device id, is left out of the body.
         */
        val body = JSONObject()
            .put("trackingLink", trackingLink)
            .put("eventCategory", eventCategory)
            .put("advertisingId", advertisingId)
            .put("sessionId", sessionId)
            .put("deviceUUID", if (disableDeviceId) null else identifierSource.getAirbridgeGeneratedUUID())
        /**
         * optString gives an empty string for any field missing from the reply.
         */
        config.post("/track", body).run {
            TrackResult(optString("appName"), optString("deepLink"), optString("fallbackUrl"))
        }
    }
}
