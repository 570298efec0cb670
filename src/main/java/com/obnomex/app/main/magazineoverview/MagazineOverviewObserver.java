package com.obnomex.app.main.magazineoverview;

import androidx.lifecycle.LifecycleKt;
import androidx.lifecycle.Observer;

import java.util.List;

import kotlinx.coroutines.e_2;
import kotlinx.coroutines.i0;

public final class MagazineOverviewObserver implements Observer {
    public final MagazineOverviewViewModel viewModel;

    // Handles the new list in a coroutine launched in the view model's scope.
    @Override
    public final void onChanged(final Object p0) {
        // Each change launches its own coroutine, which receives this list and the view model. The
        // observer keeps no state between changes.
        List list = (List) p0;
        e_2.i(LifecycleKt.e(this.viewModel), i0.b(), null, new ListUpdateCoroutine(list, this.viewModel, null), 2, null);
    }

    public MagazineOverviewObserver(MagazineOverviewViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
