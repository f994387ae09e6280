/*
 * Runs the map view manager on Robolectric against a React context whose event emitter records
 * each event as a tag-name-map string. Setup creates view 7 and centres it on (37.5, 127.0) at
 * zoom 14. It then adds three boosts and clears the events it caused, so each test sees only its
 * own events. The tests cover clustering across zooms, presses, camera rests, the boostOut command
 * and dropping the view.
 */
package app.bumpy.android.nativemodules.map

import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapViewManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    private val reactContext = ReactApplicationContext(app).apply {
        // Each event is recorded as one string, such as "7onBoostPress{...}", with 7 being the
        // view's tag.
        registerJSModule(RCTEventEmitter::class.java, RCTEventEmitter { tag, name, map -> events.add("$tag$name$map") })
    }
    private val manager = MapPackage().createViewManagers(reactContext)[0] as MapViewManager
    private val view = manager.createView(7, ThemedReactContext(reactContext, app))
    private lateinit var map: GoogleMap

    init {
        view.getMapAsync { map = it }
        manager.setConfig(view, JavaOnlyMap.of("latitude", 37.5, "longitude", 127.0, "zoom", 14.0))
        // 1 and 2 lie 1 dp apart at zoom 14.
        manager.setBoosts(view, JavaOnlyMap.of(
            "1", JavaOnlyMap.of("latitude", 37.5, "longitude", 127.0),
            "2", JavaOnlyMap.of("latitude", 37.5, "longitude", 127.0001),
            "3", JavaOnlyMap.of("latitude", 37.6, "longitude", 127.1)
        ))
        events.clear()
    }

    @Test
    fun packageRegistersTheManagerThatInitialisesMapsOnTheMainThread() {
        // The test expects a manager built on a context without an application context to log
        // nothing on that tag until the main looper runs, then exactly one line.
        MapViewManager(ReactApplicationContext(object : ContextWrapper(app) {
            override fun getApplicationContext(): Context? = null
        }))
        assertTrue(MapPackage().createNativeModules(reactContext).isEmpty())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size)
    }

    @Test
    fun boostsCloseOnScreenClusterAndConfigMovesTheCamera() {
        // At zoom 14, boosts 1 and 2 are about 1.17 dp apart, within 40, while 3 is about 1,875 dp
        // from 1.
        assertEquals("[[1, 2], [3]]", "${map.getMarkersOnScreen()}")
        // At zoom 22 the world is 1,073,741,824 dp wide, so 1 and 2 are about 298 dp apart and
        // split.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(37.5, 127.0), 22f))
        assertEquals("[[1], [2], [3]]", "${map.getMarkersOnScreen()}")
        // A null config restores zoom 2, where 3 lies only about 0.46 dp from 1, so all three join
        // one cluster.
        manager.setConfig(view, null)
        assertEquals("[[1, 2, 3]] 2.0", "${map.getMarkersOnScreen()} ${map.cameraPosition.zoom}")
    }

    @Test
    fun markerPressesAndTheCameraAtRestReachJs() {
        // Pressing the cluster reports ids [1, 2] at boost 1's position, and pressing 3 reports a
        // single id; the camera move then reports a region at zoom 12.
        map.getMarkersOnScreen().forEach { map.press(it) }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(37.5, 127.0), 12f))
        assertEquals(
            "[7onClusterPress{latitude=37.5, ids=[1, 2], longitude=127.0}, 7onBoostPress{latitude=37.6, id=3, " +
                "longitude=127.1}, 7onRegionChange{latitude=37.5, zoom=12.0, longitude=127.0}]",
            "$events"
        )
    }

    @Test
    fun boostOutMovesTheCameraOutAndSaysWhenItStops() {
        val boostOut = manager.getCommandsMap()!!["boostOut"]!!
        // The arguments are boost 3, zoom 10 and 500 ms, which MapCommandArgs reads after the
        // boost id.
        manager.receiveCommand(view, boostOut, JavaOnlyArray.of(3, JavaOnlyMap.of("zoom", 10.0, "duration", 500.0)))
        // No event comes 1 ms early; at exactly 500 ms the done event arrives with the camera on
        // boost 3 at zoom 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertEquals("[]", "$events")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val camera = map.cameraPosition
        assertEquals("7onBoostOutDone{id=3} 37.6 10.0", "${events[0]} ${camera.target.latitude} ${camera.zoom}")
    }

    @Test
    fun droppingTheViewLetsGoOfTheMap() {
        assertTrue(manager.createShadowNodeInstance() is MapShadowNode)
        // After the drop, camera moves draw no markers and send no events.
        manager.onDropViewInstance(view)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 3f))
        assertEquals("[] []", "${map.getMarkersOnScreen()} $events")
    }
}
