/*
 * Activity-level component that fills fields of specific activity types from providers held by the
 * app component, creates fragment component builders that point back to this instance, and builds
 * the view-model factory used by Hilt. The app and retained components it receives are passed
 * unchanged to every child builder it creates, so fragments and view models of this activity
 * resolve against the same parents.
 */
package com.obnomex.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.obnomex.app.epubreader.DKEpubReaderActivity;
import com.obnomex.app.main.LauncherActivity;
import com.obnomex.app.pdfreader.DKPdfArticleViewActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;

final class ActivityComponentImpl extends AppComponentBase {
	private final AppComponentImpl appComponent;
	private final RetainedComponentImpl retainedComponent;
	/**
	 * Holds this instance so child builders receive the activity component that created them.
	 */
	private final ActivityComponentImpl activityComponent = this;

	ActivityComponentImpl(AppComponentImpl appComponent,
			RetainedComponentImpl retainedComponent,
			Activity activity) {
		this.appComponent = appComponent;
		this.retainedComponent = retainedComponent;
	}

	@Override
	public void injectMainActivity(MainActivity activity) {
		
	}

	@Override
	public void inject(DKEpubReaderActivity activity) {
		// Both repository fields are filled from app-level providers, so each injected epub reader
		// activity receives whatever those providers return at call time.
		activity.bookmarksRepository = (app.epub.repository.source.EpubBookSource)appComponent.deviceInfoProvider.get();
		activity.highlightsRepository = (app.epub.repository.source.AnnotationSource)appComponent.deviceInfoServiceProvider.get();
		
	}

	@Override
	public void inject(LauncherActivity activity) {
		
	}

	@Override
	public void inject(DKPdfArticleViewActivity activity) {
		// The PDF article activity gets its SharedPreferences from the app component's provider.
		activity.sharedPreferences = (SharedPreferences)appComponent.sharedPreferencesProvider.get();
	}

	@Override
	public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
		return new FragmentComponentBuilderImpl(this.appComponent, this.retainedComponent, this.activityComponent, null);
	}

	@Override
	public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
		// The Application is taken from the context module that AppComponentBuilder required at
		// build time.
		Application application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.contextModule);
		// Sized for ten entries, matching the ten view-model class names added below.
		dagger.internal.SetBuilder<String> viewModels = dagger.internal.SetBuilder.newSetBuilder(10);
		viewModels.add("com.obnomex.app.main.boarding.BoardingViewModel");
		viewModels.add("com.obnomex.app.main.archive.books.BooksViewModel");
		viewModels.add("com.obnomex.app.main.kiosk.KioskViewModel");
		viewModels.add("com.obnomex.app.main.settings.LoginViewModel");
		viewModels.add("com.obnomex.app.main.magazineoverview.MagazineOverviewViewModel");
		viewModels.add("com.obnomex.app.main.archive.magazines.MagazinesViewModel");
		viewModels.add("com.obnomex.app.main.MainViewModel");
		viewModels.add("com.obnomex.app.main.paywall.PaywallViewModel");
		viewModels.add("com.obnomex.app.main.settings.SettingsViewModel");
		viewModels.add("com.obnomex.app.main.splash.SplashViewModel");
		// Each call builds a new name set and a new view-model component builder bound to the same
		// app and retained components, and hands both with the Application to the factory.
		return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, viewModels.build(), new ViewModelComponentBuilderImpl(this.appComponent, this.retainedComponent, null));
	}
}
