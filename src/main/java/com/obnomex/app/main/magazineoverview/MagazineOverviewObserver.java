/*
 * Forwards each new list from the observed data to a coroutine. The coroutine runs in the view
 * model's scope, so onChanged itself returns at once.
 */
package com.obnomex.app.main.magazineoverview;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class MagazineOverviewObserver implements Observer {
    public final MagazineOverviewViewModel viewModel;

    // Handles the new list in a coroutine launched in the view model's scope.
    @Override
    public final void onChanged(final Object p0) {
        List list = (List) p0;
        // Runs on the IO dispatcher in viewModelScope, so the work is cancelled when the view
        // model is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this.viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ListUpdateCoroutine(list, this.viewModel, null));
    }

    public MagazineOverviewObserver(MagazineOverviewViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
