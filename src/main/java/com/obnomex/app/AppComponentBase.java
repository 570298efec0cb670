package com.obnomex.app;

import com.obnomex.app.epubreader.EpubReaderActivityInjector;
import com.obnomex.app.main.LauncherActivityInjector;
import com.obnomex.app.pdfreader.DKPdfArticleViewActivityInjector;

/**
 * Base of ActivityComponentImpl, which must implement an inject method for every activity injector
 * listed here.
 */
public abstract class AppComponentBase implements MainActivityInjector,
		EpubReaderActivityInjector,
		LauncherActivityInjector,
		DKPdfArticleViewActivityInjector,
		d.a.b.c.a,
		d.a.b.e.c.a.a_2,
		dagger.hilt.android.internal.managers.g_2.a,
		d.a.c.a {
}
