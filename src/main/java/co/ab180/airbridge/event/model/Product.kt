/*
 * A product is a string-keyed map whose typed properties read and write fixed keys, so it can be
 * passed wherever a map of attributes is expected. Constructor arguments go through the setters,
 * so null arguments leave their keys absent.
 */
package co.ab180.airbridge.event.model

class Product @JvmOverloads constructor(
    id: String? = null,
    name: String? = null,
    currency: String? = null,
    price: Number? = null,
    quantity: Int? = null,
    position: Int? = null
) : HashMap<String, Any>() {

    /**
     * Yields null when the key is missing or holds a value of another type, such as a String put
     * under KEY_PRICE through the map's own put.
     */
    private inline fun <reified T> getTyped(key: String) =
        get(key) as? T

    var id: String?
        get() = getTyped(KEY_ID)
        set(value) {
            // Assigning null leaves any earlier value in place rather than removing the key.
            if (value != null) put(KEY_ID, value)
        }

    var name: String?
        get() = getTyped(KEY_NAME)
        set(value) {
            if (value != null) put(KEY_NAME, value)
        }

    var currency: String?
        get() = getTyped(KEY_CURRENCY)
        set(value) {
            if (value != null) put(KEY_CURRENCY, value)
        }

    var price: Number?
        get() = getTyped(KEY_PRICE)
        set(value) {
            if (value != null) put(KEY_PRICE, value)
        }

    var quantity: Int?
        get() = getTyped(KEY_QUANTITY)
        set(value) {
            if (value != null) put(KEY_QUANTITY, value)
        }

    var position: Int?
        get() = getTyped(KEY_POSITION)
        set(value) {
            if (value != null) put(KEY_POSITION, value)
        }

    init {
        this.id = id
        this.name = name
        this.currency = currency
        this.price = price
        this.quantity = quantity
        this.position = position
    }

    companion object {
        const val KEY_ID = "productID"
        const val KEY_NAME = "name"
        const val KEY_CURRENCY = "currency"
        const val KEY_PRICE = "price"
        const val KEY_QUANTITY = "quantity"
        const val KEY_POSITION = "position"
    }
}
