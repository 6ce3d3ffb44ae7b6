// Stand-in for the API server, which can't be had here: on a free local port it answers from the
// request and stubs/catalog.json. SSO sign-in is a plain stand-in: a code names a customer.
package tv.vhx.stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer {

    private val catalog = JSONObject(File("stubs/catalog.json").readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @Volatile
    var failing = false

    val url = "http://localhost:${server.address.port}"

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONObject.has(list: String, value: Any) = getJSONArray(list).let { array -> (0 until array.length()).any { array.get(it) == value } }

    private val customers get() = catalog.getJSONArray("customers").objects()

    private fun customerJson(customer: JSONObject) = JSONObject(customer, arrayOf("id", "email", "token"))

    // One row a category
    private fun rows(videos: List<JSONObject>) = JSONObject().put("rows", JSONArray(videos.groupBy { it.getString("category") }.map { (title, items) ->
        JSONObject().put("title", title).put("items", JSONArray(items))
    }))

    init {
        server.createContext("/") { exchange ->
            val request = JSONObject(exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" })
            val user = customers.find { "Bearer " + it.getString("token") == exchange.requestHeaders.getFirst("Authorization") }
            val videos = catalog.getJSONArray("videos").objects()
            val answer: Any? = when {
                failing -> null
                exchange.requestURI.path == "/library" -> user?.let { rows(videos.filter { video -> it.has("library", video.getInt("id")) }) }
                exchange.requestURI.path == "/search" -> URLDecoder.decode(exchange.requestURI.rawQuery.substringAfter("q="), "UTF-8").let { query ->
                    rows(videos.filter { it.getString("title").contains(query, ignoreCase = true) })
                }
                exchange.requestURI.path == "/speedtest" -> "0".repeat(256 * 1024)
                exchange.requestURI.path == "/receipts/customer" ->
                    JSONObject().put("customer", customers.find { it.has("receipts", request.getString("token")) }?.let(::customerJson))
                exchange.requestURI.path == "/sso/sign_in" -> customers.find { it.getString("sso_code") == request.getString("code") }?.let(::customerJson)
                exchange.requestURI.path == "/receipts" -> user?.getJSONArray("receipts")?.put(request.getString("token"))?.let { JSONObject() }
                else -> null
            }
            val bytes = (answer ?: "{}").toString().toByteArray()
            exchange.sendResponseHeaders(if (failing) 500 else if (answer == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
