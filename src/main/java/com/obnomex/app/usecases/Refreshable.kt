/*
 * Contract for objects that reload their data when refresh is called.
 */
package com.obnomex.app.usecases

interface Refreshable {
    fun refresh()
}
