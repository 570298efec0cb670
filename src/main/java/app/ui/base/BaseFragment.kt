package app.ui.base

import android.view.View
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    protected lateinit var _rootView: View

    /** The fragment's view as its subclasses name it (set in onCreateView). */
    protected var rootView: View
        get() = _rootView
        set(value) {
            _rootView = value
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
