/*
 * Reports placement impressions and clicks for tracking links to the server and, for clicks, opens
 * the returned deep link or falls back to its web URL. The tracker result's deepLink, fallbackUrl
 * and appName decide what click does next, and the advertising ID is left out whenever the skip
 * flag is set. The suspend methods do the work, and impression and the callback form of click run
 * them in GlobalScope coroutines on the IO and Main dispatchers.
 */
package co.ab180.airbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.internal.DeepLinkHandler
import co.ab180.airbridge.internal.http.HttpResponseException
import co.ab180.airbridge.internal.network.PlacementTracker
import co.ab180.airbridge.internal.device.AdvertisingIdSource
import co.ab180.airbridge.internal.device.ClickTracker
import co.ab180.airbridge.throwable.HttpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AirbridgePlacement(
    private val context: Context,
    private val config: AirbridgeConfig,
    private val serverEventSender: PlacementTracker,
    private val sessionProvider: ClickTracker,
    private val advertisingIdSource: AdvertisingIdSource,
    private val deepLinkHandler: DeepLinkHandler
) {

    /**
     * Returns false for a null or empty URL and whenever startActivity throws, such as when no
     * activity can handle the URI; NEW_TASK is needed because the context need not be an Activity.
     */
    private fun openUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
            true
        }.getOrDefault(false)
    }

    /**
     * Sends a view event; any tracker failure propagates to the caller here.
     */
    suspend fun _impression(trackingLink: String, skipInfoIfAdsTrackingEnabled: Boolean) {
        serverEventSender.track(
            trackingLink,
            if (skipInfoIfAdsTrackingEnabled) null else advertisingIdSource.getAdvertisingId(),
            sessionProvider.getSessionId(),
            eventCategory = "view",
            disableDeviceId = false
        )
    }

    @Throws(HttpException::class)
    suspend fun click(trackingLink: String, skipInfoIfAdsTrackingEnabled: Boolean): Boolean {
        val advertisingId = if (skipInfoIfAdsTrackingEnabled) null else advertisingIdSource.getAdvertisingId()
        return runCatching {
            val trackResult = serverEventSender.track(
                trackingLink,
                advertisingId,
                sessionProvider.getSessionId(),
                eventCategory = "server_to_server_click",
                disableDeviceId = false
            )

            // This return exits click itself, so when the deep link cannot be opened the result is
            // whether the fallback URL opened, and the in-app handler is skipped.
            if (!openUrl(trackResult.deepLink)) {
                // Failed to handle deep link, fallback to web
                return openUrl(trackResult.fallbackUrl)
            }

            // Only a deep link that opened and whose result names this app, per config.name, is
            // also passed to the in-app handler.
            if (trackResult.appName == config.name && !trackResult.deepLink.isNullOrEmpty()) {
                deepLinkHandler.handle(trackResult.deepLink)
            }
            true
        }.onFailure { throwable ->
            if (throwable is HttpResponseException) {
                // HTTP response errors are rethrown as HttpException with their status code; any
                // other failure is rethrown unchanged by getOrThrow.
                throw HttpException(throwable.statusCode, throwable.message, throwable)
            }
        }.getOrThrow()
    }

    /**
     * @param trackingLink - entire tracking link address including scheme
     * @param skipInfoIfAdsTrackingEnabled - If this value is true and AAID tracking is enabled, information used to identify device will be omitted.
     * @param callback - callback that notifies result of the api call, with boolean indicating whether activity for deeplink launched successfully.
     */
    fun click(
        trackingLink: String,
        skipInfoIfAdsTrackingEnabled: Boolean,
        callback: AirbridgeCallback<Boolean>? = null
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        // onComplete runs only after onSuccess; a failure is reported through onFailure alone.
        runCatching {
            callback?.onSuccess(click(trackingLink, skipInfoIfAdsTrackingEnabled))
            callback?.onComplete()
        }.onFailure { throwable ->
            callback?.onFailure(throwable)
        }
    }

    fun impression(
        trackingLink: String,
        skipInfoIfAdsTrackingEnabled: Boolean
    ) = GlobalScope.launch(Dispatchers.IO) {
        // Errors are swallowed, so an impression failure never reaches the caller.
        runCatching {
            _impression(trackingLink, skipInfoIfAdsTrackingEnabled)
        }
    }
}
