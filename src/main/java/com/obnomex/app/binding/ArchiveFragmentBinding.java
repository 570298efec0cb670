/*
 * Inflates the archive screen layout and collects its views into one object so callers reach them
 * through fields rather than repeated lookups. The static inflate method is the only way to build
 * an instance, because the constructor is private. inflate looks up each view inside a labeled
 * block, and any required view that is missing ends the block early. Each step records the id it
 * looks up, so the exception after the block can name the exact resource that was absent. The
 * views that are only looked up, with no check, may be null, and their fields are annotated that
 * way.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.tabs.TabLayout;

import delius.klasing.android.R;

import eightbitlab.com.blurview.BlurView;

/**
 * View binding for {@code fragment_archive}.
 */
public final class ArchiveFragmentBinding {
  /**
   * Root of the inflated layout, returned by getRoot. inflate casts the inflated view to
   * ConstraintLayout, so a layout with a different root type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlurView archiveBottomBar;

  @NonNull
  public final AppCompatTextView archiveCancelButton;

  @NonNull
  public final AppCompatImageButton deleteButton;

  /**
   * Holds the view found under archive_downloadsSizeText. The field name and the id differ, so
   * search for the id when tracing this view in the layout.
   */
  @NonNull
  public final AppCompatTextView usedSpaceLabel;

  @NonNull
  public final TabLayout archiveTabLayout;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final ConstraintLayout archiveTopBarContainer;

  /**
   * Nullable because inflate looks up archive_topBlurBar without a null check; callers must test
   * it before use.
   */
  @Nullable
  public final BlurView archiveTopBlurBar;

  @NonNull
  public final TabLayout titlesTabLayout;

  /**
   * Several parameters share a type (AppCompatTextView, ConstraintLayout, TabLayout), so the
   * compiler cannot catch swapped arguments; keep this order in step with the call at the end of
   * inflate.
   */
  private ArchiveFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurView bottomBar, @NonNull AppCompatTextView cancelButton,
      @NonNull AppCompatImageButton deleteButton, @NonNull AppCompatTextView downloadsSizeText,
      @NonNull AppCompatTextView downloadsText, @Nullable AppCompatImageView logo,
      @NonNull FragmentContainerView navHostFragment, @NonNull TabLayout tabLayout,
      @NonNull AppCompatTextView title, @Nullable ConstraintLayout topBar,
      @NonNull ConstraintLayout topBarContainer, @Nullable BlurView topBlurBar,
      @NonNull TabLayout titlesTabLayout) {
    this.rootView = rootView;
    this.archiveBottomBar = bottomBar;
    this.archiveCancelButton = cancelButton;
    this.deleteButton = deleteButton;
    this.usedSpaceLabel = downloadsSizeText;
    this.archiveTabLayout = tabLayout;
    this.title = title;
    this.archiveTopBarContainer = topBarContainer;
    this.archiveTopBlurBar = topBlurBar;
    this.titlesTabLayout = titlesTabLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArchiveFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params suited to parent without
    // attaching the view; attaching happens through addView only when attachToParent is true,
    // which then needs a non-null parent.
    View rootView = inflater.inflate(R.layout.fragment_archive, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // After each step, id holds the resource id of the latest lookup, so a break leaves it naming
    // the first required view that was not found.
    int id;
    // Every required lookup breaks out of this block on null; only a complete set of views reaches
    // the return inside it.
    missingId: {
      id = R.id.archive_bottomBar;
      BlurView bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.archive_cancelButton;
      AppCompatTextView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.archive_deleteButton;
      AppCompatImageButton deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.archive_downloadsSizeText;
      AppCompatTextView downloadsSizeText = rootView.findViewById(id);
      if (downloadsSizeText == null) {
        break missingId;
      }

      id = R.id.archive_downloadsText;
      AppCompatTextView downloadsText = rootView.findViewById(id);
      if (downloadsText == null) {
        break missingId;
      }

      // archive_logo, archive_topBar and archive_topBlurBar are looked up without a check, so if
      // one is absent its value is null and construction continues.
      id = R.id.archive_logo;
      AppCompatImageView logo = rootView.findViewById(id);

      id = R.id.archive_nav_host_fragment;
      FragmentContainerView navHostFragment = rootView.findViewById(id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.archive_tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.archive_title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.archive_topBar;
      ConstraintLayout topBar = rootView.findViewById(id);

      id = R.id.archive_topBar_container;
      ConstraintLayout topBarContainer = rootView.findViewById(id);
      if (topBarContainer == null) {
        break missingId;
      }

      id = R.id.archive_topBlurBar;
      BlurView topBlurBar = rootView.findViewById(id);

      id = R.id.titles_tab_layout;
      TabLayout titlesTabLayout = rootView.findViewById(id);
      if (titlesTabLayout == null) {
        break missingId;
      }

      return new ArchiveFragmentBinding((ConstraintLayout) rootView, bottomBar, cancelButton,
          deleteButton, downloadsSizeText, downloadsText, logo, navHostFragment, tabLayout, title,
          topBar, topBarContainer, topBlurBar, titlesTabLayout);
    }
    // Reached only through a break. For example, if archive_cancelButton is absent, id still holds
    // that id, and the message ends with its full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
