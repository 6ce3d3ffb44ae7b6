// Stand-in for the API server, which can't be had here. It serves, on a free port of this machine,
// what the app asks of the API, computed from the request and the data in stubs/catalog.json:
// the user's library, search over the titles, the speed-test file, the customer a receipt is tied
// to, SSO code sign-in (a plain stand-in: a code names a customer) and tying a receipt to a user.
// Tests and the README's start run it; failing makes it answer 500 to everything.
package tv.vhx.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer(catalog: File = File("stubs/catalog.json")) {

    private val catalog = JSONObject(catalog.readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @Volatile
    var failing = false

    val url: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val (code, body) = if (failing) 500 to "{}" else answer(exchange)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONArray.strings() = (0 until length()).map { get(it).toString() }

    private fun customer(key: String, value: String?) = catalog.getJSONArray("customers").objects().find { it.getString(key) == value }

    private fun customerJson(customer: JSONObject) = JSONObject().put("id", customer.getString("id"))
        .put("email", customer.getString("email")).put("token", customer.getString("token"))

    /**
     * The videos as rows, one a category, in catalog order.
     */
    private fun rows(videos: List<JSONObject>) = JSONObject().put("rows", JSONArray(videos.groupBy { it.getString("category") }.map { (title, items) ->
        JSONObject().put("title", title).put("items", JSONArray(items.map { JSONObject().put("id", it.getLong("id")).put("title", it.getString("title")) }))
    })).toString()

    private fun answer(exchange: HttpExchange): Pair<Int, String> {
        val request = exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }.let(::JSONObject)
        val user = customer("token", exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
        val videos = catalog.getJSONArray("videos").objects()
        return when (exchange.requestURI.path) {
            "/library" -> user?.let { 200 to rows(videos.filter { video -> video.getLong("id").toString() in it.getJSONArray("library").strings() }) }
            "/search" -> {
                val query = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().substringAfter("q="), "UTF-8")
                200 to rows(videos.filter { it.getString("title").contains(query, ignoreCase = true) })
            }
            "/speedtest" -> 200 to "0".repeat(256 * 1024)
            "/receipts/customer" -> 200 to JSONObject().put("customer", catalog.getJSONArray("customers").objects()
                .find { request.getString("token") in it.getJSONArray("receipts").strings() }?.let(::customerJson)).toString()
            "/sso/sign_in" -> customer("sso_code", request.getString("code"))?.let { 200 to customerJson(it).toString() }
            "/receipts" -> user?.let {
                it.getJSONArray("receipts").put(request.getString("token"))
                201 to "{}"
            }
            else -> 404 to "{}"
        } ?: (401 to "{}")
    }
}
