/*
 * Runs a local HTTP server for tests: each request is logged as a Hit, then answered from
 * mobileAppJson, a fixed success body or the files map, and with 404 otherwise. Tests fill those
 * fields before the code under test calls host, and read hits afterwards; waitFor pumps the main
 * looper until the client's answer lands.
 */
package com.landatix.dynamicRelease

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The update host on 127.0.0.1: answers getMobileApp and downloadApp, serves zips, records what it got. */
class MicroAppServer : AutoCloseable {
    class Hit(val path: String, val headers: Map<String, String>, val body: String)

    /**
     * Written on the server's dispatch thread and read on the test thread, hence a copy-on-write
     * list.
     */
    val hits = CopyOnWriteArrayList<Hit>()
    var mobileAppJson = ""
    val files = HashMap<String, ByteArray>()
    /** Paths answered with a length twice the bytes sent, so the download breaks midway. */
    val cut = HashSet<String>()
    /**
     * Port 0 lets the system pick a free port; host reads back the bound one.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val host get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            // Header names are lower-cased and only each header's first value is kept.
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            hits += Hit(path, headers, ex.requestBody.readBytes().decodeToString())
            val out = when (path) {
                "/hot/product/getMobileApp" -> mobileAppJson.toByteArray()
                "/hot/microApp/downloadApp" -> "{\"success\":true}".toByteArray()
                else -> files[path]
            }
            if (out == null) ex.sendResponseHeaders(404, -1)
            else { ex.sendResponseHeaders(200, out.size * (if (path in cut) 2L else 1L)); ex.responseBody.write(out) }
            ex.close()
        }
        server.start()
    }

    fun hitsOf(path: String) = hits.filter { it.path == path }

    override fun close() = server.stop(0)

    companion object {
        fun zip(vararg entries: Pair<String, String>): ByteArray {
            val bytes = ByteArrayOutputStream()
            // use closes the stream, which writes the zip's central directory, before the bytes
            // are taken.
            ZipOutputStream(bytes).use { z ->
                for ((name, text) in entries) {
                    z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry()
                }
            }
            return bytes.toByteArray()
        }

        /** Runs the main looper until cond holds (network answers arrive on other threads). */
        fun waitFor(what: String, cond: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!cond()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                // Queued main-looper tasks, such as callbacks posted from the network thread, run
                // here.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
