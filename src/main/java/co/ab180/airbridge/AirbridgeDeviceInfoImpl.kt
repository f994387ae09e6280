/*
 * Exposes attribution results, device identifiers, install-referrer details and device aliases by
 * passing each request to one of four injected sources. Most queries come in two forms. The
 * suspend form calls the source directly. The callback form launches that suspend form in
 * GlobalScope on the IO dispatcher, then calls onSuccess with the result and onComplete after it.
 * Referrer results are copied into the public ReferrerDetails type. Advertising-id results are
 * turned into AdvertisingIdInfo, with fallback values when the source returns null.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.AdvertisingIdProvider
import co.ab180.airbridge.internal.device.AdvertisingIdSource
import co.ab180.airbridge.internal.device.InstallReferrerSource
import co.ab180.airbridge.internal.store.alias.DeviceAliasStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The class holds no state of its own, so every result depends on its sources. The dependency
 * named attributionSource is used only to read attribution results.
 */
internal class AirbridgeDeviceInfoImpl(
    private val identifierSource: AdvertisingIdSource,
    private val referrerSource: InstallReferrerSource,
    private val attributionSource: AdvertisingIdProvider,
    private val deviceAliasStore: DeviceAliasStore,
) : AirbridgeDeviceInfo {
    override suspend fun getAttributionResult(): Map<String, String> {
        return attributionSource.getAttributionResult()
    }

    /**
     * The coroutine belongs to GlobalScope, not to the caller, so it is not cancelled with any
     * caller lifecycle. Both callbacks run on an IO worker thread, so a caller that touches UI
     * must switch threads itself.
     */
    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getAttributionResult())
            callback.onComplete()
        }
    }

    /**
     * This is not a suspend function, unlike getUUID, so it returns on the calling thread without
     * a callback form.
     */
    override fun getAirbridgeGeneratedUUID(): String {
        return identifierSource.getAirbridgeGeneratedUUID()
    }

    override suspend fun getUUID(): String {
        return identifierSource.getUUID()
    }

    override fun getUUID(callback: AirbridgeCallback<String>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getUUID())
            callback.onComplete()
        }
    }

    /**
     * Alias writes, removals and clears go straight to the store with no checks here. Handling of
     * empty or repeated keys depends entirely on the store.
     */
    override fun setDeviceAlias(key: String, value: String) {
        deviceAliasStore.setDeviceAlias(key, value)
    }

    override fun removeDeviceAlias(key: String) {
        deviceAliasStore.removeDeviceAlias(key)
    }

    override fun clearDeviceAlias() {
        deviceAliasStore.clearDeviceAlias()
    }

    /**
     * A null from the source stays null. Otherwise the three fields are copied unchanged into a
     * new ReferrerDetails, so the source's own type is not returned to callers.
     */
    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        return referrerSource.getGoogleInstallReferrerDetails()?.let {
            ReferrerDetails(
                installReferrer = it.installReferrer,
                referrerClickTimestampSeconds = it.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = it.installBeginTimestampSeconds,
            )
        }
    }

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            // The result may be null, and it is still delivered through onSuccess rather than as a
            // failure.
            callback.onSuccess(getGoogleInstallReferrerDetails())
            callback.onComplete()
        }
    }

    /**
     * Same mapping as the Google variant, applied to the Huawei source result.
     */
    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        return referrerSource.getHuaweiInstallReferrerDetails()?.let {
            ReferrerDetails(
                installReferrer = it.installReferrer,
                referrerClickTimestampSeconds = it.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = it.installBeginTimestampSeconds,
            )
        }
    }

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getHuaweiInstallReferrerDetails())
            callback.onComplete()
        }
    }

    /**
     * Same null-preserving copy, applied to the ONE store source result.
     */
    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        return referrerSource.getOneStoreInstallReferrerDetails()?.let {
            ReferrerDetails(
                installReferrer = it.installReferrer,
                referrerClickTimestampSeconds = it.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = it.installBeginTimestampSeconds,
            )
        }
    }

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getOneStoreInstallReferrerDetails())
            callback.onComplete()
        }
    }

    /**
     * Same null-preserving copy, applied to the Galaxy Store source result.
     */
    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        return referrerSource.getGalaxyStoreInstallReferrerDetails()?.let {
            ReferrerDetails(
                installReferrer = it.installReferrer,
                referrerClickTimestampSeconds = it.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = it.installBeginTimestampSeconds,
            )
        }
    }

    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getGalaxyStoreInstallReferrerDetails())
            callback.onComplete()
        }
    }

    /**
     * Unlike the referrer methods, this always returns a value. For example, a null source result
     * yields advertisingId as an empty string and isLimitAdTrackingEnabled as false. A non-null
     * result with a null field falls back only for that field.
     */
    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo {
        identifierSource.getGoogleAdvertisingIdResult().let {
            return AdvertisingIdInfo(
                advertisingId = it?.advertisingId ?: "",
                isLimitAdTrackingEnabled = it?.isLimitAdTrackingEnabled ?: false,
            )
        }
    }

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getGoogleAdvertisingIdInfo())
            callback.onComplete()
        }
    }

    /**
     * Applies the same fallbacks to the Huawei advertising-id result, so callers get an
     * AdvertisingIdInfo even when no id is available.
     */
    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo {
        identifierSource.getHuaweiAdvertisingIdResult().let {
            return AdvertisingIdInfo(
                advertisingId = it?.advertisingId ?: "",
                isLimitAdTrackingEnabled = it?.isLimitAdTrackingEnabled ?: false,
            )
        }
    }

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.IO) {
            callback.onSuccess(getHuaweiAdvertisingIdInfo())
            callback.onComplete()
        }
    }
}
