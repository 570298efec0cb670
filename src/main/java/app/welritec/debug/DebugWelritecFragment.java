/*
 * Shows a full-screen debug dialog that lists restored purchase records and lets the user consume
 * one record or all of them. When resumed, the fragment registers for the purchases-restored event
 * and asks WelriTec to restore purchases. The list arrives later through uiEvent, which passes the
 * records to the private adapter and switches between the list and the empty view. The adapter
 * keeps its own list and binds each record to an item holder, which fills text rows and hides
 * those that do not apply. Each consume action asks for confirmation before calling WelriTec.
 */
package app.welritec.debug;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AboProduct;
import app.config.BundleInfo;
import app.config.GroupInfo;
import app.config.Issue;
import app.config.PurchaseRecord;
import app.core.lib.dialogs.DialogManager;

import com.obnomex.events.EventBus;
import com.obnomex.events.EventListener;
import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.BaseDialogFragment;
import com.obnomex.p4p.core.DialogCallback;
import com.obnomex.welritec.WelriTec;

import delius.klasing.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen debug dialog listing purchase records restored by WelriTec, with per-item and bulk
 * consume actions. The list is filled asynchronously through the evWelriTecPurchasesRestored event.
 */
public class DebugWelritecFragment extends BaseDialogFragment
        implements EventListener, View.OnClickListener {
    /**
     * Used as the fragment manager tag when the dialog is shown.
     */
    public static final String TAG = "P4PLib2";

    public static void show() {
        // Shows the dialog on whatever activity App currently reports; that activity must be an
        // AppCompatActivity.
        show(App.get().getCurrentActivity());
    }

    public static void show(AppCompatActivity activity) {
        new DebugWelritecFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Shared by every item holder and created lazily by the first one; it formats to seconds in
     * the device's default locale.
     */
    private static SimpleDateFormat dateFormatter;

    private RecyclerView mRecyclerView;
    /**
     * Created on first resume or on the first restore event, whichever comes first, and then kept
     * across later resumes.
     */
    private DebugWelritecAdapter mAdapter;

    private View mCloseButton;
    private View mInfoButton;
    private View mClearAll;


    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and applies the full-screen modal theme before the view is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_ModalFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, since the dialog fragment adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.debug_welritec_fragment, container, false);

        mCloseButton = view.findViewById(R.id.debugWelritec_CloseButton);
        mCloseButton.setOnClickListener(this);

        mInfoButton = view.findViewById(R.id.debugWelritec_InfoButton);
        mInfoButton.setOnClickListener(this);

        mClearAll = view.findViewById(R.id.debugWelritec_ClearAllButton);
        mClearAll.setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.debugWelritec_RecyclerView);
        mEmptyView = view.findViewById(R.id.debugWelritec_EmptyView);

        // Draws the custom separator drawable between rows of the vertical list.
        DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = getContext().getResources().getDrawable(R.drawable.debug_separator_line);
        divider.setDrawable(dividerDrawable);
        mRecyclerView.addItemDecoration(divider);
        return view;
    }

    @Override
    public void onClick(View view) {
        // One listener serves three buttons, so the clicked view is matched by identity.
        if (view == mCloseButton) {
            dismiss();
        } else if (view == mInfoButton) {
            DialogManager.DialogBuilder builder = App.get().getDialogManager().newDialog(R.string.welritecDebugInfoPopup);
            builder.setNeutralButton(getString(R.string.ok), null);
            builder.show();
        } else if (view == mClearAll) {
            // The count in the confirmation text is the number of rows currently listed, not a
            // figure returned by WelriTec.
            String text = getString(R.string.welritecDebugConsumeAllProducts, mAdapter.getItemCount());
            DialogManager dialogManager = App.get().getDialogManager();
            DialogManager.DialogBuilder builder = dialogManager.new DialogBuilder(text);
            builder.setPositiveButton(getString(R.string.yes), new DialogCallback() {
                @Override
                public void onAction() {
                    // Runs only when Yes is chosen; No has no callback and only closes the prompt.
                    WelriTec.get().consumeAll();
                }
            });
            builder.setNegativeButton(getString(R.string.no), null);
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On later resumes the existing adapter is kept, so the previous list stays visible until
        // the new restore event arrives.
        if (mAdapter == null) {
            mAdapter = new DebugWelritecAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }

        // Registering before the request means an event raised during restorePurchases itself is
        // still received.
        EventBus.addListener("evWelriTecPurchasesRestored", this);
        WelriTec.get().restorePurchases();
    }


    @Override
    public boolean uiEvent(String pEventName, Object pArgument) {
        // When the fragment cannot handle UI events, the views are left untouched and false is
        // returned.
        if (!canHandleUIEvent())
            return false;

        if (pEventName.equals("evWelriTecPurchasesRestored")) {
            // The event argument is taken to be a list of purchase records; a null argument ends
            // up as an empty list in setItems.
            List<PurchaseRecord> records = (List<PurchaseRecord>) pArgument;
            // Covers an event that arrives before onResume has created the adapter.
            if (mAdapter == null) {
                mAdapter = new DebugWelritecAdapter();
                mRecyclerView.setAdapter(mAdapter);
            }

            mAdapter.setItems(records);
            // INVISIBLE rather than GONE keeps the hidden view's layout space, so the dialog does
            // not resize when switching.
            if (mAdapter.getItemCount() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
            } else {
                mRecyclerView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }

        // Once the guard passes, true is returned for every event name, not only the restore
        // event.
        return true;
    }

    /**
     * Single-view-type adapter whose item list belongs to it and is replaced wholesale by
     * setItems.
     */
    private class DebugWelritecAdapter extends RecyclerView.Adapter {
        private List<PurchaseRecord> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DebugWelritecItemHolder itemHolder = (DebugWelritecItemHolder) holder;
            PurchaseRecord item = null;
            // A position outside the list binds null, which clears every field of the holder.
            if (position >= 0 && position < items.size()) {
                item = items.get(position);
            }

            itemHolder.bind(item);
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type; only one type exists.
            return R.layout.debug_welritec_item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.debug_welritec_item, parent, false);
            DebugWelritecItemHolder itemHolder = new DebugWelritecItemHolder(view);
            return itemHolder;
        }

        /**
         * Copies the entries into the adapter's own list, so later structural changes to the
         * caller's list do not affect the display; null or empty input leaves the list empty.
         */
        public void setItems(List<PurchaseRecord> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }

            // Rebinds every visible row, since the whole list may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up its views once and keeps the bound record so the consume button knows which product
     * to act on.
     */
    public class DebugWelritecItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private PurchaseRecord item;

        private View consumeButton;

        private TextView productIdText;
        private TextView infoText;
        private TextView originalProductIdText;
        private TextView transactionIdText;
        private TextView dateText;

        private TextView bundleText;
        private TextView documentText;
        private TextView groupText;

        DebugWelritecItemHolder(View itemView) {
            super(itemView);

            consumeButton = itemView.findViewById(R.id.debugWelritecItem_ConsumeButton);
            consumeButton.setOnClickListener(this);

            productIdText = (TextView) itemView.findViewById(R.id.debugWelritecItem_ProductIdTextView);
            infoText = (TextView) itemView.findViewById(R.id.debugWelritecItem_InfoTextView);
            originalProductIdText = (TextView) itemView.findViewById(R.id.debugWelritecItem_OriginalProductId);
            transactionIdText = (TextView) itemView.findViewById(R.id.debugWelritecItem_TransactionId);
            dateText = (TextView) itemView.findViewById(R.id.debugWelritecItem_DateTextView);

            documentText = (TextView) itemView.findViewById(R.id.debugWelritecItem_DocumentTextView);
            groupText = (TextView) itemView.findViewById(R.id.debugWelritecItem_GroupTextView);
            bundleText = (TextView) itemView.findViewById(R.id.debugWelritecItem_BundleTextView);

            // The first holder created sets up the shared formatter; later holders reuse it.
            if (dateFormatter == null) {
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
        }

        /**
         * A null record clears every text and hides the bundle, document and group rows.
         */
        public void bind(PurchaseRecord item) {
            this.item = item;

            if (this.item != null) {


                AboProduct product = this.item.getProduct();

                BundleInfo bundleInfo = null;
                GroupInfo groupInfo = null;
                Issue doc = null;
                // Only content purchases supply document, group and bundle; for any other record
                // these stay null and their rows are hidden below.
                if (this.item.isContentPurchase()) {
                    doc = this.item.getIssue();
                    groupInfo = this.item.getGroup();
                    bundleInfo = this.item.getBundle();
                }


                // The product's id is preferred, then the bundle's id; with neither, the field is
                // cleared.
                if (product != null) {
                    productIdText.setText(product.getProductId());
                } else if (bundleInfo != null) {
                    productIdText.setText(bundleInfo.getProductId());
                } else {
                    productIdText.setText(null);
                }

                // Maps the environment code to a label, for example 0 gives LIVE and 2 gives
                // PREPROD; any value outside 0 to 3 shows unknown.
                int env = this.item.getEnvironment();
                String environment;
                if (env == 3) {
                    environment = "STA";
                } else if (env == 1) {
                    environment = "PROD";
                } else if (env == 2) {
                    environment = "PREPROD";
                } else if (env == 0) {
                    environment = "LIVE";
                } else {
                    environment = "unknown";
                }
                // The format string is rendered as HTML with three arguments: the record's class
                // simple name, the environment label and the content-purchase flag.
                infoText.setText(Html.fromHtml(getString(R.string.welritecDebugInfoFormat, this.item.getClass().getSimpleName(), environment, this.item.isContentPurchase())));

                originalProductIdText.setText(this.item.getOriginalProductId());
                transactionIdText.setText(this.item.getTransactionId());

                // The purchase time is read as milliseconds since the epoch and formatted in the
                // default time zone; for example 0 in a UTC zone shows 1970-01-01 00:00:00.
                Date date = new Date(this.item.getPurchaseTime());
                dateText.setText(dateFormatter.format(date));

                // The parent row is hidden with GONE so its label disappears too and leaves no
                // empty space.
                if (bundleInfo != null) {
                    bundleText.setText(Html.fromHtml(getString(R.string.welritecDebugBundleFormat, bundleInfo.getId())));
                    ((View) bundleText.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) bundleText.getParent()).setVisibility(View.GONE);
                }

                if (doc != null) {
                    documentText.setText(Html.fromHtml(getString(R.string.welritecDebugDocumentFormat, doc.getId(), doc.getTitle())));
                    ((View) documentText.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) documentText.getParent()).setVisibility(View.GONE);
                }

                if (groupInfo != null) {
                    groupText.setText(Html.fromHtml(getString(R.string.welritecDebugGroupFormat, groupInfo.getName(), groupInfo.getId())));
                    ((View) groupText.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) groupText.getParent()).setVisibility(View.GONE);
                }

            } else {
                // Clearing matters because holders are reused, and otherwise a previous record's
                // text would stay on screen.
                productIdText.setText(null);
                infoText.setText(null);
                originalProductIdText.setText(null);
                transactionIdText.setText(null);
                dateText.setText(null);

                bundleText.setText(null);
                documentText.setText(null);

                ((View) bundleText.getParent()).setVisibility(View.GONE);
                ((View) documentText.getParent()).setVisibility(View.GONE);
                ((View) groupText.getParent()).setVisibility(View.GONE);

                groupText.setText(null);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == consumeButton) {
                // The original product id is what gets consumed, not the id shown in the product
                // field.
                final String productId = item.getOriginalProductId();
                // Without an original product id the click does nothing.
                if (productId != null) {
                    String text = getString(R.string.welritecDebugConsumeProduct, productId);
                    DialogManager dialogManager = App.get().getDialogManager();
                    DialogManager.DialogBuilder builder = dialogManager.new DialogBuilder(text);
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.setPositiveButton(getString(R.string.yes), new DialogCallback() {
                        @Override
                        public void onAction() {
                            // consume takes a set of ids, so a one-element set is built for this
                            // single product.
                            HashSet<String> productIds = new HashSet<>();
                            productIds.add(productId);
                            WelriTec.get().consume(productIds);
                        }
                    });
                    builder.show();
                }
            }
        }
    }
}
