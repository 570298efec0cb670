/*
 * Builds the PDF reader screen's view binding from its layout, whose root is a CoordinatorLayout.
 * inflate looks up each required view in a fixed order and throws a NullPointerException naming
 * the first absent id, so only one missing view is reported per failure. The articles overlay, cut
 * mode overlay, pages bar, search overlay and top bar are found as plain Views and turned into
 * typed bindings by their own bind methods. The two double-page popups are optional: if the layout
 * has no view with those ids, the matching fields are null rather than causing an exception.
 */
package com.obnomex.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obnomex.util.gui.FixedViewPager;

import delius.klasing.android.R;

/**
 * View binding for activity_pdf_reader_dk.xml.
 */
public final class ActivityPdfReaderDkBinding {
    /**
     * The CoordinatorLayout root; the cast in inflate requires the layout's top element to have
     * this type.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ImageView pdfReaderArticlesButton;

    /**
     * Typed binding built by PdfReaderArticlesBinding.bind from the view with id
     * pdfReaderArticlesOverlay, which must exist for inflate to succeed.
     */
    @NonNull
    public final PdfReaderArticlesBinding pdfReaderArticlesOverlay;

    /**
     * Kept as a plain View because only its presence is checked; any listeners are set by the
     * caller.
     */
    @NonNull
    public final View pdfReaderCloseOverlay;

    @Nullable
    public final PdfBookmarkDoublePageBinding pdfReaderDoublePageBookmarkPopup;

    /**
     * Null when the layout has no pdf_reader_double_page_share_popup view. It follows the same
     * rule as the bookmark popup, so it needs a null check before use.
     */
    @Nullable
    public final PdfShareDoublePageBinding pdfReaderDoublePageSharePopup;

    @NonNull
    public final PdfPagesBarBinding pdfReaderPagesBar;

    /**
     * Typed binding for the search overlay, created by ReaderSearchBinding.bind once the
     * pdf_reader_search_overlay view is found.
     */
    @NonNull
    public final ReaderSearchBinding pdfReaderSearchOverlay;

    @NonNull
    public final ImageView pdfReaderThumbsButton;

    /**
     * Typed binding for the top bar, created by PdfReaderMenuBinding.bind from the
     * pdf_reader_top_bar view.
     */
    @NonNull
    public final PdfReaderMenuBinding pdfReaderTopBar;

    /**
     * The page pager. A view with id pdfViewPager must exist and be a FixedViewPager, or inflate
     * throws.
     */
    @NonNull
    public final FixedViewPager pdfViewPager;

    private ActivityPdfReaderDkBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ImageView pdfReaderArticlesButton,
            @NonNull PdfReaderArticlesBinding pdfReaderArticlesOverlay,
            @NonNull View pdfReaderCloseOverlay,
            @NonNull PdfCutFinalOptionsBinding pdfReaderCutModeOverlay,
            @Nullable PdfBookmarkDoublePageBinding pdfReaderDoublePageBookmarkPopup,
            @Nullable PdfShareDoublePageBinding pdfReaderDoublePageSharePopup,
            @NonNull PdfPagesBarBinding pdfReaderPagesBar,
            @NonNull ReaderSearchBinding pdfReaderSearchOverlay,
            @NonNull ImageView pdfReaderThumbsButton,
            @NonNull PdfReaderMenuBinding pdfReaderTopBar, @NonNull FixedViewPager pdfViewPager) {
        this.rootView = rootView;
        this.pdfReaderArticlesButton = pdfReaderArticlesButton;
        this.pdfReaderArticlesOverlay = pdfReaderArticlesOverlay;
        this.pdfReaderCloseOverlay = pdfReaderCloseOverlay;
        this.pdfReaderDoublePageBookmarkPopup = pdfReaderDoublePageBookmarkPopup;
        this.pdfReaderDoublePageSharePopup = pdfReaderDoublePageSharePopup;
        this.pdfReaderPagesBar = pdfReaderPagesBar;
        this.pdfReaderSearchOverlay = pdfReaderSearchOverlay;
        this.pdfReaderThumbsButton = pdfReaderThumbsButton;
        this.pdfReaderTopBar = pdfReaderTopBar;
        this.pdfViewPager = pdfViewPager;
    }

    @NonNull
    public static ActivityPdfReaderDkBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the CoordinatorLayout itself, ready for
        // setContentView(getRoot()).
        @NonNull View root_id = inflater.inflate(R.layout.activity_pdf_reader_dk, null, false);
        @NonNull ImageView pdfReaderArticlesButton =
                root_id.findViewById(R.id.pdfReaderArticlesButton);
        // The order of these checks decides which id appears in the error when several views are
        // missing: only the first absent one in this sequence is named.
        if (pdfReaderArticlesButton == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(
                            root_id.getResources()
                                    .getResourceName(R.id.pdfReaderArticlesButton)));
        } else {
            // Fetched as a plain View because it is an included layout. Its typed binding is
            // created only after the null check passes.
            @NonNull
            View pdfReaderArticlesOverlayView =
                    root_id.findViewById(R.id.pdfReaderArticlesOverlay);
            if (pdfReaderArticlesOverlayView == null) {
                throw new NullPointerException(
                        "Missing required view with ID: ".concat(
                                root_id.getResources()
                                        .getResourceName(R.id.pdfReaderArticlesOverlay)));
            } else {
                @NonNull PdfReaderArticlesBinding pdfReaderArticlesOverlay =
                        PdfReaderArticlesBinding.bind(pdfReaderArticlesOverlayView);
                // Stored untyped, so any view type with this id is accepted; only absence fails.
                @NonNull View pdfReaderCloseOverlay =
                        root_id.findViewById(R.id.pdf_reader_close_overlay);
                if (pdfReaderCloseOverlay == null) {
                    throw new NullPointerException(
                            "Missing required view with ID: ".concat(
                                    root_id.getResources()
                                            .getResourceName(R.id.pdf_reader_close_overlay)));
                } else {
                    // The cut mode overlay is required like the other overlays: its absence aborts
                    // inflation before the optional popups are even looked up.
                    @NonNull
                    View pdfReaderCutModeOverlayView =
                            root_id.findViewById(R.id.pdfReaderCutModeOverlay);
                    if (pdfReaderCutModeOverlayView == null) {
                        throw new NullPointerException(
                                "Missing required view with ID: ".concat(
                                        root_id.getResources()
                                                .getResourceName(R.id.pdfReaderCutModeOverlay)));
                    } else {
                        @NonNull PdfCutFinalOptionsBinding pdfReaderCutModeOverlay =
                                PdfCutFinalOptionsBinding.bind(pdfReaderCutModeOverlayView);
                        // The double page popups are optional in this layout.
                        @Nullable
                        View pdfReaderDoublePageBookmarkPopupView =
                                root_id.findViewById(
                                        R.id.pdf_reader_double_page_bookmark_popup);
                        // No exception path here: a missing popup view gives a null binding, and
                        // PdfBookmarkDoublePageBinding.bind runs only when the view exists.
                        PdfBookmarkDoublePageBinding pdfReaderDoublePageBookmarkPopup =
                                pdfReaderDoublePageBookmarkPopupView == null ? null :
                                        PdfBookmarkDoublePageBinding.bind(
                                                pdfReaderDoublePageBookmarkPopupView);
                        @Nullable View pdfReaderDoublePageSharePopupView =
                                root_id.findViewById(R.id.pdf_reader_double_page_share_popup);
                        // Same optional handling as the bookmark popup, with
                        // PdfShareDoublePageBinding.bind called only for a present view.
                        PdfShareDoublePageBinding pdfReaderDoublePageSharePopup =
                                pdfReaderDoublePageSharePopupView == null ? null :
                                        PdfShareDoublePageBinding.bind(
                                                pdfReaderDoublePageSharePopupView);
                        @Nullable View pdfReaderPagesBarView =
                                root_id.findViewById(R.id.pdf_reader_pages_bar);
                        // Although the variable is annotated @Nullable, the pages bar is required:
                        // an absent view throws here like any other required id.
                        if (pdfReaderPagesBarView == null) {
                            throw new NullPointerException(
                                    "Missing required view with ID: ".concat(
                                            root_id.getResources()
                                                    .getResourceName(
                                                            R.id.pdf_reader_pages_bar)));
                        } else {
                            PdfPagesBarBinding pdfReaderPagesBar =
                                    PdfPagesBarBinding.bind(pdfReaderPagesBarView);
                            @NonNull
                            View pdfReaderSearchOverlayView =
                                    root_id.findViewById(R.id.pdf_reader_search_overlay);
                            if (pdfReaderSearchOverlayView == null) {
                                throw new NullPointerException(
                                        "Missing required view with ID: ".concat(
                                                root_id.getResources()
                                                        .getResourceName(
                                                                R.id.pdf_reader_search_overlay)));
                            } else {
                                @NonNull
                                ReaderSearchBinding pdfReaderSearchOverlay =
                                        ReaderSearchBinding.bind(pdfReaderSearchOverlayView);
                                // findViewById infers ImageView from the assignment, so a view
                                // with this id of an unrelated type throws ClassCastException
                                // instead of reaching the null check.
                                @NonNull
                                ImageView pdfReaderThumbsButton =
                                        root_id.findViewById(R.id.pdfReaderThumbsButton);
                                if (pdfReaderThumbsButton == null) {
                                    throw new NullPointerException(
                                            "Missing required view with ID: ".concat(
                                                    root_id.getResources()
                                                            .getResourceName(
                                                                    R.id.pdfReaderThumbsButton)));
                                } else {
                                    @NonNull View pdfReaderTopBarView =
                                            root_id.findViewById(R.id.pdf_reader_top_bar);
                                    if (pdfReaderTopBarView == null) {
                                        throw new NullPointerException(
                                                "Missing required view with ID: ".concat(
                                                        root_id.getResources()
                                                                .getResourceName(
                                                                        R.id.pdf_reader_top_bar)));
                                    } else {
                                        @NonNull
                                        PdfReaderMenuBinding pdfReaderTopBar =
                                                PdfReaderMenuBinding.bind(pdfReaderTopBarView);
                                        // Last required lookup. After it succeeds, only the root
                                        // cast below can still fail.
                                        @NonNull FixedViewPager pdfViewPager =
                                                root_id.findViewById(R.id.pdfViewPager);
                                        if (pdfViewPager == null) {
                                            throw new NullPointerException(
                                                    "Missing required view with ID: ".concat(
                                                            root_id.getResources()
                                                                    .getResourceName(
                                                                            R.id.pdfViewPager)));
                                        } else {
                                            // The CoordinatorLayout cast happens after every
                                            // lookup has passed. A layout with a different root
                                            // type therefore throws ClassCastException at this
                                            // point, not earlier.
                                            return new ActivityPdfReaderDkBinding(
                                                    (CoordinatorLayout) root_id,
                                                    pdfReaderArticlesButton,
                                                    pdfReaderArticlesOverlay, pdfReaderCloseOverlay,
                                                    pdfReaderCutModeOverlay,
                                                    pdfReaderDoublePageBookmarkPopup,
                                                    pdfReaderDoublePageSharePopup,
                                                    pdfReaderPagesBar,
                                                    pdfReaderSearchOverlay, pdfReaderThumbsButton,
                                                    pdfReaderTopBar, pdfViewPager);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the CoordinatorLayout root for setContentView; it is the view that inflate produced.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
