// Stand-in for the document-capture backend, on loopback (okhttp's MockWebServer with a Dispatcher
// that does the work in memory): it opens sessions, stores uploads with their document type, records
// status events, and at upload end makes a document of the session's uploads and answers its UUID.
// Errors answer {"code": <HTTP status>, "message": "..."}.
package com.dalratix.docv.standin

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.util.UUID

class DocVBackend : Closeable {

    class Upload(val referenceId: String, val uuid: String, val documentType: String, val bytes: ByteArray)

    class Session(val id: String, val consentId: String, val sdkKey: String) {
        val uploads = mutableListOf<Upload>()
        val events = mutableListOf<String>()
        /** The document made at upload end, null before. */
        var documentUuid: String? = null
    }

    private val server = MockWebServer()
    private val sessions = LinkedHashMap<String, Session>()

    /** Listens on a free loopback port. */
    fun start(): DocVBackend = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(sessions) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** The base URL to hand the SDK, ending with "/". */
    val baseUrl: String get() = server.url("/").toString()

    /** What was stored so far, in the order the sessions were opened. */
    fun sessions(): List<Session> = synchronized(sessions) { sessions.values.toList() }

    override fun close() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val key = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        if (key.isNullOrEmpty()) return error(401, "Missing SDK key")
        if (request.method == "POST" && request.path == "/api/v1/sessions") {
            val session = Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(), key)
            sessions[session.id] = session
            return ok(JSONObject().put("sessionId", session.id).put("consentId", session.consentId))
        }
        val session = sessions[request.getHeader("X-Session-Id")] ?: return error(404, "Unknown session")
        return when ("${request.method} ${request.path}") {
            "POST /api/v1/documents/upload" -> upload(session, request)
            "POST /api/v1/sessions/status" -> {
                session.events += JSONObject(request.body.readUtf8()).getString("eventType")
                ok(JSONObject())
            }
            "POST /api/v1/documents/upload-end" -> uploadEnd(session, request)
            else -> error(404, "No such endpoint: ${request.path}")
        }
    }

    private fun upload(session: Session, request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: return error(400, "Not a multipart upload")
        val parts = HashMap<String, ByteArray>()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                if (name != null) parts[name] = part.body.readByteArray()
            }
        }
        val documentType = parts["documentType"]?.decodeToString().orEmpty()
        val file = parts["file"]
        return when {
            documentType.isBlank() -> error(400, "Missing document type")
            parts["consentId"]?.decodeToString() != session.consentId -> error(403, "Consent not given")
            file == null || file.isEmpty() -> error(400, "Empty document image")
            else -> {
                val upload = Upload(UUID.randomUUID().toString(), UUID.randomUUID().toString(), documentType, file)
                session.uploads += upload
                MockResponse().setBody(
                    JSONObject().put("referenceId", upload.referenceId).put("uuid", upload.uuid).toString()
                )
            }
        }
    }

    private fun uploadEnd(session: Session, request: RecordedRequest): MockResponse {
        val ids = JSONObject(request.body.readUtf8()).getJSONArray("referenceIds")
        val references = (0 until ids.length()).map { ids.getString(it) }
        if (references.isEmpty()) return error(400, "No uploads given")
        val unknown = references.filter { id -> session.uploads.none { it.referenceId == id } }
        if (unknown.isNotEmpty()) return error(400, "Unknown uploads: ${JSONArray(unknown)}")
        val uuid = UUID.randomUUID().toString()
        session.documentUuid = uuid
        return ok(JSONObject().put("docUUID", uuid))
    }

    private fun ok(data: JSONObject) =
        MockResponse().setBody(JSONObject().put("status", "Success").put("data", data).toString())

    private fun error(code: Int, message: String) =
        MockResponse().setResponseCode(code).setBody(JSONObject().put("code", code).put("message", message).toString())
}
