/*
 * Reads the zoom and duration of a map camera command from JavaScript arguments. A null map or a
 * missing key gives zoom 2 and 300 ms.
 */
package app.bumpy.android.nativemodules.map;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

public class MapCommandArgs {
  public final float zoom;
  public final int duration;

  private MapCommandArgs(@Nullable ReadableMap args) {
    this.zoom = (float) MapConfig.getDouble(args, "zoom", 2);
    // The cast truncates toward zero, so 499.9 becomes 499 ms.
    this.duration = (int) MapConfig.getDouble(args, "duration", 300);
  }

  public static MapCommandArgs create(ReactContext reactContext, @Nullable ReadableMap args) {
    return new MapCommandArgs(args);
  }
}
