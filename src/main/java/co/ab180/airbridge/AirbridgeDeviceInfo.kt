/*
 * The public device queries: attribution, identifiers, install referrers from four stores and
 * advertising-id info, plus device alias writes. Each read comes in two forms, a suspend function
 * that returns the value and a callback that receives it. Only getAirbridgeGeneratedUUID answers
 * synchronously. The shown implementation answers every call with an empty value.
 */
package co.ab180.airbridge

interface AirbridgeDeviceInfo {

    suspend fun getAttributionResult(): Map<String, String>

    fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>)

    fun getAirbridgeGeneratedUUID(): String

    suspend fun getUUID(): String

    fun getUUID(callback: AirbridgeCallback<String>)

    fun setDeviceAlias(key: String, value: String)

    fun removeDeviceAlias(key: String)

    fun clearDeviceAlias()

    /**
     * Referrer lookups return null when the store has no record for this install.
     */
    suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails?

    fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>)

    suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails?

    fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>)

    suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails?

    fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>)

    suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails?

    fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>)

    /**
     * The result has an id and a limit-ad-tracking flag.
     */
    suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo

    fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>)

    suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo

    fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>)
}
