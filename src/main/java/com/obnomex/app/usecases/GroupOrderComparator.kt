/*
 * Orders GroupInfo items by the position of their id in the given list; ids not in the list get -1
 * and sort first.
 */
package com.obnomex.app.usecases

import app.config.GroupInfo

class GroupOrderComparator<T>(private val order: List<Int>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val idx1 = order.indexOf((o1 as GroupInfo).getId())
        val idx2 = order.indexOf((o2 as GroupInfo).getId())
        return idx1.compareTo(idx2)
    }
}
