package com.obnomex.util

import java.io.File

/** Small file helpers of the app. */
object FileSizeFormatter {
    /** The whole of [file] as UTF-8 text. */
    @JvmStatic
    fun readText(file: File): String = file.readText()
}
