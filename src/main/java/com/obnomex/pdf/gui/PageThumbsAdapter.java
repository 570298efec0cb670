/*
 * Lists the reader's logical pages as thumbnails. The item count and the page bound at each
 * position both come from the activity's logical page list. Each holder gets its click listener
 * once, when it is created. onCreateThumbHolder lets a subclass supply its own holder type.
 */
package com.obnomex.pdf.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.pdf.PdfReaderActivity;

import delius.klasing.android.R;

/** The thumbnail strip: one thumbnail per page the reader shows (logical page); a tap opens it. */
public class PageThumbsAdapter extends RecyclerView.Adapter<PageThumbHolder> {
    protected final PdfReaderActivity activity;

    public PageThumbsAdapter(PdfReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.getLogicalPages().size();
    }

    @NonNull
    @Override
    public PageThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_page_thumb, parent, false);
        PageThumbHolder holder = onCreateThumbHolder(v);
        v.setOnClickListener(view -> {
            // The position is read at tap time, not when the holder is created, because a holder
            // is reused for other pages. NO_POSITION (the item is being removed or not laid out
            // yet) ignores the tap. Otherwise the position is passed as a one-element array.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) activity.selectLogicalPageIdx(new int[]{position}, false);
        });
        return holder;
    }

    public PageThumbHolder onCreateThumbHolder(View v) {
        return new PageThumbHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PageThumbHolder holder, int position) {
        holder.bind(activity.getLogicalPages().get(position), activity);
    }
}
