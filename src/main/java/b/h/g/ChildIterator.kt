/*
 * Walks a view group's children by position, checking the live child count each step; remove()
 * deletes the last returned child and steps back.
 */
package b.h.g

import android.view.View
import android.view.ViewGroup

class ChildIterator internal constructor(private val group: ViewGroup) : MutableIterator<View> {

    private var index: Int = 0

    override fun hasNext(): Boolean {
        return index < group.childCount
    }

    override fun next(): View {
        return group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        group.removeViewAt(--index)
    }

}
