/*
 * Abstract type that gathers the injection interfaces for the main, epub reader, launcher and PDF
 * article activities with Hilt's activity component, view-model factory and fragment builder entry
 * points; ActivityComponentImpl extends it.
 */
package com.obnomex.app;

import com.obnomex.app.epubreader.EpubReaderActivityInjector;
import com.obnomex.app.main.LauncherActivityInjector;
import com.obnomex.app.pdfreader.DKPdfArticleViewActivityInjector;

public abstract class AppComponentBase implements MainActivityInjector,
		EpubReaderActivityInjector,
		LauncherActivityInjector,
		DKPdfArticleViewActivityInjector,
		dagger.hilt.android.components.ActivityComponent,
		dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
		dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
		dagger.hilt.internal.GeneratedComponent {
}
