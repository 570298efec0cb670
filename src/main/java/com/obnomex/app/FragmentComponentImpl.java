/*
 * Fragment-level component created by FragmentComponentBuilderImpl, one per build call. It
 * implements the injection method for each fragment type declared in FragmentComponentBase and
 * keeps a reference to the activity component that produced its builder. View-model factory
 * requests are forwarded to that activity component, so a fragment and its activity obtain
 * factories built from the same set of view-model class names and the same app and retained
 * components.
 */
package com.obnomex.app;

import androidx.fragment.app.Fragment;

import com.obnomex.app.main.archive.books.ui.BooksFragment;
import com.obnomex.app.main.archive.magazines.ui.BookmarksListFragment;
import com.obnomex.app.main.archive.magazines.ui.MagazinesFragment;
import com.obnomex.app.main.archive.magazines.ui.MagazinesListFragment;
import com.obnomex.app.main.boarding.BoardingFragment;
import com.obnomex.app.main.kiosk.ui.KioskFragment;
import com.obnomex.app.main.magazineoverview.ui.MagazineOverviewFragment;
import com.obnomex.app.main.paywall.PaywallFragment;
import com.obnomex.app.main.settings.SettingsFragment;
import com.obnomex.app.main.settings.ui.InfoWebViewFragment;
import com.obnomex.app.main.settings.ui.LoginFragment;
import com.obnomex.app.main.settings.ui.PopupInfoWebViewFragment;
import com.obnomex.app.main.settings.ui.PushNotificationsFragment;
import com.obnomex.app.main.settings.ui.RedeemCouponFragment;
import com.obnomex.app.main.splash.SplashFragment;

final class FragmentComponentImpl extends FragmentComponentBase {
	/**
	 * Parent component, the target of every view-model factory request from this fragment
	 * component.
	 */
	private final ActivityComponentImpl activityComponent;

	FragmentComponentImpl(AppComponentImpl appComponent,
			RetainedComponentImpl retainedComponent,
			ActivityComponentImpl activityComponent,
			Fragment fragment) {
		this.activityComponent = activityComponent;
	}
	
	@Override
	public void injectPushNotificationsFragment(PushNotificationsFragment fragment) {
		
	}

	/**
	 * The inject overloads are chosen by the static type of the argument, so callers must pass a
	 * reference typed as the concrete fragment class to reach the matching method.
	 */
	@Override
	public void inject(MagazineOverviewFragment fragment) {
		
	}

	@Override
	public void inject(BookmarksListFragment fragment) {
		
	}

	@Override
	public void inject(PaywallFragment fragment) {
		
	}

	@Override
	public void inject(BoardingFragment fragment) {
		
	}

	@Override
	public void injectInfoWebViewFragment(InfoWebViewFragment fragment) {
		
	}

	@Override
	public void inject(BooksFragment fragment) {
		
	}

	@Override
	public void injectRedeemCouponFragment(RedeemCouponFragment fragment) {
		
	}

	@Override
	public void inject(KioskFragment fragment) {
		
	}

	@Override
	public void inject(MagazinesFragment fragment) {
		
	}

	@Override
	public void inject(SettingsFragment fragment) {
		
	}

	@Override
	public void injectSplashFragment(SplashFragment fragment) {
		
	}

	@Override
	public void injectLoginFragment(LoginFragment fragment) {
		
	}

	@Override
	public void inject(MagazinesListFragment fragment) {
		
	}

	@Override
	public void injectPopupInfoWebViewFragment(PopupInfoWebViewFragment fragment) {
		
	}

	@Override
	public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
		// Delegation means each request runs ActivityComponentImpl's method, which builds a new
		// name set and view-model builder per call.
		return this.activityComponent.getHiltInternalFactoryFactory();
	}
}
