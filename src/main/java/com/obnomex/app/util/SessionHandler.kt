/*
 * Contract for a component that exposes a session, handles a product and reloads.
 */
package com.obnomex.app.util

import app.config.AboProduct
import com.obnomex.app.usecases.AboUseCases

interface SessionHandler {
    val session: AboUseCases.LoadPriceUseCase
    fun handleEvent(appProduct: AboProduct)
    fun reload()
}
