package com.obnomex.p4p.core

/** A dialog button's action written as onClick (the popups' form of DialogAction). */
abstract class PopupButtonListener : DialogAction() {
    abstract fun onClick()

    override fun execute() = onClick()
}
