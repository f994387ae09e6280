// Stand-in for React Native, the host (see README): the members called.
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray

open class LayoutShadowNode

/**
 * reactApplicationContext is ignored, so JS modules registered on it are not found through this
 * context. React Native's ThemedReactContext shares its instance and finds them.
 */
class ThemedReactContext(reactApplicationContext: ReactApplicationContext, base: Context?) : ReactContext(base)

abstract class ViewManager<T : View, C : LayoutShadowNode> {
    abstract fun getName(): String

    protected abstract fun createViewInstance(reactContext: ThemedReactContext): T

    abstract fun createShadowNodeInstance(): C

    fun createView(reactTag: Int, reactContext: ThemedReactContext): T =
        createViewInstance(reactContext).apply { id = reactTag }

    open fun onDropViewInstance(view: T) {}

    open fun getCommandsMap(): Map<String, Int>? = null

    open fun getExportedCustomDirectEventTypeConstants(): Map<String, Any>? = null

    open fun receiveCommand(root: T, commandId: Int, args: ReadableArray?) {}
}

abstract class SimpleViewManager<T : View> : ViewManager<T, LayoutShadowNode>() {
    override fun createShadowNodeInstance() = LayoutShadowNode()
}
