package com.obnomex.p4p.tmgs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;

import delius.klasing.android.R;

/**
 * A result row (layout tmgs_item): the issue, the page, the text around the hit; the secondary
 * view shows the date, the accessory view marks the row as one to open.
 */
public class TMGSViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final TMGSAdapter mAdapter;
    protected final int mViewType;
    protected final TextView mTitleView;
    protected final TextView mPageView;
    protected final TextView mTextView;
    protected final TextView mSecondaryView;
    protected final View mAccessoryView;
    protected TMGSItemData mItem;

    public TMGSViewHolder(TMGSAdapter adapter, View view, int viewType) {
        super(view);
        mAdapter = adapter;
        mViewType = viewType;
        mTitleView = view.findViewById(R.id.tmgs_item_title);
        mPageView = view.findViewById(R.id.tmgs_item_page);
        mTextView = view.findViewById(R.id.tmgs_item_text);
        mSecondaryView = view.findViewById(R.id.tmgs_item_date);
        mAccessoryView = view.findViewById(R.id.tmgs_item_accessory);
        view.setOnClickListener(this);
    }

    public void bindItem(TMGSItemData itemData) {
        mItem = itemData;
        mTitleView.setText(itemData.getTitle());
        // labelled as the PDF reader labels the page: the first PDF page is the title page, the next page 1
        mPageView.setText(itemData.getPage() == 1 ? itemView.getContext().getText(R.string.pdf_reader_thumbs_first_page_label)
                : itemView.getContext().getString(R.string.tmgs_page, itemData.getPage() - 1));
        mTextView.setText(itemData.getText());
        mSecondaryView.setText(itemData.getDate() == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(itemData.getDate()));
    }

    @Override
    public void onClick(View view) {
        if (mItem != null) mAdapter.onItemClicked(mItem);
    }
}
