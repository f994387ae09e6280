/*
 * Sends a JSON POST to the config's server base plus a path, and parses the reply as a JSON
 * object. A status outside 200–299 throws HttpResponseException with the status and message.
 * Connection errors propagate, and the connection is always closed in finally.
 */
package co.ab180.airbridge.internal.http

import co.ab180.airbridge.AirbridgeConfig
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal class HttpResponseException(val statusCode: Int, message: String?) : IOException(message)

internal fun AirbridgeConfig.post(path: String, body: JSONObject): JSONObject {
    val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // toByteArray encodes the body as UTF-8, matching the declared JSON content type.
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        if (connection.responseCode !in 200..299) {
            throw HttpResponseException(connection.responseCode, connection.responseMessage)
        }
        // A reply that is empty or not a JSON object throws JSONException.
        return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
    } finally {
        connection.disconnect()
    }
}

/**
 * Converts only the top level; nested objects and arrays stay as org.json values.
 */
internal fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
