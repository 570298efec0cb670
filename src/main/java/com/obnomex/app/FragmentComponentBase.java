/*
 * Abstract type that joins the injection interfaces of fifteen fragment types with Hilt's fragment
 * component and fragment view-model factory entry points, so one component object can inject each
 * listed fragment. FragmentComponentImpl extends it and implements the injection methods, some as
 * overloads of inject and some under fragment-specific names.
 */
package com.obnomex.app;

import com.obnomex.app.main.archive.books.ui.BooksFragmentInjector;
import com.obnomex.app.main.archive.magazines.ui.BookmarksListFragmentInjector;
import com.obnomex.app.main.archive.magazines.ui.MagazinesFragmentInjector;
import com.obnomex.app.main.archive.magazines.ui.MagazinesListFragmentInjector;
import com.obnomex.app.main.boarding.BoardingFragmentInjector;
import com.obnomex.app.main.kiosk.ui.KioskFragmentInjector;
import com.obnomex.app.main.magazineoverview.ui.MagazineOverviewFragmentInjector;
import com.obnomex.app.main.paywall.PaywallFragmentInjector;
import com.obnomex.app.main.settings.SettingsFragmentInjector;
import com.obnomex.app.main.settings.ui.InfoWebViewFragmentInjector;
import com.obnomex.app.main.settings.ui.LoginFragmentInjector;
import com.obnomex.app.main.settings.ui.PopupInfoWebViewFragmentInjector;
import com.obnomex.app.main.settings.ui.PushNotificationsFragmentInjector;
import com.obnomex.app.main.settings.ui.RedeemCouponFragmentInjector;
import com.obnomex.app.main.splash.SplashFragmentInjector;

public abstract class FragmentComponentBase implements BooksFragmentInjector,
		BookmarksListFragmentInjector,
		MagazinesFragmentInjector,
		MagazinesListFragmentInjector,
		BoardingFragmentInjector,
		KioskFragmentInjector,
		MagazineOverviewFragmentInjector,
		PaywallFragmentInjector,
		SettingsFragmentInjector,
		InfoWebViewFragmentInjector,
		LoginFragmentInjector,
		PopupInfoWebViewFragmentInjector,
		PushNotificationsFragmentInjector,
		RedeemCouponFragmentInjector,
		SplashFragmentInjector,
		dagger.hilt.android.components.FragmentComponent,
		dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
		dagger.hilt.internal.GeneratedComponent {
}
