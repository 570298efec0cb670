/*
 * Shows a list of search hits in a RecyclerView, all in one row type. setItems replaces the whole
 * list and redraws every row; onCreateViewHolder inflates the tmgs_item layout and lets the
 * callback build the holder, and onItemClicked hands a hit's article back to the same callback.
 */
package com.obnomex.p4p.tmgs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import delius.klasing.android.R;

/** The rows of the search results; the screen (its callback) makes their holders and opens the hits. */
public class TMGSAdapter extends RecyclerView.Adapter<TMGSViewHolder> {
    public static final int TYPE_ARTICLE = 0;

    private final TMGSFragmentCallback callback;
    private final List<TMGSItemData> items = new ArrayList<>();

    public TMGSAdapter(TMGSFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies newItems into the adapter's own list, so later changes to the caller's list do not
     * show until the next call.
     */
    public void setItems(List<TMGSItemData> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public TMGSItemData getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ARTICLE;
    }

    @Override
    public TMGSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmgs_item, parent, false);
        // The adapter itself goes to the callback along with the view.
        return callback.createItemViewHolder(this, view, viewType);
    }

    @Override
    public void onBindViewHolder(TMGSViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the item's article reaches the callback.
     */
    void onItemClicked(TMGSItemData item) {
        callback.onArticleClicked(item.getArticle());
    }
}
