/*
 * Checks that ChildIterator walks a FrameLayout's children in order while remove() drops the
 * current child. Every child must still be visited exactly once, only the chosen children leave
 * the group, and an empty group reports nothing next.
 */
package b.h.g

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChildIteratorTest {

    @Test
    fun removeWhileIteratingVisitsEveryChildAndRemovesTheChosenOnes() {
        val context = RuntimeEnvironment.getApplication()
        val group = FrameLayout(context)
        val children = List(4) { View(context).apply { tag = it } }
        children.forEach(group::addView)

        val seen = mutableListOf<Any>()
        val iterator = ChildIterator(group)
        while (iterator.hasNext()) {
            val child = iterator.next()
            seen += child.tag
            // Removing children 0 and 2 mid-walk shifts the later children down. The seen list 0,
            // 1, 2, 3 shows that no child is skipped after a removal.
            if ((child.tag as Int) % 2 == 0) iterator.remove()
        }

        assertEquals(listOf(0, 1, 2, 3), seen)
        assertEquals(listOf(children[1], children[3]), List(group.childCount) { group.getChildAt(it) })
        assertFalse(ChildIterator(FrameLayout(context)).hasNext())
    }
}
