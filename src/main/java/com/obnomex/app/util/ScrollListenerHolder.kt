/*
 * Contract for handing a Link to an object through setListener.
 */
package com.obnomex.app.util

import com.obnomex.app.links.Link

interface ScrollListenerHolder {
    fun setListener(listener: Link)
}
