/*
 * Contract for picking the download file and downloading from candidate URLs.
 */
package com.lanrenia.mesta

import java.io.File

interface DownloadController {
    fun getDownloadFile(): File

    fun startDownload(urls: Array<String>, downloadFile: File, downloadCallback: DownloadCallback)
}
