/*
 * Flux API stand-in. The live Flux backend cannot be had here, so this is a small working
 * replacement of it, written from its only caller, FluxApiClient: JSON over HTTP on 127.0.0.1.
 * Users, vendors, service calls and projects come from flux-data.json beside this file; sign-in
 * checks an email and password against its users and sets a session cookie; every call but health
 * and sign-in needs that session; the field writes (time, materials, refrigerant, expenses,
 * purchase orders and their submission) are checked and kept in a store file outside the tracked
 * tree. Errors answer non-2xx with {"error":{"message":...}}.
 */
package com.lormerix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FluxStubServer(dataFile: File, private val storeFile: File) {
    private val data = JSONObject(dataFile.readText())
    /** Session token to user id; kept across stop() and start() of the same instance. */
    private val sessions = ConcurrentHashMap<String, String>()
    private val store = if (storeFile.exists()) JSONObject(storeFile.readText()) else JSONObject()
    private var server: HttpServer? = null

    private class FluxError(val status: Int, message: String) : Exception(message)

    /** Listens on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    fun start(port: Int): Int {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
        return httpServer.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** What the app has posted under one kind ("timeEntries", "purchaseOrders", ...). */
    @Synchronized
    fun stored(kind: String): List<JSONObject> {
        val array = store.optJSONArray(kind) ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to JSONObject().put("data", route(exchange))
        } catch (error: FluxError) {
            error.status to errorBody(error.message)
        } catch (error: JSONException) {
            400 to errorBody("Malformed JSON body.")
        }
        val bytes = body.toString().toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): Any {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trimEnd('/')
        val limit = query(exchange)["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        val segments = path.split('/').drop(1)
        if (method == "GET" && path == "/api/health") return JSONObject().put("status", "ok")
        if (method == "POST" && path == "/api/auth/sign-in/email") return signIn(exchange, body(exchange))
        val token = sessionToken(exchange)
        val userId = token?.let { sessions[it] } ?: throw FluxError(401, "Sign in to continue.")
        return when {
            method == "POST" && path == "/api/auth/sign-out" -> {
                sessions.remove(token)
                exchange.responseHeaders.add("Set-Cookie", "$COOKIE=; Path=/; Max-Age=0")
                JSONObject().put("success", true)
            }
            method == "GET" && path == "/api/users/me" -> publicUser(find("users", userId))
            method == "GET" && path == "/api/vendors" -> page("vendors", limit)
            method == "GET" && path == "/api/service-calls" -> page("serviceCalls", limit)
            method == "GET" && path == "/api/projects" -> page("projects", limit)
            method == "POST" && segments.size == 4 && segments[1] in PARENTS -> {
                val parentKind = PARENTS.getValue(segments[1])
                find(parentKind, segments[2])
                val payload = body(exchange).put(if (parentKind == "serviceCalls") "serviceCallId" else "projectId", segments[2])
                when (segments[3]) {
                    "time-entries" -> save("timeEntries", payload, "techId", "startTime", "endTime", "durationMins")
                    "material-entries" -> save("materialEntries", payload, "adHocDescription", "quantity")
                    "refrigerant-logs" -> if (parentKind == "serviceCalls") {
                        save("refrigerantLogs", payload, "type", "refrigerantType", "pounds")
                    } else {
                        throw FluxError(404, "Not found: $path")
                    }
                    else -> throw FluxError(404, "Not found: $path")
                }
            }
            method == "POST" && path == "/api/expenses" -> {
                val payload = body(exchange)
                payload.optString("serviceCallId").takeIf { it.isNotEmpty() }?.let { find("serviceCalls", it) }
                payload.optString("projectId").takeIf { it.isNotEmpty() }?.let { find("projects", it) }
                save("expenses", payload, "description", "amount", "expenseDate")
            }
            method == "POST" && path == "/api/purchase-orders" -> {
                val payload = body(exchange)
                find("vendors", payload.optString("vendorId"))
                if ((payload.optJSONArray("lineItems")?.length() ?: 0) == 0) throw FluxError(400, "Missing field: lineItems")
                save("purchaseOrders", payload.put("status", "DRAFT"), "vendorId")
            }
            method == "POST" && segments.size == 4 && segments[1] == "purchase-orders" && segments[3] == "submit" ->
                submitPurchaseOrder(segments[2])
            else -> throw FluxError(404, "Not found: $path")
        }
    }

    private fun signIn(exchange: HttpExchange, credentials: JSONObject): JSONObject {
        val email = credentials.optString("email").trim()
        val password = credentials.optString("password")
        val user = records("users").firstOrNull {
            it.optString("email").equals(email, ignoreCase = true) && it.optString("password") == password
        } ?: throw FluxError(401, "Invalid email or password.")
        val token = UUID.randomUUID().toString()
        sessions[token] = user.getString("id")
        exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$token; Path=/; HttpOnly")
        return JSONObject().put("user", publicUser(user))
    }

    @Synchronized
    private fun save(kind: String, payload: JSONObject, vararg required: String): JSONObject {
        required.firstOrNull { !payload.has(it) || payload.isNull(it) }?.let { throw FluxError(400, "Missing field: $it") }
        val id = "$kind-${UUID.randomUUID().toString().take(8)}"
        store.put(kind, (store.optJSONArray(kind) ?: JSONArray()).put(payload.put("id", id)))
        storeFile.parentFile?.mkdirs()
        storeFile.writeText(store.toString(2))
        return JSONObject().put("id", id)
    }

    @Synchronized
    private fun submitPurchaseOrder(id: String): JSONObject {
        val order = stored("purchaseOrders").firstOrNull { it.optString("id") == id }
            ?: throw FluxError(404, "Unknown purchase order: $id")
        order.put("status", "PENDING_APPROVAL")
        storeFile.writeText(store.toString(2))
        return JSONObject().put("id", id).put("status", "PENDING_APPROVAL")
    }

    private fun records(kind: String): List<JSONObject> {
        val array = data.getJSONArray(kind)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun find(kind: String, id: String): JSONObject =
        records(kind).firstOrNull { it.optString("id") == id } ?: throw FluxError(404, "Unknown ${kind.removeSuffix("s")}: $id")

    private fun page(kind: String, limit: Int) = JSONArray(records(kind).take(limit))

    private fun publicUser(user: JSONObject) = JSONObject(user.toString()).apply { remove("password") }

    private fun body(exchange: HttpExchange): JSONObject {
        val text = exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8)
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate { pair ->
            val (key, value) = pair.split('=', limit = 2)
            key to URLDecoder.decode(value, StandardCharsets.UTF_8)
        }

    /** Reads the session from the Cookie header, plain or RFC 2965 style ($Version, quoted values). */
    private fun sessionToken(exchange: HttpExchange): String? =
        exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(';', ',') }
            .map { it.trim().split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == COOKIE }
            ?.get(1)?.trim('"')

    private fun errorBody(message: String?) = JSONObject().put("error", JSONObject().put("message", message))

    companion object {
        const val COOKIE = "flux_session"
        private val PARENTS = mapOf("service-calls" to "serviceCalls", "projects" to "projects")
    }
}

/** Starts the stand-in: port from -Dflux.port (default 8787), store file from -Dflux.store. */
fun main() {
    val port = System.getProperty("flux.port")?.toIntOrNull() ?: 8787
    val store = File(System.getProperty("flux.store") ?: "target/flux-store.json")
    val server = FluxStubServer(File("stubs/flux-data.json"), store)
    println("Flux stand-in on http://127.0.0.1:${server.start(port)} (store: ${store.absolutePath}); Ctrl+C stops it.")
    Thread.currentThread().join()
}
