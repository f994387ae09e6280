/*
 * Uses the base layout node's layout unchanged, and adds no props or measuring of its own.
 */
package app.bumpy.android.nativemodules.map;

import com.facebook.react.uimanager.LayoutShadowNode;

public class MapShadowNode extends LayoutShadowNode {}
