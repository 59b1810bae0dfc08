/*
 * Chooses a local file for a download and fetches it from a list of URLs, moving on to the next
 * URL when one fails. getDownloadFile picks the target and remembers it in cacheFile.
 * startDownload walks urls through the shared urlIndex and issues each request via enqueueRequest.
 * FileDownloadTask's result code then decides whether to continue or report to the caller.
 */
package com.lanrenia.mesta

import android.content.Context
import android.os.Build
import android.os.Environment
import android.support.v4.os.EnvironmentCompat
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File
import java.util.Random

/**
 * Downloads one file by trying the URLs in order, each at most once per call.
 */
class DownloadHelper(private val context: Context) : DownloadController {
    /**
     * A field, not a local, so a new startDownload call resets it for any chain still running.
     */
    private var urlIndex = 0
    private var cacheFile: File? = null

    /**
     * The cached file is reused only while it exists on disk; an empty directory yields a fresh
     * random name on each call until something is written there.
     */
    override fun getDownloadFile(): File {
        if (cacheFile != null && cacheFile!!.exists()) {
            return cacheFile as File
        }
        var dirFile: File?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dirFile = context.getDir("share_files", Context.MODE_PRIVATE)
        } else {
            // Below N, external storage is used only when it is present and mounted.
            dirFile = context.getExternalFilesDir(null)
            val state = dirFile?.let { EnvironmentCompat.getStorageState(it) }
            if (dirFile == null || state != Environment.MEDIA_MOUNTED) {
                dirFile = context.getDir("share_files", Context.MODE_PRIVATE)
            }
        }
        val list = dirFile?.listFiles()
        if (list == null || list.isEmpty()) {
            cacheFile = File(dirFile, randomLetters(10).toString())
            return cacheFile as File
        } else {
            cacheFile = list[0]
            return cacheFile as File
        }
    }

    override fun startDownload(
        urls: Array<String>,
        downloadFile: File,
        downloadCallback: DownloadCallback
    ) {
        // Each call starts again at the first URL.
        urlIndex = 0
        // urls must not be empty, as index 0 is read without a check.
        enqueueRequest(urls[urlIndex], object : Callback<ResponseBody> {

            // No HTTP response arrived; after the last URL the caller gets the failed code and no
            // file.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                urlIndex++
                if (urlIndex == urls.size) {
                    downloadCallback.onDownloadFinished(
                        null,
                        DownloadCallback.CODES.failed()
                    )
                } else {
                    enqueueRequest(urls[urlIndex], this)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Inside the wrapper below, this would name the wrapper, not the Retrofit callback
                // needed for the next URL.
                val urlCallback = this
                // Successful, cancelled or timed-out downloads end the chain at once. A failure
                // moves on to the next URL while one remains.
                val downloadCallbackWrapper = object : DownloadCallback {
                    override fun onDownloadFinished(file: File?, code: Int) {
                        urlIndex++
                        // если осталась еще хотя бы 1 ссылка и скачивание не удалось, не было остановлено и не истекло по тайм-ауту
                        if (urlIndex != urls.size &&
                            code != DownloadCallback.CODES.success() &&
                            code != DownloadCallback.CODES.cancelled() &&
                            code != DownloadCallback.CODES.timeout()
                        ) {
                            enqueueRequest(urls[urlIndex], urlCallback)
                        } else {
                            downloadCallback.onDownloadFinished(file, code)
                        }
                    }
                }
                // Retrofit calls onResponse for any HTTP status, so error responses also reach
                // FileDownloadTask.
                FileDownloadTask(downloadCallbackWrapper, downloadFile, response).execute()
            }
        })
    }

    private fun enqueueRequest(url: String, callback: Callback<ResponseBody>) {
        // Cutting after the last slash turns .../files/app.apk into the base .../files/, which
        // Retrofit requires to end in a slash.
        val baseUrl = url.substring(0, url.lastIndexOf("/") + 1)
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .build()
        retrofit.create(StreamingDownloadApi::class.java)
            .downloadStreaming(url)
            .enqueue(callback)
    }

    private fun randomLetters(count: Int): StringBuffer {
        val random = Random()
        val chars = StringBuffer(count)
        for (i in 0..count) {
            // nextFloat lies in [0,1), so 0.5 gives 13 + 97 = 110, the letter n; results stay
            // within a to z.
            chars.append((random.nextFloat() * 26 + 'a'.code).toInt().toChar())
        }
        return chars
    }
}
