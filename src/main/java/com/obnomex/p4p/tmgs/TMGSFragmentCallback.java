package com.obnomex.p4p.tmgs;

import android.view.View;

/** The search screen as its result list (TMGSAdapter) sees it. */
public interface TMGSFragmentCallback {
    /** The holder of a result row made from [view]. */
    TMGSViewHolder createItemViewHolder(TMGSAdapter adapter, View view, int type);

    /** The user picked the hit [article]. */
    void onArticleClicked(TmgsArticle article);
}
