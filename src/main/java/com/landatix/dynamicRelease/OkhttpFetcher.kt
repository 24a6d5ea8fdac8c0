/*
 * Implements ResourceFetch on top of one OkHttpClient that init builds with fixed timeouts, header
 * logging, the platform hostname verifier and a TLS socket factory, and that reaches every
 * endpoint through the host base URL. Downloads are enqueued asynchronously and report through the
 * optional DownloadListener: start, percentage progress, then a single success or failure. loadApp
 * reuses an already unpacked version directory when it holds files; otherwise it downloads a zip,
 * unpacks it into that directory and deletes the zip. getMobileApp and statisApp send blocking
 * JSON POSTs through whichever client is current when they are called.
 */
package com.landatix.dynamicRelease

import android.content.Context
import android.text.TextUtils
import android.util.Log
import base.util.file.FileUtils
import com.landatix.TlsSocketFactory
import com.landatix.upgrade.DeviceIDUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.security.KeyManagementException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * host is prepended as is to endpoint paths that begin with a slash, so it carries scheme and
 * authority only.
 */
class OkhttpFetcher(private val host: String) : ResourceFetch {

    private val TAG: String = "OkhttpFetcher"

    /**
     * Media type shared by both JSON POST bodies, getMobileApp and statisApp.
     */
    private val JSON: MediaType =
        "application/json; charset=utf-8".toMediaType()

    /**
     * Assigned in init and replaceable through setOkhttpClient; every request method reads the
     * current value when it is called.
     */
    private lateinit var okhttpClient: OkHttpClient

    /**
     * hostnameVerifier and sSLSocketFactory are custom getters, not stored properties, so init can
     * use them even though they are declared below it; a stored initializer placed below init
     * would not have run yet at this point.
     */
    init {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        // HEADERS logs request and response lines and headers but no bodies, so neither downloaded
        // payloads nor the signed JSON body reach logcat through the interceptor.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS

        builder.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .hostnameVerifier(hostnameVerifier)
                .addInterceptor(loggingInterceptor)
        // The cast hands over either the TlsSocketFactory wrapper or null, the value the getter
        // returns when the TLS context cannot be set up.
        HttpsHelper.setSslSocketFactory(builder, sSLSocketFactory as SSLSocketFactory?)
        okhttpClient = builder.build()
    }



    /**
     * Sends interceptor output to logcat at debug level under its own tag, separate from TAG.
     */
    class HttpLogger : HttpLoggingInterceptor.Logger {

        override fun log(message: String) {
            Log.d("HttpLogInfo", message)
        }

    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    private fun deleteSingleFile(filePath: String): Boolean {
        // Stays false both when the path is a directory and when delete fails, so true means a
        // regular file was actually removed.
        var flag = false
        val file = File(filePath)
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile) {
            if (file.delete()) {
                Log.e(TAG, "deleteSingleFile: 删除单个文件" + filePath + "成功！")
                flag = true
            } else {
                Log.e(TAG, "deleteSingleFile " + filePath + "失败！")
            }
        } else {
            Log.e(TAG, "deleteSingleFile " + filePath + "不存在！")
        }
        return flag
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param filePath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private fun deleteDirectory(filePath: String): Boolean { // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        var filePath = filePath
        if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator
        val dirFile = File(filePath)
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory) {
            Log.e(TAG, "deleteDirectory: 删除目录失败：$filePath" + "不存在！")
            return false
        }
        var flag = true
        // 删除文件夹下的所有文件(包括子目录)
        val files = dirFile.listFiles()
        // Deletion is depth-first: the recursive call empties a subdirectory before deleting it,
        // and the loop stops at the first failure, so entries already deleted stay gone and the
        // rest remain.
        for (i in files.indices) {
            // 删除子文件
            if (files[i].isFile) {
                flag = deleteSingleFile(files[i].absolutePath)
                if (!flag) break
            } else if (files[i].isDirectory) { // 删除子目录
                flag = deleteDirectory(files[i].absolutePath)
                if (!flag) break
            }
        }
        if (!flag) {
            Log.e(TAG, "deleteDirectory: 删除目录失败！")
            return false
        }
        // 删除当前目录
        return if (dirFile.delete()) {
            Log.e(TAG, ("deleteDirectory: 删除目录" + filePath + "成功！"))
            true
        } else {
            false
        }
    }

