/*
 * Holds an advertising ID, which may be null, with its limit-ad-tracking flag.
 */
package co.ab180.airbridge

data class AdvertisingIdInfo(val advertisingId: String?, val isLimitAdTrackingEnabled: Boolean)
