// Stand-in for Google Maps, a renderer (see README): the members called.
package com.google.android.gms.maps.model

/**
 * Keeps values as given, whereas Google Maps' LatLng clamps latitude and wraps longitude.
 */
class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float, tilt: Float, bearing: Float)

class Marker(val position: LatLng) {
    var tag: Any? = null

    override fun toString() = "$tag"
}

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }
}
