package com.obnomex.p4p.tmgs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.obnomex.p4p.core.ActionCaller;
import com.obnomex.p4p.core.P4PBaseFragment;
import com.obnomex.uilib.AppBarScrollLock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.GroupInfo;
import delius.klasing.android.R;

/**
 * The full-text search screen (layout tmgs_search_fragment): the user types words, the screen asks
 * the search service (TMGSManager) for the pages of the issues of the filter's groups that hold
 * them and lists the hits; a hit goes to the app's TmgsPolicy.articleClicked. An empty query shows
 * nothing, a query without hits the empty text. The search runs a moment after the last key or at
 * once on the keyboard's search key.
 */
public abstract class TMGSBaseFragment extends P4PBaseFragment
        implements TMGSFragmentCallback, View.OnClickListener, ActionCaller {
    private static final long SEARCH_DELAY_MS = 500;
    private static final ExecutorService SEARCHES = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tmgs-search");
        thread.setDaemon(true);
        return thread;
    });

    protected AppBarLayout mAppBar;
    protected AppBarScrollLock mAppBarScrollLock;
    protected View mBackBtn;
    protected View mClearBtn;
    protected EditText mQueryField;
    protected RecyclerView mRecycler;
    protected TextView mEmptyView;
    protected View mProgress;
    protected TMGSAdapter mAdapter;
    /** The default filter (all searchable groups), made once by createDefaultFilter. */
    protected TMGSFilter mRunPersistedFilter;
    protected final FilterController mFilterController = new FilterController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable searchNow = this::runSearch;
    /** Counts the searches started; a result that is not of the latest one is dropped. */
    private int generation;

    /** The filter of the search: null searches every searchable group. */
    public class FilterController {
        private TMGSFilter filter;

        public TMGSFilter getFilter() {
            return filter;
        }

        /** Sets [filter]; [runSearch]: search again with the current query. */
        public void setFilter(TMGSFilter filter, boolean runSearch) {
            this.filter = filter;
            if (runSearch) runSearch();
        }
    }

    public TMGSAdapter getTMGSAdapter() {
        return new TMGSAdapter(this);
    }

    @Override
    public TMGSViewHolder createItemViewHolder(TMGSAdapter adapter, View view, int type) {
        return new TMGSViewHolder(adapter, view, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tmgs_search_fragment, container, false);
        mAppBar = view.findViewById(R.id.tmgs_appbar);
        mBackBtn = view.findViewById(R.id.tmgs_back);
        mClearBtn = view.findViewById(R.id.tmgs_clear);
        mQueryField = view.findViewById(R.id.tmgs_query);
        mRecycler = view.findViewById(R.id.tmgs_list);
        mEmptyView = view.findViewById(R.id.tmgs_empty);
        mProgress = view.findViewById(R.id.tmgs_progress);
        mBackBtn.setOnClickListener(this);
        mClearBtn.setOnClickListener(this);
        mAdapter = getTMGSAdapter();
        setupRecyclerView(mRecycler);
        mQueryField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(searchNow);
                handler.postDelayed(searchNow, SEARCH_DELAY_MS);
            }
        });
        mQueryField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            hideKeyboard(v);
            runSearch();
            return true;
        });
        return view;
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    /** A lock that keeps the search bar from scrolling away while there is nothing to scroll (kept in mAppBarScrollLock). */
    protected AppBarScrollLock getAppBarScrollLock() {
        return new AppBarScrollLock(mAppBar);
    }

    /** A filter of every group the search may cover. */
    protected TMGSFilter createDefaultFilter() {
        TMGSFilter.TMGSFilterBuilder builder = new TMGSFilter.TMGSFilterBuilder();
        TMGSManager manager = TMGSManager.get();
        if (manager != null) for (GroupInfo group : manager.getGroups(null)) builder.setPdfGroup(group.getId(), true);
        return builder.build();
    }

    @Override
    public void onClick(View view) {
        if (view == mClearBtn) mQueryField.setText("");
        else if (view == mBackBtn) getParentFragmentManager().popBackStack();
    }

    @Override
    public void onArticleClicked(TmgsArticle article) {
        TMGSManager manager = TMGSManager.get();
        if (manager != null) manager.getPolicy().articleClicked(this, article);
    }

    /** Searches the text of the query field now. */
    protected void runSearch() {
        handler.removeCallbacks(searchNow);
        if (mQueryField == null) return;
        final int search = ++generation;
        final String query = mQueryField.getText().toString().trim();
        final TMGSManager manager = TMGSManager.get();
        if (query.isEmpty()) {
            showResults(new ArrayList<>(), null);
        } else if (manager == null) {
            showMessage(getString(R.string.tmgs_unavailable));
        } else if (manager.getPolicy().noNetworkForTMGSAction()) {
            showMessage(getString(R.string.tmgs_no_network));
        } else {
            final TMGSFilter filter = mFilterController.getFilter();
            mProgress.setVisibility(View.VISIBLE);
            SEARCHES.execute(() -> {
                try {
                    List<TmgsArticle> hits = manager.search(query, filter);
                    handler.post(() -> {
                        if (search == generation) showResults(hits, query);
                    });
                } catch (IOException e) {
                    handler.post(() -> {
                        if (search == generation) showMessage(getString(R.string.tmgs_error));
                    });
                }
            });
        }
    }

    /** Lists [hits]; none for a [query] shows the empty text, none without a query shows nothing. */
    private void showResults(List<TmgsArticle> hits, String query) {
        List<TMGSItemData> items = new ArrayList<>();
        boolean extended = TMGSManager.get() != null && TMGSManager.get().getPolicy().showExtendedGroupName();
        for (TmgsArticle hit : hits) items.add(new TMGSItemData(hit, extended));
        mAdapter.setItems(items);
        mProgress.setVisibility(View.GONE);
        mRecycler.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(items.isEmpty() && query != null ? View.VISIBLE : View.GONE);
        if (query != null) mEmptyView.setText(getString(R.string.tmgs_no_results, query));
        lockAppBar(items.isEmpty());
    }

    private void showMessage(String message) {
        mAdapter.setItems(new ArrayList<>());
        mProgress.setVisibility(View.GONE);
        mRecycler.setVisibility(View.GONE);
        mEmptyView.setText(message);
        mEmptyView.setVisibility(View.VISIBLE);
        lockAppBar(true);
    }

    private void lockAppBar(boolean locked) {
        if (mAppBarScrollLock == null) mAppBarScrollLock = getAppBarScrollLock();
        mAppBarScrollLock.setLocked(locked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(searchNow);
        generation++;
        mAppBarScrollLock = null;
        mQueryField = null;
    }
}
