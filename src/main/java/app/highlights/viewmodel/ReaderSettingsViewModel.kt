/*
 * Holds the reader's font, font size and line height as LiveData and saves each change to
 * SharedPreferences. Every setter writes both the LiveData and its preference key; the step
 * methods move size or height one position within the repository's lists, after the can* checks
 * stop at the first or last entry. loadFontSize and loadLineHeight restore saved values, falling
 * back to repository defaults, and must run before the step methods, which do nothing while the
 * LiveData is still empty.
 */
package app.highlights.viewmodel

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.epub.model.Font
import app.epub.repository.source.ReaderSettingsSource

/**
 * Exclusively contains fonts handling data.
 */
class ReaderSettingsViewModel(
    private val preferences: SharedPreferences, private val fontsRepository: ReaderSettingsSource
) : ViewModel() {

    init {
        val resultCallback = ResultDispatcher(this)
        // The dispatcher is posted to the main thread 100 ms later instead of being run here; the
        // property initializers below run only after this init block.
        Handler(Looper.getMainLooper()).postDelayed(resultCallback, 100L)
    }

    fun getFontsRepository(): ReaderSettingsSource = fontsRepository

    //liveData
    private val currentFont = MutableLiveData<Font>()
    /**
     * Filled once from the repository at construction; nothing here updates it afterwards.
     */
    private val fontList = MutableLiveData(fontsRepository.getFonts())
    private val fontSize = MutableLiveData<Int>()
    private val lineHeight = MutableLiveData<Int>()

    var fontChangeCallback: Runnable? = null
    var lineHeightCallback: Runnable? = null

    /**
     * -1 until loadFontSize or loadLineHeight records the value it applied.
     */
    var lastFontSize = -1
    var lastLineHeight = -1

    fun getSavedFontName(): String {
        // The non-null default makes !! hold when no font name has been saved.
        return preferences.getString("spCurrentFont", "som3Uniquev4luE")!!
    }

    fun getCurrentFont(): LiveData<Font> {
        return currentFont
    }

    fun getFontSize(): LiveData<Int> {
        return fontSize
    }

    fun getLineHeight(): LiveData<Int> {
        return lineHeight
    }

    fun getFontList(): LiveData<List<Font>> {
        return fontList
    }

    /**
     * Uses the same defaults as the fallbacks of loadFontSize and loadLineHeight, and saves them
     * as preferences too.
     */
    fun resetToDefaults() {
        setFontSize(fontsRepository.getThemeIndex())
        setLineHeight(fontsRepository.getMaxFontSize())
    }

    fun setFont(font: Font) {
        // Setting value requires the main thread; apply writes the preference asynchronously.
        currentFont.value = font

        //Save to SharedPreferences
        preferences.edit().putString("spCurrentFont", font.name).apply()
    }

    fun setFontSize(size: Int) {
        fontSize.value = size

        //Save to SharedPreferences
        preferences.edit().putInt("spCurrentFontSize", size).apply()
    }

    fun setLineHeight(height: Int) {
        lineHeight.value = height

        //Save to SharedPreferences
        preferences.edit().putInt("spCurrentLineHeight", height).apply()
    }

    /**
     * Null when no font size is loaded yet, Unit otherwise, even when nothing changed.
     */
    fun increaseFont(): Unit? {
        return adjustFontSize({ currentSize: Int ->
            canIncreaseFont(
                currentSize
            )
        }, 1)
    }

    fun decreaseFont(): Unit? {
        return adjustFontSize({ currentSize: Int ->
            canDecreaseFont(
                currentSize
            )
        }, -1)
    }

    fun increaseLineHeight(): Unit? {
        return adjustLineHeight({ currentHeight: Int ->
            canIncreaseLineHeight(
                currentHeight
            )
        }, 1)
    }

    fun decreaseLineHeight(): Unit? {
        return adjustLineHeight({ currentHeight: Int ->
            canDecreaseLineHeight(
                currentHeight
            )
        }, -1)
    }

    /**
     * Example: sizes [12, 14, 16] with 14 current and an offset of +1 ask getFontSizeAt for index
     * 2.
     */
    private fun adjustFontSize(
        canAdjust: (Int) -> Boolean, indexOffset: Int
    ): Unit? {
        val currentSize = fontSize.value ?: return null

        if (!canAdjust(currentSize)) return Unit

        // A size missing from getFontSizes gives an index of -1, so an increase asks for index 0.
        // A null from getFontSizeAt leaves the size unchanged.
        val currentIndex = fontsRepository.getFontSizes().indexOf(currentSize)
        val newValue = fontsRepository.getFontSizeAt(currentIndex + indexOffset)

        newValue?.let { setFontSize(it) }
        return Unit
    }

    private fun adjustLineHeight(
        canAdjust: (Int) -> Boolean, indexOffset: Int
    ): Unit? {
        val currentHeight = lineHeight.value ?: return null

        if (!canAdjust(currentHeight)) return Unit

        // A height missing from getSizeOptions gives an index of -1. A null from getThemeAt
        // leaves the height unchanged.
        val currentIndex = fontsRepository.getSizeOptions().indexOf(currentHeight)
        val newValue = fontsRepository.getThemeAt(currentIndex + indexOffset)

        newValue?.let { setLineHeight(it) }
        return Unit
    }

    /**
     * Only the ends of the list block a step; an empty list makes last() and first() throw.
     */
    fun canIncreaseFont(currentSize: Int): Boolean {
        return fontsRepository.getFontSizes().last() != currentSize
    }

    fun canDecreaseFont(currentSize: Int): Boolean {
        return fontsRepository.getFontSizes().first() != currentSize
    }

    fun canIncreaseLineHeight(currentHeight: Int): Boolean {
        return fontsRepository.getSizeOptions().last() != currentHeight
    }

    fun canDecreaseLineHeight(currentHeight: Int): Boolean {
        return fontsRepository.getSizeOptions().first() != currentHeight
    }

    fun loadFontSize(): Int {
        val minVal = fontsRepository.getFontIndex()
        var savedSize = preferences.getInt("spCurrentFontSize", -1)

        // Ensure savedSize is valid and divisible by minVal, else fallback to getThemeIndex
        if (savedSize == -1 || savedSize % minVal != 0) {
            savedSize = fontsRepository.getThemeIndex()
        }

        // setFontSize below writes the value back to preferences, so a fallback becomes the saved
        // size.
        lastFontSize = savedSize
        setFontSize(savedSize)
        return savedSize
    }

    fun loadLineHeight(): Int {
        val minVal = fontsRepository.getMinFontSize()
        var savedHeight = preferences.getInt("spCurrentLineHeight", -1)

        // Ensure savedHeight is valid and divisible by minVal, else fallback to getMaxFontSize
        if (savedHeight == -1 || savedHeight % minVal != 0) {
            savedHeight = fontsRepository.getMaxFontSize()
        }

        // Mirrors loadFontSize with the line-height key and defaults.
        lastLineHeight = savedHeight
        setLineHeight(savedHeight)
        return savedHeight
    }

    /** Applies the saved font size and line height (or their defaults) again. */
    fun refresh() {
        loadFontSize()
        loadLineHeight()
    }
}
