/*
 * Inflates the settings screen and collects its text entries, link list, containers and logged-in
 * user rows into one object of typed fields. inflate is the sole entry point: it inflates with the
 * parent's layout params, optionally attaches, then walks a long fixed sequence of findViewById
 * calls inside a labeled block. Any null result breaks out to a throw that names the resource ID
 * tried last. The constructor is private and positional, so the order of arguments in the final
 * call must match its parameter list. getRoot returns the scroll view that wraps everything.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import delius.klasing.android.R;

/**
 * Views of fragment_settings. Every one of the 22 lookups is required, including
 * settings_welritec_debug and settings_manage_app_id. A layout lacking any of them makes inflate
 * throw.
 */
@SuppressWarnings("ALL")
public final class FragmentSettingsBinding {
  /**
   * Private and final; getRoot is its only accessor and returns the same NestedScrollView instance
   * that inflate cast and passed in.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatTextView appVersion;

  @NonNull
  public final AppCompatTextView dataProtection;

  @NonNull
  public final AppCompatTextView feedback;

  @NonNull
  public final AppCompatTextView feedbackAbo;

  @NonNull
  public final AppCompatTextView googlePlaySubscriptions;

  @NonNull
  public final AppCompatTextView imprint;

  @NonNull
  public final LinearLayoutCompat linksContainer;

  /**
   * The binding only finds this RecyclerView; it sets no adapter or layout manager, so callers
   * must configure it before it shows anything.
   */
  @NonNull
  public final RecyclerView linksList;

  @NonNull
  public final LinearLayoutCompat loggedUserContainer;

  @NonNull
  public final AppCompatTextView loggedUserEmail;

  /**
   * Named settingsLogin although the constructor parameter is login; the value comes from the
   * R.id.settings_login lookup.
   */
  @NonNull
  public final AppCompatTextView settingsLogin;

  @NonNull
  public final AppCompatTextView logout;

  @NonNull
  public final AppCompatTextView manageAppId;

  @NonNull
  public final AppCompatTextView welritecDebug;

  @NonNull
  public final AppCompatTextView pushActivation;

  @NonNull
  public final AppCompatTextView redeemCode;

  @NonNull
  public final AppCompatTextView restorePurchases;

  /**
   * Named settingsSdCard although the constructor parameter is sdCard; it holds the view found
   * under R.id.settings_sdCard.
   */
  @NonNull
  public final AppCompatTextView settingsSdCard;

  @NonNull
  public final AppCompatTextView search;

