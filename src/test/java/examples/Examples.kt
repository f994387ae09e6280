/*
 * Two walkthroughs that print instead of asserting. SdkExample drives the SDK against the local
 * TrackingServer as an app would, then prints the click answer and the device info. MapExample
 * plays both the React Native host and the user around MapViewManager. JS props set the map's
 * config and boosts, the user presses every marker and moves the camera, JS sends the boostOut
 * command, and each event the map emits is printed.
 */
package examples

import android.os.Looper
import app.bumpy.android.nativemodules.map.MapPackage
import app.bumpy.android.nativemodules.map.MapViewManager
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.await
import co.ab180.airbridge.initAirbridge
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The app's part, against the tracking server replacement on this machine (stubs/links.tsv).
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        initAirbridge()
        // Without startTracking, the event tracked below would be dropped (see AirbridgeInitTest).
        Airbridge.startTracking()
        Airbridge.getCurrentUser().id = "rider-1"
        Airbridge.setDeviceAlias("city", "seoul")
        Airbridge.trackEvent("boost.viewed", "view", "boost-3", 1)
        println("click opened: " + await { Airbridge.click("https://links.bumpy.app/promo", it) }.getOrThrow())
        Airbridge.impression("https://links.bumpy.app/web")
        val info = Airbridge.getDeviceInfo()
        runBlocking {
            println("attribution: ${info.getAttributionResult()}, UUID: ${info.getUUID()}")
            println("referrer: ${info.getGoogleInstallReferrerDetails()}, ad id: ${info.getGoogleAdvertisingIdInfo()}")
        }
    }
}

// The React Native host's part and the user's, printing what reaches JS.
@RunWith(RobolectricTestRunner::class)
class MapExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val reactContext = ReactApplicationContext(app)
        // Stands in for JS: each event emitted through this context's RCTEventEmitter is printed
        // as its name and map, and its view tag is ignored.
        reactContext.registerJSModule(RCTEventEmitter::class.java, RCTEventEmitter { _, name, map -> println("$name $map") })
        val manager = MapPackage().createViewManagers(reactContext)[0] as MapViewManager
        val view = manager.createView(1, ThemedReactContext(reactContext, app))
        manager.setConfig(view, JavaOnlyMap.of("latitude", 37.56, "longitude", 126.97, "zoom", 13.0))
        manager.setBoosts(view, JavaOnlyMap.of(
            "1", JavaOnlyMap.of("latitude", 37.56, "longitude", 126.97),
            "2", JavaOnlyMap.of("latitude", 37.5601, "longitude", 126.97),
            "3", JavaOnlyMap.of("latitude", 37.6, "longitude", 127.0)
        ))
        // The map stub answers getMapAsync at once, so the presses and the camera move happen
        // before the command below.
        view.getMapAsync { map ->
            map.getMarkersOnScreen().forEach { map.press(it) }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(37.57, 126.98), 15f))
        }
        val boostOut = manager.getCommandsMap()!!["boostOut"]!!
        manager.receiveCommand(view, boostOut, JavaOnlyArray.of(3, JavaOnlyMap.of("zoom", 11.0, "duration", 400.0)))
        // The main looper is paused. Anything the command posts with its 400 ms duration as the
        // delay, such as an animateCamera finish in the map stub, runs only once time is advanced
        // this far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        manager.onDropViewInstance(view)
    }
}
