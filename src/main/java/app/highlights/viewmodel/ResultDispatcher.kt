package app.highlights.viewmodel

import app.epub.model.Font

class ResultDispatcher(
    private val owner: ReaderSettingsViewModel,
) : Runnable {

    override fun run() {
        val savedFontName = owner.savedFontName
        // Fall back to the default font when the saved one is not available.
        val font: Font =
            owner.fontsRepository.getFont(savedFontName) ?: owner.fontsRepository.getDefaultFont()

        // Order matters: the font is set first, so the following refresh runs after it.
        owner.applyFont(font)
        owner.refresh()
    }
}