    // 使用系统默认的主机名验证器
    private val hostnameVerifier: HostnameVerifier
        get() = HostnameVerifier { hostname, session ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

    /**
     * 获取SSL套接字工厂
     */
    private val sSLSocketFactory: SocketFactory?
        get() {
            try {
                val sslContext = SSLContext.getInstance("TLS")
                // 使用系统默认的信任管理器
                sslContext.init(null, null, SecureRandom())
                val delegate = sslContext.socketFactory
                // Null key and trust managers in init mean the platform defaults. Each read of
                // this property builds a new SSLContext, and in this class only init reads it.
                return TlsSocketFactory(delegate)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: KeyManagementException) {
                e.printStackTrace()
            }

            // Reached only when TLS is unavailable or the context cannot be initialised.
            return null
        }

    // MD5 摘要（十六进制）
    private fun encode(s: String): String {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val b = md5.digest(s.toByteArray())
            val sb = StringBuffer()

            for (byteTemp in b) {
                // The 0xFF mask maps the signed byte to 0..255, and a single digit gets a leading
                // zero, so byte -1 gives "ff" and byte 10 gives "0a". The 16-byte digest becomes
                // 32 lowercase hex characters.
                var hex = Integer.toHexString(0xFF and byteTemp.toInt())
                if (hex.length < 2) {
                    hex = "0" + hex
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // An empty string on failure means the request is still sent, with an empty sign.
        return ""
    }

    /**
     * Asynchronous GET; the callbacks run on an OkHttp dispatcher thread, so listeners must not
     * touch views directly.
     */
    override fun downloadAppAsync(url: String, downloadFile: File, listener: ResourceFetch.DownloadListener?) {
        val request = Request.Builder().url(url).build()
        val call = okhttpClient.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onDownloadFail(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // An existing file counts as complete: the response is closed unread and the file
                // is reported as a success, although the request has already gone out.
                if (downloadFile.exists()) {
                    response.close()
                    listener?.onDownloadSuccess(downloadFile)
                    return
                }

                if (!FilePathCompat.createOrExistsFile(downloadFile)) {
                    response.close()
                    listener?.onDownloadFail("createOrExistsFile fail")
                    return
                }

                var iStream: InputStream? = null
                var bi: BufferedInputStream? = null
                var randomAccessFile: RandomAccessFile? = null

                var total: Long?

                try {
                    // The Content-Length value becomes the denominator of the progress percentage.
                    total = response.body?.contentLength()
                    listener?.onDownloadStart()

                    iStream = response.body?.byteStream()

                    bi = BufferedInputStream(iStream)
                    // Mode "rwd" writes file content synchronously to storage on every write call.
                    randomAccessFile = RandomAccessFile(downloadFile, "rwd")

                    val buffers = ByteArray(2048)
                    var sum = 0

                    while (true) {
                        val len = bi.read(buffers)
                        if (len == -1) break

                        randomAccessFile.write(buffers, 0, len)
                        sum += len

                        // Multiplying by 100L first keeps the product in Long, so large sizes do
                        // not overflow Int; for example, sum 1024 and total 4096 give 102400 /
                        // 4096 = 25.
                        listener?.onDownloading((sum * 100L / total!!).toInt())
                    }

                    listener?.onDownloadSuccess(downloadFile)
                } catch (e: Exception) {
                    // Removing the partial file stops the next call's exists() check from
                    // reporting a truncated download as success.
                    downloadFile.delete()
                    listener?.onDownloadFail(e.toString())
                } finally {
                    // Closing the body stream releases the response connection.
                    iStream?.close()
                    bi?.close()
                    randomAccessFile?.close()
                }
            }
        })
    }

    /**
     * Returns the first subdirectory in listing order, or path itself if there is none. For
     * example, content unpacked to realPath/dist/... yields realPath/dist. The order of listFiles
     * is not specified.
     */
    private fun lookForRealPath(path: File): File {
        var target = path

        val files = target.listFiles()

        for (childFile in files) {
            if (childFile.isDirectory) {
                target = childFile
                break
            }
        }

        return target
    }

    override fun loadApp(context: Context, appId: String, appVersion: String, url: String, listener: ResourceFetch.DownloadListener?) {
        val sb = StringBuilder()
        sb.append(FilePathCompat.getBasePath(context))
                .append("/")
                .append(DHContainer.mProjectId)
                .append("/")
                .append(appId)
        val path = sb.toString()

        // Any tree at the unversioned projectId/appId location is removed before the versioned
        // cache path is used.
        if (FileUtils.exists(path)) {
            FileUtils.delete(path)
        }

        val realPath = FilePathCompat.getCachePath(context, DHContainer.mProjectId,appId ,appVersion)

        val destDir = File(realPath)

        // 打开app优先去查找当前版本的app包
        val targetFile = File(realPath)
        if (targetFile.exists()) {
            // walk counts files recursively, so a version directory with only empty folders falls
            // through to a fresh download.
            val childNum = destDir.walk()
                    .filter { it.isFile }.count()

            if (childNum > 0) {
                listener?.onDownloadSuccess(lookForRealPath(destDir))
                return
            }
        }

        val fileName = FilePathCompat.getZipFileNameFromUrl(url)
        // The zip is downloaded into the cached path, named after the URL.
        val zipFilePath = FilePathCompat.getCachedPath(context) + "/" + fileName
        val file = File(zipFilePath)

        val request = Request.Builder().url(url).build()
        val call = okhttpClient.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onDownloadFail(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                if (!FilePathCompat.createOrExistsFile(file)) {
                    response.close()
                    listener?.onDownloadFail("createOrExistsFile fail")
                    return
                }

                var iStream: InputStream? = null

                var bi: BufferedInputStream? = null

                var randomAccessFile: RandomAccessFile? = null

                var total: Long?

                try {
                    total = response.body?.contentLength()
                    listener?.onDownloadStart()

                    iStream = response.body?.byteStream()

                    bi = BufferedInputStream(iStream)
                    randomAccessFile = RandomAccessFile(file, "rwd")

                    val buffers = ByteArray(2048)
                    var sum = 0

                    while (true) {
                        val len = bi.read(buffers)
                        if (len == -1) break

                        randomAccessFile.write(buffers, 0, len)
                        sum += len

                        listener?.onDownloading((sum * 100L / total!!).toInt())
                    }

                    // Unpacking starts only after the whole body is written. The zip is deleted
                    // only on this path, so after an exception it remains at zipFilePath.
                    ZipUtil.unzip(file.absolutePath, realPath)

                    deleteSingleFile(file.absolutePath)

                    // Reports the same kind of directory as the cache-hit branch, so callers get
                    // one shape of result either way.
                    listener?.onDownloadSuccess(lookForRealPath(destDir))
                } catch (e: Exception) {
                    listener?.onDownloadFail(e.toString())
                } finally {
                    iStream?.close()
                    bi?.close()
                    randomAccessFile?.close()
                }
            }
        })
    }

    override fun getMobileApp(context: Context, key: String, secret: String, projectKey: String): MccsResponse<MicroAppInfo>? {
        val calendar = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("GMT")
        calendar.timeZone = timeZone
        // timeInMillis counts from the epoch whatever zone is set, so timestamp is the current
        // epoch milliseconds as a decimal string.
        val timestamp = calendar.timeInMillis.toString()

        val jsonObjectTemp = JSONObject()

        jsonObjectTemp.put("productKey", key)
        jsonObjectTemp.put("productSecret", secret)
        jsonObjectTemp.put("projectKey", projectKey)
        jsonObjectTemp.put("platform", "android")
        jsonObjectTemp.put("deviceId", DeviceIDUtils.getDeviceId(context))

        // sign is the MD5 hex of key, secret and timestamp joined with "&"; for example, key "k",
        // secret "s" and timestamp "1000" hash "k&s&1000". The same timestamp string travels in
        // the x-mccs-timestamp header.
        val codeStr = TextUtils.join("&", arrayOf(key, secret, timestamp))
        val code = encode(codeStr)
        jsonObjectTemp.put("sign", code)

        var requestBody = jsonObjectTemp.toString().toRequestBody(JSON)
        var okRequest = Request
                .Builder()
                .addHeader("x-mccs-timestamp", timestamp)
                .post(requestBody)
                .url(host + "/hot/product/getMobileApp")
                .build()

        val call: Call
        var response: Response
        var resBody: String? = null
        var mccsResponse: MccsResponse<MicroAppInfo>? = null

        try {
            // productSecret 不写入日志
            val loggedJson = JSONObject(jsonObjectTemp.toString())
            loggedJson.remove("productSecret")
            Log.e(TAG, "response jsonObjectTemp" + loggedJson.toString())
            call = okhttpClient.newCall(okRequest)
            // execute blocks the calling thread until the response arrives or a timeout fires.
            response = call.execute()

            // success operate
            resBody = response.use {
                it.body?.string()
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            // Transport failures give null, and so does a parse failure below, because
            // mccsResponse stays null.
            return null
        }

        try {
            Log.e(TAG, "response success" + resBody)
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
            // MicroAppInfo objects inside MccsResponse.
            mccsResponse = gson.fromJson<MccsResponse<MicroAppInfo>>(resBody, object : TypeToken<MccsResponse<MicroAppInfo>>() {}.type)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        return mccsResponse
    }

    fun getOkhttpClient(): OkHttpClient {
        return okhttpClient
    }

    /**
     * Only calls created afterwards use the new client; downloads already enqueued continue on the
     * old one.
     */
    fun setOkhttpClient(okhttpClient: OkHttpClient) {
        this.okhttpClient = okhttpClient
    }

    /**
     * Blocking POST whose response is closed unread; failures are only logged, and callers get no
     * result.
     */
    override fun statisApp(appid: String) {
        val jsonObjectTemp = JSONObject()
        jsonObjectTemp.put("id", appid)

        val requestBody = jsonObjectTemp.toString().toRequestBody(JSON)
        val okRequest = Request
                .Builder()
                .post(requestBody)
                .url(host + "/hot/microApp/downloadApp")
                .build()

        try {
            okhttpClient.newCall(okRequest).execute().close()
        } catch (e: Exception) {
            Log.e(TAG, "statisApp: $e")
        }
    }
}
