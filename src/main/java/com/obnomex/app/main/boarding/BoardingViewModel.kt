/*
 * Turns the boarding screen's login and close actions into BoardingClick values passed to the
 * injected BoardingActions click handler.
 */
package com.obnomex.app.main.boarding

import javax.inject.Inject as ViewModelInject
import com.obnomex.app.base.GlideViewModel
import com.obnomex.app.usecases.BoardingActions
import com.obnomex.app.usecases.BoardingActions.BoardingClickHandler.BoardingClick

class BoardingViewModel @ViewModelInject constructor(private val boardingUseCases: BoardingActions) : GlideViewModel() {


    fun openLogin() {
        boardingUseCases.onClick.onClick(BoardingClick.LOG_IN)
    }

    fun close() {
        boardingUseCases.onClick.onClick(BoardingClick.CLOSE)
    }
}