  /**
   * Arguments are positional and most share the type AppCompatTextView. The call at the end of
   * inflate must follow this exact order, because swapping two would still compile and bind the
   * wrong views to fields.
   */
  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatTextView appVersion, @NonNull AppCompatTextView consent,
      @NonNull LinearLayoutCompat settingsContainer, @NonNull AppCompatTextView dataProtection,
      @NonNull AppCompatTextView feedback, @NonNull AppCompatTextView feedbackAbo,
      @NonNull AppCompatTextView googlePlaySubscriptions, @NonNull AppCompatTextView imprint,
      @NonNull LinearLayoutCompat linksContainer, @NonNull RecyclerView linksList,
      @NonNull LinearLayoutCompat loggedUserContainer,
      @NonNull AppCompatTextView loggedUserEmail, @NonNull AppCompatTextView login,
      @NonNull AppCompatTextView logout, @NonNull AppCompatTextView manageAppId,
      @NonNull AppCompatTextView welritecDebug, @NonNull AppCompatTextView pushActivation,
      @NonNull AppCompatTextView redeemCode, @NonNull AppCompatTextView restorePurchases,
      @NonNull AppCompatTextView sdCard, @NonNull AppCompatTextView search,
      @NonNull AppCompatTextView tracking) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.dataProtection = dataProtection;
    this.feedback = feedback;
    this.feedbackAbo = feedbackAbo;
    this.googlePlaySubscriptions = googlePlaySubscriptions;
    this.imprint = imprint;
    this.linksContainer = linksContainer;
    this.linksList = linksList;
    this.loggedUserContainer = loggedUserContainer;
    this.loggedUserEmail = loggedUserEmail;
    this.settingsLogin = login;
    this.logout = logout;
    this.manageAppId = manageAppId;
    this.welritecDebug = welritecDebug;
    this.pushActivation = pushActivation;
    this.redeemCode = redeemCode;
    this.restorePurchases = restorePurchases;
    this.settingsSdCard = sdCard;
    this.search = search;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params without
    // adding it; addView below attaches it when requested.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // Each lookup first stores its ID in id, then breaks out of this block on null. Control
    // reaches the throw after the block only through such a break, and reaches the return only
    // when no break happened.
    missingId: {
      id = R.id.settings_appVersion;
      AppCompatTextView appVersion = (AppCompatTextView) root.findViewById(id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.settings_consent;
      AppCompatTextView consent = (AppCompatTextView) root.findViewById(id);
      if (consent == null) {
        break missingId;
      }

      // Looked up as LinearLayoutCompat; if the layout declares another class under this ID, the
      // cast throws ClassCastException rather than the missing-ID message.
      id = R.id.settings_container;
      LinearLayoutCompat settingsContainer = (LinearLayoutCompat) root.findViewById(id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.settings_dataProtection;
      AppCompatTextView dataProtection = (AppCompatTextView) root.findViewById(id);
      if (dataProtection == null) {
        break missingId;
      }

      id = R.id.settings_feedback;
      AppCompatTextView feedback = (AppCompatTextView) root.findViewById(id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.settings_feedback_abo;
      AppCompatTextView feedbackAbo = (AppCompatTextView) root.findViewById(id);
      if (feedbackAbo == null) {
        break missingId;
      }

      id = R.id.settings_googlePlaySubscriptions;
      AppCompatTextView googlePlaySubscriptions = (AppCompatTextView) root.findViewById(id);
      if (googlePlaySubscriptions == null) {
        break missingId;
      }

      id = R.id.settings_imprint;
      AppCompatTextView imprint = (AppCompatTextView) root.findViewById(id);
      if (imprint == null) {
        break missingId;
      }

      id = R.id.settings_linksContainer;
      LinearLayoutCompat linksContainer = (LinearLayoutCompat) root.findViewById(id);
      if (linksContainer == null) {
        break missingId;
      }

      // The links container and list are separate lookups, so the layout must contain both even
      // when the list inside the container is empty.
      id = R.id.settings_linksList;
      RecyclerView linksList = (RecyclerView) root.findViewById(id);
      if (linksList == null) {
        break missingId;
      }

      id = R.id.settings_loggedUser_container;
      LinearLayoutCompat loggedUserContainer = (LinearLayoutCompat) root.findViewById(id);
      if (loggedUserContainer == null) {
        break missingId;
      }

      id = R.id.settings_loggedUser_email;
      AppCompatTextView loggedUserEmail = (AppCompatTextView) root.findViewById(id);
      if (loggedUserEmail == null) {
        break missingId;
      }

      id = R.id.settings_login;
      AppCompatTextView login = (AppCompatTextView) root.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = R.id.settings_logout;
      AppCompatTextView logout = (AppCompatTextView) root.findViewById(id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.settings_manage_app_id;
      AppCompatTextView manageAppId = (AppCompatTextView) root.findViewById(id);
      if (manageAppId == null) {
        break missingId;
      }

      id = R.id.settings_welritec_debug;
      AppCompatTextView welritecDebug = (AppCompatTextView) root.findViewById(id);
      if (welritecDebug == null) {
        break missingId;
      }

      id = R.id.settings_pushActivation;
      AppCompatTextView pushActivation = (AppCompatTextView) root.findViewById(id);
      if (pushActivation == null) {
        break missingId;
      }

      id = R.id.settings_redeemCode;
      AppCompatTextView redeemCode = (AppCompatTextView) root.findViewById(id);
      if (redeemCode == null) {
        break missingId;
      }

      id = R.id.settings_restorePurchases;
      AppCompatTextView restorePurchases = (AppCompatTextView) root.findViewById(id);
      if (restorePurchases == null) {
        break missingId;
      }

      id = R.id.settings_sdCard;
      AppCompatTextView sdCard = (AppCompatTextView) root.findViewById(id);
      if (sdCard == null) {
        break missingId;
      }

      id = R.id.settings_search;
      AppCompatTextView search = (AppCompatTextView) root.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.settings_tracking;
      AppCompatTextView tracking = (AppCompatTextView) root.findViewById(id);
      if (tracking == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. The root is cast to NestedScrollView, so
      // the layout's top element must be that class.
      return new FragmentSettingsBinding((NestedScrollView) root, appVersion, consent,
          settingsContainer, dataProtection, feedback, feedbackAbo, googlePlaySubscriptions, imprint,
          linksContainer, linksList, loggedUserContainer, loggedUserEmail, login, logout,
          manageAppId, welritecDebug, pushActivation, redeemCode, restorePurchases, sdCard, search,
          tracking);
    }
    // id keeps the value from the failed step. For example, if settings_tracking alone were
    // absent, the earlier lookups pass, id is R.id.settings_tracking, and the message ends with
    // id/settings_tracking.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
