package com.lanrenia.mesta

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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadHelperTest {
    private val server = MockWebServer()
    private val helper = DownloadHelper(RuntimeEnvironment.getApplication())

    @Volatile
    private var result: Pair<File?, Int>? = null

    private fun download(vararg responses: MockResponse): Pair<File?, Int> {
        responses.forEach { server.enqueue(it) }
        val urls = responses.indices.map { server.url("/$it").toString() }.toTypedArray()
        helper.startDownload(urls, helper.getDownloadFile(), object : DownloadCallback {
            override fun onDownloadFinished(file: File?, code: Int) {
                result = file to code
            }
        })
        val deadline = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    private val dead = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)

    @Test
    fun downloadFileIsKeptWhileItExists() {
        val file = helper.getDownloadFile()
        assertEquals("app_share_files", file.parentFile!!.name)
        file.createNewFile()
        assertEquals(file, helper.getDownloadFile())
    }

    @Test
    fun failedUrlFallsBackToTheNext() {
        val (file, code) = download(MockResponse().setResponseCode(404), MockResponse().setBody("data"))
        assertEquals(DownloadCallback.CODES.success(), code)
        assertEquals("data", file!!.readText())
    }

    @Test
    fun everyUrlFailingReportsFailure() {
        assertEquals(null to DownloadCallback.CODES.failed(), download(MockResponse().setResponseCode(500), dead))
    }

    @Test
    fun successEndsTheChain() {
        val (file, code) = download(MockResponse().setBody("data"), dead)
        assertEquals(DownloadCallback.CODES.success() to "data", code to file!!.readText())
    }
}
