package app.epub.model

import app.reader.ReaderSettings

/**
 * Only id takes part in equals, hashCode and toString. The inherited ReaderSettings state is
 * ignored there.
 */
data class LocalItemRef(
    val id: Long
) : ReaderSettings() {
    // The columns of the itemRefs table that ReaderSettings does not have: the book and the
    // table's names for the spine item's idref, url, mediaOverlayUrl and loadState.
    @JvmField var bookCode: Int = 0
    @JvmField var code: Int = 0
    @JvmField var idRef: String? = null
    @JvmField var fullPath: String? = null
    @JvmField var mediaOverlayPath: String? = null
    @JvmField var scanState: Int = 0
    @JvmField var pagingInformation: String? = null
}
