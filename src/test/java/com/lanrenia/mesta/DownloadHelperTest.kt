/*
 * Robolectric tests for DownloadHelper against a MockWebServer. Each download() call queues one
 * response per URL, starts the helper and pumps the main looper until the callback fires. The
 * tests cover where the download file lives, the fallback directory before Android N, trying URLs
 * in order until one succeeds, and starting over at the first URL on each new call.
 */
package com.lanrenia.mesta

import android.content.ContextWrapper
import android.os.Build
import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadHelperTest {
    private val server = MockWebServer()
    private val helper = DownloadHelper(RuntimeEnvironment.getApplication())

    @Volatile
    private var result: Pair<File?, Int>? = null

    /**
     * MockWebServer hands out queued responses in request order, not by path, so the paths only
     * keep the URLs distinct.
     */
    private fun download(vararg responses: MockResponse): Pair<File?, Int> {
        result = null
        responses.forEach { server.enqueue(it) }
        val urls = responses.indices.map { server.url("/$it").toString() }.toTypedArray()
        helper.startDownload(urls, helper.getDownloadFile(), object : DownloadCallback {
            override fun onDownloadFinished(file: File?, code: Int) {
                result = file to code
            }
        })
        // The callback arrives through the main looper, which Robolectric runs only when idled.
        // The 10-second deadline keeps a lost callback from hanging the test, which then ends in a
        // NullPointerException at result!!.
        val deadline = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    /**
     * Drops the connection before responding, so the request fails with an IOException rather than
     * with an HTTP status.
     */
    private val dead = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)

    @Test
    fun downloadFileIsKeptWhileItExists() {
        val file = helper.getDownloadFile()
        assertEquals("app_share_files", file.parentFile!!.name)
        file.createNewFile()
        assertEquals(file, helper.getDownloadFile())
    }

    @Test
    fun missingExternalDirFallsBackBeforeN() {
        // Pretends the device runs API 23, below N (24), to reach the pre-N branch.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getExternalFilesDir(type: String?): File? = null
        }
        assertEquals("app_share_files", DownloadHelper(context).getDownloadFile().parentFile!!.name)
    }

    @Test
    fun failedUrlFallsBackToTheNext() {
        // The first URL answers 404, so the helper moves on to the second, which returns "data".
        val (file, code) = download(MockResponse().setResponseCode(404), MockResponse().setBody("data"))
        assertEquals(DownloadCallback.CODES.success(), code)
        assertEquals("data", file!!.readText())
    }

    @Test
    fun everyUrlFailingReportsFailure() {
        // A 500 and a dropped connection both count as failures, so after the last URL the
        // callback gets a null file.
        assertEquals(null to DownloadCallback.CODES.failed(), download(MockResponse().setResponseCode(500), dead))
    }

    @Test
    fun successEndsTheChain() {
        // Had the helper tried the second URL after the first succeeded, the dropped connection
        // would have turned the result into a failure.
        val (file, code) = download(MockResponse().setBody("data"), dead)
        assertEquals(DownloadCallback.CODES.success() to "data", code to file!!.readText())
    }

    @Test
    fun nextCallStartsAtTheFirstUrlAgain() {
        download(MockResponse().setBody("data"))
        // This passes only if the second call reads its single new URL rather than resuming from
        // where the first call stopped.
        assertEquals(DownloadCallback.CODES.success(), download(MockResponse().setBody("more")).second)
    }
}
