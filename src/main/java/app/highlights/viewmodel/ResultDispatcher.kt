package app.highlights.viewmodel

import app.epub.model.Font

class ResultDispatcher(
    private val owner: ReaderSettingsViewModel,
) : Runnable {

    override fun run() {
        val savedFontName = owner.getSavedFontName()
        // Fall back to the default font when the saved one is not available.
        val font: Font =
            owner.getFontsRepository().getFontByName(savedFontName) ?: owner.getFontsRepository().getDefaultFont()

        // Order matters: the font is set first, so the following refresh runs after it.
        owner.setFont(font)
        owner.refresh()
    }
}
