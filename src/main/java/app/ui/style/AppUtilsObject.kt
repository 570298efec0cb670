package app.ui.style

import app.coroutines.AppCoroutines
import kotlinx.coroutines.CoroutineScope

/** App-wide helpers under the name the policies call them by (`AppUtils.getAppScope()`). */
object AppUtils {
    private val scope by lazy { AppCoroutines.createScope() }

    /** The scope of work that lives as long as the app. */
    @JvmStatic
    fun getAppScope(): CoroutineScope = scope
}
