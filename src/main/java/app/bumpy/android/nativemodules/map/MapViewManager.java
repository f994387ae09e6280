/*
 * Exposes a React Native native view named "BumpyMapView" backed by MapView, and connects JS
 * props, commands and events to it. The constructor posts Maps SDK initialization with the latest
 * renderer to the main looper and records any exception in Crashlytics. The "boosts" prop goes
 * straight to the view, and "config" is first wrapped in a MapConfig built from the stored
 * context. The "boostOut" command forwards an int and a MapCommandArgs to MapView.boostOut.
 */
package app.bumpy.android.nativemodules.map;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class MapViewManager extends SimpleViewManager<MapView> {
  private static final String COMMAND_NAME_BOOST_OUT = "boostOut";
  private static final int COMMAND_ID_BOOST_OUT = 1;

  private final ReactContext reactContext;
  private final Handler mainThreadHandler;

  public MapViewManager(ReactContext reactContext) {
    this.reactContext = reactContext;

    // The handler is bound to the main looper, so the posted initialization runs on the UI thread
    // whichever thread constructs the manager.
    this.mainThreadHandler = new Handler(Looper.getMainLooper());
    // Initialize the maps SDK with the latest renderer on the main thread
    this.mainThreadHandler.post(
        new Runnable() {

          @Override
          public void run() {
            try {
              MapsInitializer.initialize(
                  reactContext.getApplicationContext(),
                  MapsInitializer.Renderer.LATEST,
                  new OnMapsSdkInitializedCallback() {
                    @Override
                    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {}
                  });
            } catch (Exception e) {
              FirebaseCrashlytics.getInstance().recordException(e);
            }
          }
        });
  }

  @NonNull
  @Override
  public LayoutShadowNode createShadowNodeInstance() {
    return new MapShadowNode();
  }

  @Override
  protected MapView createViewInstance(@NonNull ThemedReactContext reactContext) {
    // Each view gets both the manager's stored context and the themed context for this instance.
    return new MapView(this.reactContext, reactContext);
  }

  @Override
  public String getName() {
    return "BumpyMapView";
  }

  @Override
  public void onDropViewInstance(@NonNull MapView mapView) {
    // The view's own cleanup runs before the base class handles the drop.
    mapView.cleanup();
    super.onDropViewInstance(mapView);
  }

  @Nullable
  @Override
  public Map<String, Integer> getCommandsMap() {
    Map<String, Integer> commands = new HashMap<>();
    commands.put(COMMAND_NAME_BOOST_OUT, COMMAND_ID_BOOST_OUT);
    return commands;
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Each event name maps to the JS prop that receives it, so "onRegionChange" from native
    // reaches the onRegionChange callback.
    return MapBuilder.of(
        "onBoostPress",
        MapBuilder.of("registrationName", "onBoostPress"),
        "onBoostOutDone",
        MapBuilder.of("registrationName", "onBoostOutDone"),
        "onClusterPress",
        MapBuilder.of("registrationName", "onClusterPress"),
        "onRegionChange",
        MapBuilder.of("registrationName", "onRegionChange"));
  }

  @Override
  public void receiveCommand(@NonNull MapView root, int commandId, @Nullable ReadableArray args) {
    switch (commandId) {
      // The args must hold an int at index 0 and a map at index 1. Unknown command ids fall
      // through and are ignored.
      case COMMAND_ID_BOOST_OUT:
        root.boostOut(
            args.getInt(0),
            MapCommandArgs.create(this.reactContext, args.getMap(1)));
        break;
    }
  }

  @ReactProp(name = "boosts")
  public void setBoosts(MapView view, @Nullable ReadableMap boosts) {
    view.setBoosts(boosts);
  }

  @ReactProp(name = "config")
  public void setConfig(MapView view, @Nullable ReadableMap config) {
    view.setConfig(new MapConfig(this.reactContext, config));
  }
}
