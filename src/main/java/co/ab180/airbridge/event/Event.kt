package co.ab180.airbridge.event

/**
 * The named parameters action, label and value become public mutable properties. The two attribute
 * maps are only copied in through their property setters.
 */
open class Event @JvmOverloads constructor(
    val category: String,
    /**
     * Optional field to describe the event (ex. LOGIN)
     */
    var action: String? = null,
    /**
     * Optional field to provide additional information about the event.
     */
    var label: String? = null,
    /**
     * Optional field to track the event with a numeric value (ex. price)
     */
    var value: Number? = null,
    customAttributes: Map<String, Any>? = null,
    semanticAttributes: Map<String, Any>? = null
) {

    @JvmOverloads
    constructor(
        category: StandardEventCategory,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        customAttributes: Map<String, Any>? = null,
        semanticAttributes: Map<String, Any>? = null
    ) : this(category.category, action, label, value, customAttributes, semanticAttributes)

    var customAttributes: MutableMap<String, Any>? = null
        set(map) {
            // Stores a copy, so later changes to the caller's map never reach this event.
            // Assigning null clears the attributes.
            field = if (map == null) null else HashMap(map)
        }

    var semanticAttributes: MutableMap<String, Any>? = null
        set(map) {
            field = if (map == null) null else HashMap(map)
        }

    /**
     * Must stay below the attribute declarations. Initializers run in textual order, so the "=
     * null" defaults would otherwise overwrite these values.
     */
    init {
        this.customAttributes = customAttributes?.toMutableMap()
        this.semanticAttributes = semanticAttributes?.toMutableMap()
    }
}
