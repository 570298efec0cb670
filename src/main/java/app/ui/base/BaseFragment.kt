package app.ui.base

import android.view.View
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    protected lateinit var _rootView: View

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
