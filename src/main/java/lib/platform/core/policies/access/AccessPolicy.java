package lib.platform.core.policies.access;

import android.content.Context;

import com.obnomex.events.EventBus;
import com.obnomex.events.EventListener;
import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.ViewState;
import com.obnomex.p4p.model.PurchaseResult;
import com.obnomex.welritec.WelriTec;

import java.util.List;

import app.config.AboProduct;
import app.config.BundleInfo;
import app.config.GroupInfo;
import app.config.Issue;
import app.config.PurchaseRecord;
import app.config.PurchaseStore;
import delius.klasing.android.R;
import shared.lib.app.config.PdfPlaces;

/**
 * Who may open what: the access model of purchases, subscriptions and coupons. The app's subclass
 * (ExternalAboPolicy) adds external subscriptions in loadExternalAbos.
 *
 * Purchases go to the app store (WelriTec): a purchase the store completes is matched to what it
 * bought (issue, group or bundle), added to the access model and announced with
 * "evWelriTecPurchaseSuccess" (a PurchaseResult for a single issue or subscription, the
 * PurchaseRecord for a bundle); one it does not complete changes nothing ("evWelriTecPurchaseFailed",
 * and the user is told). Restored purchases ("evWelriTecPurchasesRestored") are matched and added the
 * same way; restorePurchases() ends with "evRestorePurchasesDone".
 */
public class AccessPolicy implements EventListener {
    private AccessModel accessModel;
    private boolean restoreRequested;

    public AccessPolicy() {
        EventBus.register("evWelriTecPurchasesRestored", this);
    }

    /** Whether purchases or subscriptions give access to [issue]. */
    public boolean hasDocAccess(app.config.Issue issue) {
        AccessModel model = getAccessModel();
        return model != null && model.grants(issue);
    }

    /** Registers the app's external subscriptions (called when access is (re)loaded). */
    public void loadExternalAbos() {
    }

    /** The user's rights, kept in the settings file "accessModel"; null while there is no app. */
    public synchronized AccessModel getAccessModel() {
        if (accessModel == null && App.get() != null)
            accessModel = new AccessModel(App.get().getSharedPreferences("accessModel", Context.MODE_PRIVATE));
        return accessModel;
    }

    /** Buys [product] (the single issue or a subscription of its group) for [issue] in the app store. */
    public void purchase(AboProduct product, Issue issue) {
        WelriTec.get().purchase(App.get().getCurrentActivity(), product.getProductId(), (result, record) -> {
            if (result != WelriTec.RESULT_OK || record == null) {
                purchaseNotCompleted(result);
                return;
            }
            boolean single = product.getType() == AboProduct.Type.SINGLE;
            record.setContent(product, single ? issue : null, issue.getGroup(), null);
            grant(record);
            EventBus.post("evWelriTecPurchaseSuccess", new PurchaseResult(record, issue));
        });
    }

    /** Buys [bundle] in the app store. */
    public void purchase(BundleInfo bundle) {
        WelriTec.get().purchase(App.get().getCurrentActivity(), bundle.getProductId(), (result, record) -> {
            if (result != WelriTec.RESULT_OK || record == null) {
                purchaseNotCompleted(result);
                return;
            }
            record.setContent(null, null, null, bundle);
            grant(record);
            EventBus.post("evWelriTecPurchaseSuccess", record);
        });
    }

    /** Asks the store for the user's purchases; "evRestorePurchasesDone" follows. */
    public void restorePurchases() {
        restoreRequested = true;
        WelriTec.get().restorePurchases();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean uiEvent(String eventName, Object data) {
        if (!"evWelriTecPurchasesRestored".equals(eventName)) return false;
        int restored = 0;
        if (data instanceof List) {
            for (PurchaseRecord record : (List<PurchaseRecord>) data) {
                if (resolve(record)) {
                    grant(record);
                    restored++;
                }
            }
        }
        if (restoreRequested) {
            restoreRequested = false;
            EventBus.post("evRestorePurchasesDone", restored);
        }
        return true;
    }

    private void grant(PurchaseRecord record) {
        AccessModel.AccessItem item = AccessModel.AccessItem.of(record);
        AccessModel model = getAccessModel();
        if (item != null && model != null) model.add(item);
    }

    /** Matches a restored purchase to the catalog's product it bought; false for an unknown product. */
    private boolean resolve(PurchaseRecord record) {
        ViewState state = App.get() == null ? null : App.get().getViewState();
        PdfPlaces catalog = state == null ? null : state.getPdfPlaces();
        PurchaseStore bundles = state == null ? null : state.getBundles();
        String productId = record.getProductId();
        if (catalog != null) {
            for (Issue issue : catalog.getAllDocs()) {
                AboProduct single = issue.getSinglePurchaseProductAvailablePerDoc();
                if (single != null && single.getProductId().equals(productId)) {
                    record.setContent(single, issue, issue.getGroup(), null);
                    return true;
                }
            }
            for (GroupInfo group : catalog.getGroups()) {
                for (AboProduct product : group.getAboProducts()) {
                    if (product.getProductId().equals(productId)) {
                        record.setContent(product, null, group, null);
                        return true;
                    }
                }
            }
        }
        BundleInfo bundle = bundles == null ? null : bundles.findBundle(productId);
        if (bundle != null) {
            record.setContent(null, null, null, bundle);
            return true;
        }
        return false;
    }

    private void purchaseNotCompleted(int result) {
        EventBus.post("evWelriTecPurchaseFailed", result);
        if (result == WelriTec.RESULT_USER_CANCELED || App.get() == null) return;
        App.get().getDialogManager().create(R.string.paywall_purchase_not_completed)
                .setNeutralButton(R.string.ok, null)
                .show();
    }
}
