/*
 * Sorts Issue items by size, largest first, because the operands to compareValues are swapped.
 */
package com.obnomex.app.usecases

import app.config.Issue

class ReverseSizeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Issue).getSize(), (o1 as Issue).getSize())
    }
}
