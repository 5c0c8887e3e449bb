// Stand-in for the app's backend (app_handler.aspx, uploads and web pages), which cannot be had: written
// from this app's requests and the code that reads the replies; not the real server's code.
// This file: the HTTP server (JDK com.sun.net.httpserver, localhost, free port), request parsing, and the
// calls tests make on the server object (SMS codes, real-name review, orders, customers' messages...).
package stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Start with `StubServer.start(seedFile)`; [url] is the root ("http://127.0.0.1:PORT/") under which
 * app_handler.aspx, the upload servlet, the uploads and the pages live. Without a seed file the start reads
 * the system property `stubserver.seed`, else stubs/server/seed.json under the working directory.
 */
class StubServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {
    val port: Int = http.address.port
    val url: String = "http://127.0.0.1:$port/"
    private val b = Backend(url)
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val calls = HashMap<String, Int>()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(seedFile: File? = null, port: Int = 0): StubServer {
            val seed = seedFile ?: defaultSeed()
                ?: throw IllegalStateException("stub server seed not found (set -Dstubserver.seed=... or pass a file)")
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stubserver").apply { isDaemon = true } }
            http.executor = pool
            val server = StubServer(http, pool)
            server.b.loadSeed(seed.readText(Charsets.UTF_8))
            http.createContext("/") { server.handle(it) }
            http.start()
            log("listening at ${server.url} (seed ${seed.path})")
            return server
        }

        private fun defaultSeed(): File? =
            listOfNotNull(System.getProperty("stubserver.seed"), "stubs/server/seed.json").map { File(it) }.firstOrNull { it.isFile }

