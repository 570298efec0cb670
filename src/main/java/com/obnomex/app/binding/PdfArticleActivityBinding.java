/*
 * Inflates the PDF article reader layout and resolves its pager, top and bottom bars, buttons,
 * three stub views and a nested binding for the text size popup. Unlike the fragment bindings,
 * inflate takes no parent: the layout is inflated without a root and never attached. The caller
 * must add getRoot() to a hierarchy itself. All twelve lookups are required, and the first missing
 * id is reported in a NullPointerException.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomappbar.BottomAppBar;

import delius.klasing.android.R;

public final class PdfArticleActivityBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final ImageView darkModeButton;

  @NonNull
  public final TextView header;

  @NonNull
  public final ViewPager pdfArticleViewPager;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView textSizeButton;

  /**
   * Nested binding over the popup view, built inside inflate right after the popup's null check,
   * so it is present on every instance.
   */
  @NonNull
  public final PdfReaderTextSizeBinding textSizePopup;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * The stub fields are plain Views: the checks require only that some view carries each stub id,
   * whatever its type.
   */
  @NonNull
  public final View stub1;

  @NonNull
  public final View stub2;

  @NonNull
  public final View stub3;

  /**
   * The parameter order differs from the field order, and the single call in inflate passes
   * arguments by position, so any reordering here must be matched there.
   */
  private PdfArticleActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ViewPager pdfArticleViewPager, @NonNull BottomAppBar bottomAppBar,
      @NonNull ConstraintLayout bottomBarLayout, @NonNull TextView header,
      @NonNull ImageView darkModeButton, @NonNull ImageView shareButton,
      @NonNull ImageView textSizeButton, @NonNull PdfReaderTextSizeBinding textSizePopup,
      @NonNull ConstraintLayout topBar, @NonNull View stub1, @NonNull View stub2,
      @NonNull View stub3) {
    this.rootView = rootView;
    this.pdfArticleViewPager = pdfArticleViewPager;
    this.bottomAppBar = bottomAppBar;
    this.header = header;
    this.darkModeButton = darkModeButton;
    this.shareButton = shareButton;
    this.textSizeButton = textSizeButton;
    this.textSizePopup = textSizePopup;
    this.topBar = topBar;
    this.stub1 = stub1;
    this.stub2 = stub2;
    this.stub3 = stub3;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfArticleActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null root, the inflater has no parent to build layout params from, so the root
    // element's layout attributes are dropped; the caller supplies params when it adds the view.
    View rootView = inflater.inflate(R.layout.pdf_article_activity_dk, null, false);
    int id;
    missingId: {
      id = R.id.pdfArticleViewPager;
      ViewPager pdfArticleViewPager = rootView.findViewById(id);
      if (pdfArticleViewPager == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_bottom_bar;
      BottomAppBar bottomAppBar = rootView.findViewById(id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_bottom_bar_layout;
      ConstraintLayout bottomBarLayout = rootView.findViewById(id);
      if (bottomBarLayout == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_text_darkmode_btn;
      ImageView darkModeButton = rootView.findViewById(id);
      if (darkModeButton == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_text_share_btn;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_text_size_btn;
      ImageView textSizeButton = rootView.findViewById(id);
      if (textSizeButton == null) {
        break missingId;
      }

      id = R.id.pdf_reader_article_view_text_size_popup;
      // Fetched as a plain View so the null check can report this id before
      // PdfReaderTextSizeBinding.bind receives the view.
      View textSizePopup = rootView.findViewById(id);
      if (textSizePopup == null) {
        break missingId;
      }
      PdfReaderTextSizeBinding binding_textSizePopup = PdfReaderTextSizeBinding.bind(textSizePopup);

      id = R.id.pdf_reader_article_view_top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.pdf_reader_stub_1;
      View stub1 = rootView.findViewById(id);
      if (stub1 == null) {
        break missingId;
      }

      id = R.id.pdf_reader_stub_2;
      View stub2 = rootView.findViewById(id);
      if (stub2 == null) {
        break missingId;
      }

      id = R.id.pdf_reader_stub_3;
      View stub3 = rootView.findViewById(id);
      if (stub3 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout; it runs only
      // after all twelve lookups succeed.
      return new PdfArticleActivityBinding((CoordinatorLayout) rootView, pdfArticleViewPager,
          bottomAppBar, bottomBarLayout, header, darkModeButton, shareButton, textSizeButton,
          binding_textSizePopup, topBar, stub1, stub2, stub3);
    }
    // Reports the last id tried, package-qualified, so a missing third stub names
    // pdf_reader_stub_3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
