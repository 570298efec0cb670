/*
 * Orders issues by sortKey with the highest first, because the arguments to compareValues are
 * swapped.
 */
package com.obnomex.app.util

import app.config.Issue

import java.util.Comparator

class DescendingKeyComparator : Comparator<Issue> {
    override fun compare(a: Issue, b: Issue): Int {
        return compareValues(b.sortKey, a.sortKey)
    }

}
