/*
 * Inflates the magazine overview layout and resolves its views by id, so callers get typed
 * references instead of calling findViewById themselves. The static inflate method is the only way
 * to build an instance. It inflates the layout, optionally attaches it to the parent, then looks
 * up each view in turn. The first required view that is missing ends the labeled block and leads
 * to an exception naming that id. Guideline lookups never break out, so those views may be absent.
 * The private constructor only copies references into final fields.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import delius.klasing.android.R;

import eightbitlab.com.blurview.BlurView;

public final class FragmentMagazineOverviewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Like the other public view fields, this comes from a lookup that inflate has already
   * null-checked, so it is non-null on every built instance.
   */
  @NonNull
  public final AppCompatTextView overviewBackButton;

  @NonNull
  public final BlurView overviewBlurView;

  @NonNull
  public final RecyclerView overviewFurtherIssuesList;

  @NonNull
  public final RecyclerView overviewLatestIssueList;

  @NonNull
  public final RecyclerView overviewRemainingIssuesList;

  @NonNull
  public final AppCompatImageView overviewSearchButton;

  private FragmentMagazineOverviewBinding(@NonNull CoordinatorLayout rootView,
      @Nullable Guideline guideline, @NonNull AppBarLayout overviewAppBarLayout,
      @NonNull AppCompatTextView overviewBackButton, @NonNull BlurView overviewBlurView,
      @NonNull RecyclerView overviewFurtherIssuesList,
      @NonNull AppCompatTextView overviewFurtherIssuesTitle,
      @Nullable Guideline overviewLatestIssueEndGuideline,
      @NonNull RecyclerView overviewLatestIssueList,
      @Nullable Guideline overviewLatestIssueStartGuideline,
      @NonNull NestedScrollView overviewNestedScroll,
      @NonNull RecyclerView overviewRemainingIssuesList,
      @NonNull AppCompatImageView overviewSearchButton) {
    this.rootView = rootView;
    this.overviewBackButton = overviewBackButton;
    this.overviewBlurView = overviewBlurView;
    this.overviewFurtherIssuesList = overviewFurtherIssuesList;
    this.overviewLatestIssueList = overviewLatestIssueList;
    this.overviewRemainingIssuesList = overviewRemainingIssuesList;
    this.overviewSearchButton = overviewSearchButton;
  }

  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentMagazineOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // without adding the view, so the explicit addView below is the only attach step.
    View rootView = inflater.inflate(R.layout.fragment_magazine_overview, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before any lookup
      // runs.
      parent.addView(rootView);
    }
    // Holds the id of the lookup in progress; after a break it still names the missing view, which
    // the message below reports.
    int id;
    // Each break skips the return and lands on the throw after the block; reaching the return
    // means every required view was found.
    missingId: {
      // Guidelines are optional in some layout variants
      Guideline guideline = rootView.findViewById(R.id.guideline);

      id = R.id.overview_appBarLayout;
      AppBarLayout overviewAppBarLayout = rootView.findViewById(id);
      if (overviewAppBarLayout == null) {
        break missingId;
      }

      id = R.id.overview_backButton;
      AppCompatTextView overviewBackButton = rootView.findViewById(id);
      if (overviewBackButton == null) {
        break missingId;
      }

      id = R.id.overview_blurView;
      BlurView overviewBlurView = rootView.findViewById(id);
      if (overviewBlurView == null) {
        break missingId;
      }

      id = R.id.overview_furtherIssues_list;
      RecyclerView overviewFurtherIssuesList = rootView.findViewById(id);
      if (overviewFurtherIssuesList == null) {
        break missingId;
      }

      id = R.id.overview_furtherIssues_title;
      AppCompatTextView overviewFurtherIssuesTitle = rootView.findViewById(id);
      if (overviewFurtherIssuesTitle == null) {
        break missingId;
      }

      // Fetched with a literal id rather than through id, so a missing end guideline neither
      // breaks out nor changes the id that would be reported.
      Guideline overviewLatestIssueEndGuideline =
          rootView.findViewById(R.id.overview_latestIssue_endGuideline);

      id = R.id.overview_latestIssue_list;
      RecyclerView overviewLatestIssueList = rootView.findViewById(id);
      if (overviewLatestIssueList == null) {
        break missingId;
      }

      Guideline overviewLatestIssueStartGuideline =
          rootView.findViewById(R.id.overview_latestIssue_startGuideline);

      id = R.id.overview_nestedScroll;
      NestedScrollView overviewNestedScroll = rootView.findViewById(id);
      if (overviewNestedScroll == null) {
        break missingId;
      }

      id = R.id.overview_remainingIssues_list;
      RecyclerView overviewRemainingIssuesList = rootView.findViewById(id);
      if (overviewRemainingIssuesList == null) {
        break missingId;
      }

      id = R.id.overview_search_button;
      AppCompatImageView overviewSearchButton = rootView.findViewById(id);
      if (overviewSearchButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout, even
      // after all lookups succeed.
      return new FragmentMagazineOverviewBinding((CoordinatorLayout) rootView, guideline,
          overviewAppBarLayout, overviewBackButton, overviewBlurView, overviewFurtherIssuesList,
          overviewFurtherIssuesTitle, overviewLatestIssueEndGuideline, overviewLatestIssueList,
          overviewLatestIssueStartGuideline, overviewNestedScroll, overviewRemainingIssuesList,
          overviewSearchButton);
    }
    // getResourceName returns the package-qualified type/entry form, so a missing back button
    // yields a message ending in ":id/overview_backButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
