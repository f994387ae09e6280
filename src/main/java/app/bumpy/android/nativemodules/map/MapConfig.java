/*
 * Reads the map's starting camera and cluster radius from the props sent by JavaScript. A null map
 * or a missing key gives latitude 0, longitude 0, zoom 2 and a radius of 40. getDouble is also
 * used to read command arguments.
 */
package app.bumpy.android.nativemodules.map;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.maps.model.LatLng;

/** A missing key takes its default. */
public class MapConfig {
  public final LatLng target;
  public final float zoom;
  public final double clusterRadius;

  public MapConfig(ReactContext reactContext, @Nullable ReadableMap config) {
    this.target = new LatLng(getDouble(config, "latitude", 0), getDouble(config, "longitude", 0));
    this.zoom = (float) getDouble(config, "zoom", 2);
    // The radius is compared with distanceDp, so it is measured in dp on screen.
    this.clusterRadius = getDouble(config, "clusterRadius", 40);
  }

  static double getDouble(@Nullable ReadableMap map, String key, double fallback) {
    return map != null && map.hasKey(key) ? map.getDouble(key) : fallback;
  }
}
