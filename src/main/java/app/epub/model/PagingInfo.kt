package app.epub.model

import app.reader.PageMetrics

/**
 * id is the only field in equality and hashCode, and it is var. Changing it while the object sits
 * in a hash-based collection loses the entry.
 */
data class PagingInfo(
    var id: Long
) : PageMetrics()
