/*
 * Turns text typed into a field into a list of page hits. Edits restart a short timer and the
 * keyboard's action searches at once; either way, search hands the query to one worker thread,
 * which asks the SearchProvider and posts the hits back to the main thread. bind's listeners call
 * search on the main thread, where generation, typed and results are read and written. generation
 * tags every search so that an answer arriving after a newer query is dropped. The subclass
 * supplies the row holder, ResultHolder.bind fills it, and a tap passes the row's result to the
 * activity.
 */
package com.obnomex.pdf.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.controller.search.SearchProvider;
import com.obnomex.pdf.controller.search.SearchResult;
import com.obnomex.pdf.engine.TileManager;

import delius.klasing.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reader's text search: searches what is typed into the bound field (shortly after typing
 * stops, or at once on the keyboard's action) with its {@link SearchProvider} off the main thread
 * and lists the results; a tap on one opens its page.
 */
public abstract class TextSearch extends RecyclerView.Adapter<TextSearch.ResultHolder> {
    private static final String TAG = "TextSearch";
    /**
     * Quiet time after the last edit before the typed text is searched; each further edit pushes
     * it back.
     */
    private static final long TYPING_DELAY_MS = 400;

    protected final PdfReaderActivity activity;
    protected final SearchProvider provider;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by showResults and never edited in place, so getItemCount and
     * onBindViewHolder always see the same list.
     */
    private List<SearchResult> results = Collections.emptyList();
    /**
     * Counts the searches started, and each search keeps its own number. If search A and then
     * search B are started and A answers last, A's hits are dropped.
     */
    private int generation;
    private String typed = "";
    /**
     * One shared Runnable, so that removeCallbacks can cancel the pending delayed search. It reads
     * typed when it runs, so it searches the latest text.
     */
    private final Runnable typedSearch = () -> search(typed);

    public TextSearch(PdfReaderActivity activity, SearchProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    /**
     * Each call adds another text watcher to the field.
     */
    public void bind(EditText input, RecyclerView resultsList) {
        resultsList.setAdapter(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                typed = s.toString();
                // Cancelling the earlier timer first means that typing "abc" quickly gives one
                // search for "abc", made 400 ms after the last key.
                main.removeCallbacks(typedSearch);
                main.postDelayed(typedSearch, TYPING_DELAY_MS);
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            // The delayed search is dropped because the action searches the current text right
            // away.
            main.removeCallbacks(typedSearch);
            search(v.getText().toString());
            activity.hideKeyboard(v);
            // Returning true consumes the action, so the editor does not handle it as well.
            return true;
        });
    }

    /** Searches the visible pages; an empty query clears the results. Results arrive on the main thread. */
    public void search(String query) {
        // Taken before the empty check, so that clearing the field also outdates any search still
        // running.
        int searchId = ++generation;
        String q = query == null ? "" : query.trim();
        // After shutdown no work can be queued, so the list is just emptied.
        if (q.isEmpty() || worker.isShutdown()) {
            showResults(searchId, Collections.emptyList());
            return;
        }
        // The provider may block, for instance on the network, so it runs on the worker, where
        // searches queue and run one at a time.
        worker.execute(() -> {
            List<SearchResult> found = new ArrayList<>();
            try {
                for (SearchResult result : provider.search(q)) {
                    // Hits on pages that a preview does not show are left out.
                    if (result.getPage().isVisible()) found.add(result);
                }
            } catch (Exception e) {
                Log.w(TAG, "search failed", e);
            }
            // Back to the main thread, where the adapter and its fields are handled.
            main.post(() -> showResults(searchId, found));
        });
    }

    private void showResults(int searchId, List<SearchResult> found) {
        if (searchId != generation) return;
        results = found;
        notifyDataSetChanged();
    }

    public List<SearchResult> getResults() {
        return results;
    }

    public void shutdown() {
        // Interrupts a running search and refuses new ones; later calls to search only clear the
        // list.
        worker.shutdownNow();
        main.removeCallbacks(typedSearch);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_search_result, parent, false);
        ResultHolder holder = onCreateResultHolder(v);
        // Set once per view, the listener reads holder.result at tap time, so a recycled row opens
        // the hit it shows now. The field is null until the first bind.
        v.setOnClickListener(view -> {
            if (holder.result != null) activity.openSearchResult(holder.result);
        });
        return holder;
    }

    public abstract ResultHolder onCreateResultHolder(View v);

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        holder.bind(results.get(position));
    }

    /** One result row (layout pdf_search_result). */
    public static class ResultHolder extends RecyclerView.ViewHolder {
        public SearchResult result;
        public final ImageView landscapeThumb;
        public final ImageView portraitThumb;
        public final TextView pageNumberText;
        public final TextView resultText;

        public ResultHolder(View view) {
            super(view);
            landscapeThumb = view.findViewById(R.id.pdf_search_result_landscape_thumb);
            portraitThumb = view.findViewById(R.id.pdf_search_result_portrait_thumb);
            pageNumberText = view.findViewById(R.id.pdf_search_result_page);
            resultText = view.findViewById(R.id.pdf_search_result_text);
        }

        /** Thumbnail, page label (as the thumbnail strip labels it) and the text around the hit. */
        public void bind(SearchResult searchResult) {
            result = searchResult;
            PdfReaderActivity activity = PdfReaderActivity.get();
            // Null while the thumbnail is not rendered yet. TileManager then calls
            // notifyItemChanged for this holder's position, which binds the row again and finds
            // the thumbnail cached.
            TileManager.Thumbnail thumbnail = activity.getTileManager().requestThumbnail(result.getPage().getId(), this);
            ImageView thumb = result.getPage().isLandscape() ? landscapeThumb : portraitThumb;
            landscapeThumb.setVisibility(thumb == landscapeThumb ? View.VISIBLE : View.GONE);
            portraitThumb.setVisibility(thumb == portraitThumb ? View.VISIBLE : View.GONE);
            // A null bitmap clears the image that a recycled row still showed from an earlier hit.
            thumb.setImageBitmap(thumbnail == null ? null : thumbnail.getBitmap());
            pageNumberText.setText(activity.formatThumbPageIdxText(result.getPage().getPageNumbers()));
            resultText.setText(result.getText());
        }
    }
}
