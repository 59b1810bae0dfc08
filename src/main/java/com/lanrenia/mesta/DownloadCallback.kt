package com.lanrenia.mesta

import java.io.File

/** Gets the downloaded file, or null, with one of the CODES. */
interface DownloadCallback {
    fun onDownloadFinished(file: File?, code: Int)

    object CODES {
        fun success() = 0

        fun failed() = 1

        fun cancelled() = 2

        fun timeout() = 3
    }
}
