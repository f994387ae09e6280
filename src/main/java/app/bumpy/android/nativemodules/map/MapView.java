/*
 * Shows boosts as clustered markers on a Google map inside a React Native view. It reports marker
 * presses, camera rests and finished zoom-outs to JavaScript as events on this view. The map
 * arrives asynchronously, and until then map is null: setConfig and setBoosts only store their
 * input, which the ready callback and a later camera rest then apply. showBoosts redraws every
 * marker from boosts, config and the current zoom. cleanup comes last; after it, every callback
 * finds map null and does nothing.
 */
package app.bumpy.android.nativemodules.map;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A marker a cluster of boosts: those within the cluster radius of its first boost on screen. */
public class MapView extends com.google.android.gms.maps.MapView {
  private final ReactContext reactContext;
  /**
   * Ids are keyed by number in ascending order, so clustering visits them as 1, 2, 3 whatever
   * order the input had.
   */
  private final Map<Integer, LatLng> boosts = new TreeMap<>();
  private MapConfig config;
  @Nullable private GoogleMap map;

  public MapView(ReactContext reactContext, ThemedReactContext themedReactContext) {
    super(themedReactContext);
    this.reactContext = reactContext;
    // This gives the ready callback a config to apply even if setConfig was never called.
    this.config = new MapConfig(reactContext, null);
    getMapAsync(googleMap -> {
      map = googleMap;
      map.setOnMarkerClickListener(this::onMarkerClick);
      map.setOnCameraIdleListener(this::onCameraIdle);
      // Applies the config that was stored while the map was loading.
      setConfig(config);
    });
  }

  public void setBoosts(@Nullable ReadableMap boosts) {
    // New boosts replace the old ones rather than merging with them, and null removes every boost.
    this.boosts.clear();
    if (boosts != null) {
      for (String id : boosts.toHashMap().keySet()) {
        ReadableMap boost = boosts.getMap(id);
        // Keys must parse as decimal integers, or Integer.valueOf throws NumberFormatException.
        this.boosts.put(
            Integer.valueOf(id), new LatLng(boost.getDouble("latitude"), boost.getDouble("longitude")));
      }
    }
    showBoosts();
  }

  public void setConfig(MapConfig config) {
    this.config = config;
    if (map != null) {
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(config.target, config.zoom));
    }
  }

  public void boostOut(int boostId, MapCommandArgs args) {
    if (map == null) {
      return;
    }
    // An unknown id keeps the current centre, so only the zoom changes.
    LatLng target = boosts.getOrDefault(boostId, map.getCameraPosition().target);
    map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, args.zoom), args.duration,
        new GoogleMap.CancelableCallback() {
          @Override
          public void onFinish() {
            // This sends nothing once cleanup has run, and onCancel sends nothing if the animation
            // is interrupted.
            if (map != null) {
              sendEvent("onBoostOutDone", JavaOnlyMap.of("id", boostId));
            }
          }

          @Override
          public void onCancel() {}
        });
  }

  /**
   * The listeners are removed and map is nulled before onDestroy, so no redraw or event can
   * follow.
   */
  public void cleanup() {
    if (map != null) {
      map.setOnMarkerClickListener(null);
      map.setOnCameraIdleListener(null);
      map.clear();
      map = null;
    }
    onDestroy();
  }

  /**
   * The cluster radius is in dp, so clusters change with zoom and are rebuilt at each rest before
   * the region is reported.
   */
  private void onCameraIdle() {
    showBoosts();
    CameraPosition camera = map.getCameraPosition();
    sendEvent("onRegionChange", JavaOnlyMap.of(
        "latitude", camera.target.latitude, "longitude", camera.target.longitude, "zoom", (double) camera.zoom));
  }

  @SuppressWarnings("unchecked")
  private boolean onMarkerClick(Marker marker) {
    // The tag is always an id list set by showBoosts and holds at least one id.
    List<Integer> ids = (List<Integer>) marker.getTag();
    LatLng position = marker.getPosition();
    boolean single = ids.size() == 1;
    sendEvent(single ? "onBoostPress" : "onClusterPress", JavaOnlyMap.of(
        "latitude", position.latitude, "longitude", position.longitude,
        single ? "id" : "ids", single ? ids.get(0) : JavaOnlyArray.of(ids.toArray())));
    // Returning true consumes the click, so the map does not also centre on the marker or open an
    // info window.
    return true;
  }

  private void showBoosts() {
    if (map == null) {
      return;
    }
    map.clear();
    Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
    // This is the width of the whole world in dp at this zoom: 256 × 2^zoom, for example 4,194,304
    // at zoom 14 and 1,024 at zoom 2.
    double worldWidthDp = 256 * Math.pow(2, map.getCameraPosition().zoom);
    for (int id : boosts.keySet()) {
      // Each id joins the first existing cluster whose first boost lies within the radius, or else
      // starts a new cluster. Distance is measured only to that first boost, never to other
      // members.
      int first = clusters.keySet().stream()
          .filter(other -> distanceDp(boosts.get(other), boosts.get(id), worldWidthDp) <= config.clusterRadius)
          .findFirst()
          .orElse(id);
      clusters.computeIfAbsent(first, key -> new ArrayList<>()).add(id);
    }
    // Each marker sits at its cluster's first boost and carries all of the cluster's ids as its
    // tag.
    clusters.forEach(
        (first, ids) -> map.addMarker(new MarkerOptions().position(boosts.get(first))).setTag(ids));
  }

  /** How far apart two positions lie on screen, in dp: Web Mercator with 256 dp tiles. */
  private static double distanceDp(LatLng a, LatLng b, double worldWidthDp) {
    // Longitude maps linearly: 360° spans one world width.
    double dx = (b.longitude - a.longitude) / 360;
    double dy = mercatorY(b.latitude) - mercatorY(a.latitude);
    // For example, boosts 0.0001° of longitude apart give 0.0001 / 360 × 4,194,304 ≈ 1.17 dp at
    // zoom 14, and about 298 dp at zoom 22.
    return Math.hypot(dx, dy) * worldWidthDp;
  }

  private static double mercatorY(double latitude) {
    double sin = Math.sin(Math.toRadians(latitude));
    // The result is y as a fraction of the world width: 0 at the equator, positive to the north,
    // and about 0.5 near 85.05°.
    return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }

  private void sendEvent(String name, WritableMap event) {
    // getId() is this view's React tag, which JavaScript uses to route the event to the matching
    // component.
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, event);
  }
}
