/*
 * Asks the server for this device's attribution by posting its stored generated UUID to
 * /attribution on the IO dispatcher. Each response value is turned into text through a string
 * template, so a nested object becomes its JSON text. Request failures, including
 * HttpResponseException for a status outside 2xx, reach the caller.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.device.AdvertisingIdSource
import co.ab180.airbridge.internal.http.post
import co.ab180.airbridge.internal.http.toMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class AdvertisingIdProvider(
    private val config: AirbridgeConfig,
    private val identifierSource: AdvertisingIdSource
) {
    // The tracking link and deep link of this device's latest click.
    suspend fun getAttributionResult() = withContext(Dispatchers.IO) {
        config.post("/attribution", JSONObject().put("deviceUUID", identifierSource.getAirbridgeGeneratedUUID()))
            .toMap()
            .mapValues { "${it.value}" }
    }
}
