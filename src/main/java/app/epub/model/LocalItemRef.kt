package app.epub.model

import app.reader.ReaderSettings

/**
 * Only id takes part in equals, hashCode and toString. The inherited ReaderSettings state is
 * ignored there.
 */
data class LocalItemRef(
    val id: Long
) : ReaderSettings()
