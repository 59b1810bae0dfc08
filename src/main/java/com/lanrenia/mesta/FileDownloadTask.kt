/*
 * Turns a finished Retrofit response into a DownloadCallback report. doInBackground writes the
 * body to disk and returns a code, and onPostExecute turns that code into the callback's
 * file-or-null pair on the main thread. onCancelled reports a cancelled task instead.
 */
package com.lanrenia.mesta

import android.os.AsyncTask
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Copies the response's body into downloadFile off the main thread, then reports on the main
 * thread: the file on success, else null.
 */
class FileDownloadTask(
    private val downloadCallback: DownloadCallback,
    private val downloadFile: File,
    private val response: Response<ResponseBody>
) : AsyncTask<Void, Void, Int>() {

    override fun doInBackground(vararg params: Void?): Int {
        val body = response.body()
        // A non-2xx status or a missing body fails without opening downloadFile.
        if (!response.isSuccessful || body == null) {
            return DownloadCallback.CODES.failed()
        }
        return try {
            body.byteStream().use { input -> downloadFile.outputStream().use { input.copyTo(it) } }
            DownloadCallback.CODES.success()
        } catch (e: SocketTimeoutException) {
            DownloadCallback.CODES.timeout()
        } catch (e: IOException) {
            DownloadCallback.CODES.failed()
        }
    }

    override fun onPostExecute(code: Int) {
        val file = if (code == DownloadCallback.CODES.success()) downloadFile else null
        downloadCallback.onDownloadFinished(file, code)
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task still
     * reports, with a null file.
     */
    override fun onCancelled() {
        downloadCallback.onDownloadFinished(null, DownloadCallback.CODES.cancelled())
    }
}
