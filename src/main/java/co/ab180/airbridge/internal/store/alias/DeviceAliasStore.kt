package co.ab180.airbridge.internal.store.alias

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps device aliases in a concurrent map that the event sender reads whole with each event;
 * clearing the user does not touch them.
 */
internal class DeviceAliasStore {
    val aliases: MutableMap<String, String> = ConcurrentHashMap()

    fun setDeviceAlias(key: String, value: String) {
        aliases[key] = value
    }

    fun removeDeviceAlias(key: String) {
        aliases.remove(key)
    }

    fun clearDeviceAlias() = aliases.clear()
}
