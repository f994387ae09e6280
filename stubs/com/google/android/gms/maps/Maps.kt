// Stand-in for Google Maps, a renderer (see README): the members called.
package com.google.android.gms.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

object MapsInitializer {
    enum class Renderer { LEGACY, LATEST }

    /**
     * Calls back at once with the preferred renderer. Google Maps reports the renderer it actually
     * loaded, which can differ.
     */
    @JvmStatic
    fun initialize(context: Context?, preferredRenderer: Renderer, callback: OnMapsSdkInitializedCallback) {
        requireNotNull(context) { "context" }
        callback.onMapsSdkInitialized(preferredRenderer)
    }
}

fun interface OnMapsSdkInitializedCallback {
    fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

open class MapView(context: Context) : FrameLayout(context) {
    private val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    fun onDestroy() {}
}

class CameraUpdate internal constructor(internal val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom, 0f, 0f))
}

class GoogleMap {
    private val markers = ArrayList<Marker>()
    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onCameraIdleListener: OnCameraIdleListener? = null
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    fun addMarker(options: MarkerOptions) = Marker(options.position!!).also { markers.add(it) }

    fun clear() = markers.clear()

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        onCameraIdleListener?.onCameraIdle()
    }

    // The camera comes to rest there once durationMs have passed on the main looper.
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback) {
        // onFinish runs before the camera moves, and onCancel never runs. In Google Maps the
        // camera is at the target at onFinish, and an animation interrupted by another move gets
        // onCancel.
        Handler(Looper.getMainLooper()).postDelayed({
            callback.onFinish()
            moveCamera(update)
        }, durationMs.toLong())
    }

    // The user's part, which a run plays.
    fun getMarkersOnScreen(): List<Marker> = ArrayList(markers)

    fun press(marker: Marker) = onMarkerClickListener?.onMarkerClick(marker)
}
