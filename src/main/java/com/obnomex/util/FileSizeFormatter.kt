package com.obnomex.util

import java.io.File
import java.util.Locale

/** Small file helpers of the app. */
object FileSizeFormatter {
    /** The whole of [file] as UTF-8 text. */
    @JvmStatic
    fun readText(file: File): String = file.readText()

    /**
     * [text] as plain text: without markup tags, and without the white space at the end of each
     * line (so that lines holding only blanks are empty).
     */
    @JvmStatic
    fun stripText(text: String): String =
        text.replace(Regex("<[^>]*>"), "").lines().joinToString("\n") { it.trimEnd() }

    /** [bytes] as the user reads a file size: "512 B", "3.4 KB", "12.0 MB", "1.2 GB". */
    @JvmStatic
    fun format(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
