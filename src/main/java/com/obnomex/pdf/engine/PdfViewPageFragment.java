/*
 * Creates the view for one pager position. newInstance stores the position in the fragment's
 * arguments, and onCreateView asks the activity which raw pages belong there and builds a PdfView
 * for them.
 */
package com.obnomex.pdf.engine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obnomex.pdf.PdfReaderActivity;

/** One position of the reader's pager: a {@link PdfView} of one page or a two-page spread. */
public class PdfViewPageFragment extends Fragment {
    private static final String ARG_POSITION = "pdfPagerPosition";
    private PdfView pdfView;

    public static PdfViewPageFragment newInstance(int position) {
        PdfViewPageFragment fragment = new PdfViewPageFragment();
        Bundle args = new Bundle();
        // Kept in the arguments, not a field, because the FragmentManager restores arguments when
        // it recreates the fragment.
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public int getPosition() {
        // Throws if the fragment was made without newInstance.
        return requireArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PdfReaderActivity activity = (PdfReaderActivity) requireActivity();
        pdfView = new PdfView(inflater.getContext());
        // A new view is built each time the view is created, so getPdfView returns null before
        // that.
        pdfView.setPages(activity, activity.getRawPagesAt(getPosition()));
        return pdfView;
    }

    public PdfView getPdfView() {
        return pdfView;
    }
}
