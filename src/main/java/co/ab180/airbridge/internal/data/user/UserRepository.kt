/*
 * Keeps the current user in memory: identity fields plus attribute and alias maps that the event
 * sender reads while callers write. The maps are ConcurrentHashMap, so a read during a write sees
 * a consistent map without locking. All setAttribute overloads write into one map, so setting a
 * key again keeps only the last value, whatever its type. Nothing is stored beyond the life of the
 * object.
 */
package co.ab180.airbridge.internal.data.user

import co.ab180.airbridge.AirbridgeUser
import java.util.concurrent.ConcurrentHashMap

internal class UserRepository : AirbridgeUser {
    override var id: String? = null
    override var email: String? = null
    override var phone: String? = null
    override val attributes: MutableMap<String, Any> = ConcurrentHashMap()
    override val alias: MutableMap<String, String> = ConcurrentHashMap()

    override fun setAlias(key: String, value: String) = alias.set(key, value)

    override fun removeAlias(key: String) {
        alias.remove(key)
    }

    override fun clearAlias() = alias.clear()

    override fun setAttribute(key: String, value: String) = attributes.set(key, value)

    override fun setAttribute(key: String, value: Boolean) = attributes.set(key, value)

    override fun setAttribute(key: String, value: Int) = attributes.set(key, value)

    override fun setAttribute(key: String, value: Long) = attributes.set(key, value)

    override fun setAttribute(key: String, value: Float) = attributes.set(key, value)

    override fun removeAttribute(key: String) {
        attributes.remove(key)
    }

    override fun clearAttributes() = attributes.clear()

    /**
     * Resets everything the user carries; the JavaScript bridge calls this before applying a new
     * user, so absent fields end up null or empty.
     */
    fun clear() {
        id = null
        email = null
        phone = null
        attributes.clear()
        alias.clear()
    }
}
