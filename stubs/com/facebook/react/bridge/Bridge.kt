// Stand-in for React Native, the host (see README): the members called.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule

open class ReactContext(base: Context?) : ContextWrapper(base) {
    private val jsModules = HashMap<Class<*>, Any>()

    // A run plays JS: it registers what takes the calls.
    fun <T : Any> registerJSModule(type: Class<T>, module: T) {
        jsModules[type] = module
    }

    fun <T> getJSModule(type: Class<T>): T = type.cast(jsModules[type])
}

class ReactApplicationContext(context: Context?) : ReactContext(context)

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getDouble(name: String): Double
    fun getMap(name: String): ReadableMap?
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap

interface ReadableArray {
    fun getInt(index: Int): Int
    fun getMap(index: Int): ReadableMap?
}

class JavaOnlyMap : WritableMap {
    private val values = HashMap<String, Any?>()

    override fun hasKey(name: String) = values.containsKey(name)
    override fun getDouble(name: String) = (values[name] as Number).toDouble()
    override fun getMap(name: String) = values[name] as ReadableMap?
    override fun toHashMap() = HashMap(values)
    override fun toString() = values.toString()

    companion object {
        // Numbers are kept as given, so toHashMap can hold an Int. React Native's JavaOnlyMap
        // stores every Number as a Double, as values from JS are.
        @JvmStatic
        fun of(vararg keysAndValues: Any?) = JavaOnlyMap().apply {
            keysAndValues.toList().chunked(2).forEach { (key, value) -> values[key as String] = value }
        }
    }
}

class JavaOnlyArray : ReadableArray {
    private val values = ArrayList<Any?>()

    override fun getInt(index: Int) = (values[index] as Number).toInt()
    override fun getMap(index: Int) = values[index] as ReadableMap?
    override fun toString() = values.toString()

    companion object {
        @JvmStatic
        fun of(vararg values: Any?) = JavaOnlyArray().apply { this.values.addAll(values) }
    }
}
