package com.dalratix.idplus.devicerisk.server

import blazing.chain.LZSEncoding
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.Behavior
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.upload.UploadManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/*
 * Stand-in for the device-risk servers (ingestion, flags and behaviour upload), which can't be had
 * here: one in-memory server on loopback. Point DalratixSigmaDeviceConfig's fingerprintEndpointHost
 * and flagEndpointHost at baseUrl.
 *
 * - POST /api/ingestion?pk=<LZ-String Base64 of the key> stores the UploadModel and answers with
 *   the device session id as body text: a signed JWT whose payload is {"data":{"session_id":..}}.
 *   An upload naming a session id that this server issued gets the same id back.
 * - GET /flags.json and /flags-<key>.json serve behaviour flags whose endpoint is this server.
 * - POST /api/v1/session-data stores each behaviour batch with its Authorization key and answers
 *   a BehaviorResponse.
 * A key not in knownKeys gets 403; a body that can't be read gets 400 with no body; with
 * failNextBatch set, the next behaviour batch gets 500 and is not stored.
 */
class DeviceRiskStandInServer(vararg keys: String) {

    data class Upload(val key: String, val model: UploadManager.UploadModel, val sessionToken: String)
    data class Batch(val key: String, val behavior: Behavior)

    val knownKeys: MutableSet<String> = CopyOnWriteArraySet(keys.toList())
    private val storedUploads = CopyOnWriteArrayList<Upload>()
    private val storedBatches = CopyOnWriteArrayList<Batch>()
    val uploads: List<Upload> get() = storedUploads
    val batches: List<Batch> get() = storedBatches
    @Volatile var failNextBatch = false

    private val server = MockWebServer()
    private val gson = Gson()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }

    val baseUrl: String get() = server.url("/").toString()

    fun start(): DeviceRiskStandInServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                try { handle(request) } catch (e: RuntimeException) { MockResponse().setResponseCode(400) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        return when {
            request.method == "POST" && path == "/api/ingestion" -> {
                val key = url.queryParameter("pk")?.let { LZSEncoding.decompressFromBase64(it) }
                if (key == null || key !in knownKeys) return forbidden()
                val model = gson.fromJson(request.body.readUtf8(), UploadManager.UploadModel::class.java)
                val token = model.sessionId?.takeIf { sessionIdOf(it) != null } ?: issueToken()
                storedUploads.add(Upload(key, model, token))
                MockResponse().setBody(token)
            }
            request.method == "GET" && path == "/flags.json" ->
                json(BehaviorFlags(endpoint = baseUrl, deviceEndpoint = baseUrl))
            request.method == "GET" && path.startsWith("/flags-") && path.endsWith(".json") -> {
                if (path.removePrefix("/flags-").removeSuffix(".json") !in knownKeys) return forbidden()
                json(JsonObject().apply { addProperty("endpoint", baseUrl); addProperty("deviceEndpoint", baseUrl) })
            }
            request.method == "POST" && path == "/api/v1/session-data" -> {
                val key = request.getHeader("Authorization")
                if (key == null || key !in knownKeys) return forbidden()
                if (failNextBatch) return MockResponse().setResponseCode(500).also { failNextBatch = false }
                storedBatches.add(Batch(key, gson.fromJson(request.body.readUtf8(), Behavior::class.java)))
                MockResponse().setBody("""{"errors":[],"success":true}""")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** The session id in a token this server signed, or null for any other text. */
    fun sessionIdOf(token: String): String? {
        val parts = token.split(".")
        if (parts.size != 3 || parts[2] != sign("${parts[0]}.${parts[1]}")) return null
        val payload = gson.fromJson(String(Base64.getUrlDecoder().decode(parts[1])), JsonObject::class.java)
        return payload.getAsJsonObject("data").get("session_id").asString
    }

    private fun issueToken(): String {
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64("""{"data":{"session_id":"${UUID.randomUUID()}"}}""".toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    private fun sign(text: String): String =
        b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray()))

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun forbidden() = MockResponse().setResponseCode(403).setBody("Forbidden: unknown key")
}
