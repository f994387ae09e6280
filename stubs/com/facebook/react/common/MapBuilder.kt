// Stand-in for React Native, the host (see README): the members called.
package com.facebook.react.common

object MapBuilder {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <K, V> of(vararg keysAndValues: Any?): Map<K, V> =
        keysAndValues.toList().chunked(2).associate { (key, value) -> key as K to value as V }
}