        /** Runs the stand-in on its own: args = [seed file] [port]. */
        @JvmStatic
        fun main(args: Array<String>) {
            start(args.getOrNull(0)?.let { File(it) }, args.getOrNull(1)?.toInt() ?: 0)
            Thread.currentThread().join()
        }
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    // ------------------------------------------------------------------ HTTP
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.trimStart('/')
            val req = parse(ex)
            val reply = synchronized(b) {
                when {
                    path == "app_handler.aspx" -> {
                        val action = req.params["action"].orEmpty()
                        calls.merge("$action ${req.key}", 1, Int::plus)
                        json(b.api(action, req)).also { log("$action -> ${String(it.body, Charsets.UTF_8).take(160)}") }
                    }
                    path == "uploads/wxxcxFileUploadServlet_json.aspx" -> json(b.upload(req))
                    path.startsWith("uploads/") -> b.uploads[path.removePrefix("uploads/")]?.let { Reply(200, it.first, it.second) }
                    else -> b.page(path, req.params)
                } ?: Reply(404, "text/plain; charset=utf-8", "not found".toByteArray())
            }
            ex.responseHeaders.add("Content-Type", reply.type)
            if (ex.requestMethod == "HEAD") {
                ex.sendResponseHeaders(reply.status, -1)
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.size.toLong().takeIf { it > 0 } ?: -1L)
                ex.responseBody.use { it.write(reply.body) }
            }
        } catch (e: Exception) {
            log("error on ${ex.requestURI}: $e")
            e.printStackTrace()
            try { ex.sendResponseHeaders(500, -1) } catch (ignored: Exception) { }
        } finally {
            ex.close()
        }
    }

    private fun json(o: Any) = Reply(200, "application/json; charset=utf-8", gson.toJson(o).toByteArray(Charsets.UTF_8))

    /** Parameters from the query, a urlencoded body or multipart text parts; files from multipart parts. */
    private fun parse(ex: HttpExchange): Req {
        val params = linkedMapOf<String, String>()
        val files = linkedMapOf<String, Upload>()
        decodeForm(ex.requestURI.rawQuery, params)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("application/x-www-form-urlencoded", true)) {
            decodeForm(String(body, Charsets.UTF_8), params)
        } else if (type.startsWith("multipart/", true)) {
            val boundary = Regex("boundary=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(type)?.groupValues?.get(1)
            if (boundary != null) for (part in multipart(body, boundary)) {
                if (part.filename == null) params[part.name] = String(part.bytes, Charsets.UTF_8)
                else files[part.name] = Upload(part.filename, part.type, part.bytes)
            }
        }
        val key = params["autoLoginKey"]?.takeIf { it.isNotBlank() }
            ?: ex.requestHeaders.getFirst("autoLoginKey")?.takeIf { it.isNotBlank() }
        return Req(params, files, key)
    }

    private fun decodeForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val k = pair.substringBefore('=')
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    private class Part(val name: String, val filename: String?, val type: String, val bytes: ByteArray)

    private fun indexOf(a: ByteArray, pat: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - pat.size) {
            for (j in pat.indices) if (a[i + j] != pat[j]) continue@outer
            return i
        }
        return -1
    }

    private fun multipart(body: ByteArray, boundary: String): List<Part> {
        val data = "\r\n".toByteArray() + body
        val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val headEnd = "\r\n\r\n".toByteArray()
        val parts = mutableListOf<Part>()
        var pos = indexOf(data, delim, 0)
        while (pos >= 0) {
            val start = pos + delim.size
            if (start + 1 < data.size && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) break
            val next = indexOf(data, delim, start)
            if (next < 0) break
            val he = indexOf(data, headEnd, start)
            if (he in 0 until next) {
                val headers = String(data, start, he - start, Charsets.UTF_8)
                val name = Regex("(?<![A-Za-z])name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                val type = Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(headers)?.groupValues?.get(1).orEmpty()
                if (name != null) parts.add(Part(name, filename, type, data.copyOfRange(he + 4, next)))
            }
            pos = next
        }
        return parts
    }

    // ------------------------------------------------------------------ calls made by tests
    private fun tech(mobile: String) = b.techByMobile(mobile) ?: throw IllegalArgumentException("no technician $mobile")

    /** The last SMS code the stand-in's gateway sent to [mobile], or null. */
    fun lastSmsCode(mobile: String): String? = synchronized(b) { b.lastSms[mobile] }

    /** Platform staff approve a real-name application that is under review (status 2 -> 3). */
    fun approve(mobile: String) {
        synchronized(b) {
            val t = tech(mobile)
            check(t.status == 2) { "technician $mobile has no application under review (status ${t.status})" }
            t.status = 3; t.statusRemark = ""
        }
    }

    /** Platform staff refuse a real-name application that is under review (status 2 -> -1, with [remark]). */
    fun refuse(mobile: String, remark: String) {
        synchronized(b) {
            val t = tech(mobile)
            check(t.status == 2) { "technician $mobile has no application under review (status ${t.status})" }
            t.status = -1; t.statusRemark = remark
        }
    }

    /** A technician made by the platform (status 1..3 or -1); returns the work number (shifuID). */
    @JvmOverloads
    fun addTechnician(mobile: String, password: String, status: Int = 1, fund: String = "0"): String = synchronized(b) {
        val t = b.newTechnician(mobile, password)
        t.status = status
        t.fund = parseMoney(fund) ?: throw IllegalArgumentException("bad amount $fund")
        if (t.fund != 0L) b.addLog(t, "平台充值", t.fund)
        t.id
    }

    /** A new session for [mobile], as a login would give; the app sends it as autoLoginKey. */
    fun loginKey(mobile: String): String = synchronized(b) { b.sessionFor(tech(mobile)) }

    /**
     * An order placed by a customer: entOrder fields (see ORDER_KEYS) override the defaults (status "3", to take).
     * "shifuMobile" dispatches it to that technician; without it the order is open to technicians whose
     * skills and areas match. Returns the orderID.
     */
    fun addOrder(fields: Map<String, String>): String = synchronized(b) { b.newOrder(fields).id }

    /** A customer; returns the memberID. */
    @JvmOverloads
    fun addCustomer(name: String, mobile: String = "", headPic: String = ""): String =
        synchronized(b) { b.newCustomer(name, mobile, headPic).memberID }

    /** A customer's chat message to a technician (unread until the technician opens the chat). */
    @JvmOverloads
    fun customerSends(memberID: String, techMobile: String, content: String, contentType: String = "文本") {
        synchronized(b) {
            require(memberID in b.customers) { "no customer $memberID" }
            b.messages.add(Message(memberID, tech(techMobile).id, true, contentType, content, b.now(), false))
        }
    }

    /** A platform notice; returns its gonggaoID. */
    @JvmOverloads
    fun addNotice(title: String, content: String = ""): String = synchronized(b) { b.newNotice(title, content).id }

    /** Money paid into a technician's available fund by the platform. */
    @JvmOverloads
    fun addFund(mobile: String, amount: String, remark: String = "平台充值") {
        synchronized(b) {
            val t = tech(mobile)
            val c = parseMoney(amount) ?: throw IllegalArgumentException("bad amount $amount")
            t.fund += c
            b.addLog(t, remark, c)
        }
    }

    /** The version version_info reports. */
    var version: String
        get() = synchronized(b) { b.settings["version"]!! }
        set(v) = synchronized(b) { b.settings["version"] = v }

    /** The server's clock in milliseconds (tests may move it, e.g. past a warranty's end). */
    var clock: () -> Long
        get() = b.clock
        set(v) { b.clock = v }

    /** How many requests for [action] have reached app_handler.aspx under the session [key]. */
    fun calls(action: String, key: String): Int = synchronized(b) { calls["$action $key"] ?: 0 }

    fun technician(mobile: String): Technician? = synchronized(b) { b.techByMobile(mobile) }
    fun order(orderID: String): Order? = synchronized(b) { b.orders[orderID] }
    fun customer(memberID: String): Customer? = synchronized(b) { b.customers[memberID] }
    fun messages(memberID: String, techMobile: String): List<Message> =
        synchronized(b) { b.messages.filter { it.memberID == memberID && it.techID == tech(techMobile).id } }
    fun upload(url: String): ByteArray? = synchronized(b) { b.uploads[url.substringAfterLast("uploads/")]?.second }
}
