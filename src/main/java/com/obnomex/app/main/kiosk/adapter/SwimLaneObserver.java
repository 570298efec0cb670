/*
 * Binds one swim lane row to a list of issues. Each new list decides whether the row takes space
 * and is handed to the row's own adapter.
 */
package com.obnomex.app.main.kiosk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import java.util.List;

import app.ui.util.UiUtils;

public final class SwimLaneObserver implements Observer {
    public final SwimLaneAdapter.SwimLaneViewHolder holder;

    // Shows the lane only when it has issues and collapses it otherwise.
    @Override
    public final void onChanged(final Object p0) {
        // A value that is not a List throws ClassCastException, and null fails at isEmpty.
        List issues = (List) p0;
        boolean hasIssues = !issues.isEmpty();
        View itemView = this.holder.itemView;
        UiUtils.INSTANCE.setVisibilityOptional(itemView, hasIssues);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // With an empty list both sizes become 0, so the row takes no space; a non-empty list
        // gives full width and wrapped height.
        layoutParams.width = hasIssues ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        layoutParams.height = hasIssues ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        // Changed params only take effect once set back on the view.
        itemView.setLayoutParams(layoutParams);
        // The list is submitted even when empty, which clears the lane's adapter.
        this.holder.getAdapter().submitList(issues);
    }

    public SwimLaneObserver(SwimLaneAdapter.SwimLaneViewHolder holder) {
        this.holder = holder;
    }
}
