/*
 * Callback forms call onSuccess and then onComplete on the caller's thread before returning, and
 * never call onFailure. Suspend forms return at once without suspending. Reads yield an empty map,
 * an empty string, null referrer details, or an advertising-id info with an empty id and the flag
 * false. Alias writes are ignored.
 */
package co.ab180.airbridge

// A disabled SDK's: every call answers at once with an empty value.
internal class AirbridgeDeviceInfoNullImpl : AirbridgeDeviceInfo {
    /**
     * Both advertising-id queries return this one shared instance on every call.
     */
    private val empty = AdvertisingIdInfo("", false)

    /**
     * Success always comes before completion, matching the order callers expect from a real
     * answer.
     */
    private fun <T> answer(callback: AirbridgeCallback<T>, result: T) {
        callback.onSuccess(result)
        callback.onComplete()
    }

    override suspend fun getAttributionResult(): Map<String, String> = emptyMap()

    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) =
        answer(callback, emptyMap())

    override fun getAirbridgeGeneratedUUID() = ""

    override suspend fun getUUID() = ""

    override fun getUUID(callback: AirbridgeCallback<String>) = answer(callback, "")

    override fun setDeviceAlias(key: String, value: String) {}

    override fun removeDeviceAlias(key: String) {}

    override fun clearDeviceAlias() {}

    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? = null

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) =
        answer(callback, null)

    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? = null

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) =
        answer(callback, null)

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? = null

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) =
        answer(callback, null)

    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? = null

    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) =
        answer(callback, null)

    override suspend fun getGoogleAdvertisingIdInfo() = empty

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) =
        answer(callback, empty)

    override suspend fun getHuaweiAdvertisingIdInfo() = empty

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) =
        answer(callback, empty)
}
