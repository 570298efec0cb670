package lib.platform.core.policies.access;

import android.content.Context;
import android.net.Uri;
import app.config.AboProduct;
import app.config.BundleInfo;
import app.config.DocAccessChecker;
import app.config.GroupInfo;
import app.config.Issue;
import app.config.PurchaseRecord;
import app.config.PurchaseStore;
import com.obnomex.app.entitlements.AutoOpen;
import com.obnomex.events.EventBus;
import com.obnomex.events.EventListener;
import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.HttpRequests;
import com.obnomex.p4p.core.ViewState;
import com.obnomex.p4p.model.PurchaseResult;
import com.obnomex.welritec.WelriTec;
import delius.klasing.android.R;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import shared.lib.app.config.PdfPlaces;

/**
 * Who may open what: the access model of purchases, subscriptions and coupons. The app's subclass
 * (ExternalAboPolicy) adds external subscriptions in loadExternalAbos.
 *
 * Purchases go to the app store (WelriTec): a purchase the store completes is matched to what it
 * bought (issue, group or bundle), added to the access model and announced with
 * "evWelriTecPurchaseSuccess" (a PurchaseResult for a single issue or subscription, the
 * PurchaseRecord for a bundle; an issue the app marks auto-opened is then downloaded); one it does
 * not complete changes nothing ("evWelriTecPurchaseFailed",
 * and the user is told). Restored purchases ("evWelriTecPurchasesRestored") are matched and added the
 * same way; restorePurchases() ends with "evRestorePurchasesDone". External subscriptions (a
 * publisher's sign-in) and coupons follow below.
 */
public class AccessPolicy implements EventListener {
    private AccessModel accessModel;
    private boolean restoreRequested;

    public AccessPolicy() {
        EventBus.register("evWelriTecPurchasesRestored", this);
    }

    /** Whether the user may read [issue]: a free issue, or one that purchases or subscriptions give access to. */
    public boolean hasDocAccess(app.config.Issue issue) {
        if (issue.isFree()) return true;
        AccessModel model = getAccessModel();
        return model != null && model.grants(issue) || hasExternalAboAccess(issue);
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
            PurchaseResult purchase = new PurchaseResult(record, issue);
            EventBus.post("evWelriTecPurchaseSuccess", purchase);
            // the app asked to open the bought issue: it is downloaded first
            if (purchase.isAutoOpened() && !issue.getIssueDir().isComplete()) App.get().getIssueActionPolicy().startDownload(issue);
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

    // ---- External subscriptions (account): a publisher's sign-in (DocAccessChecker). New
    // credentials are checked with their server off the main thread and kept, while valid, in the
    // app's files; the check outcome is posted as evExternalAboCheckStatusValid / ...Invalid /
    // ...FailedToCheck (data: the checker), every change of the kept ones as evDocAccessUpdated.

    private static final String EXTERNAL_ABOS_FILE = "externalAbos";
    private final List<DocAccessChecker> externalAbos = new CopyOnWriteArrayList<>();
    private boolean externalAbosLoaded;

    private synchronized void ensureExternalAbosLoaded() {
        if (externalAbosLoaded) return;
        externalAbosLoaded = true;
        loadExternalAbos();
    }

    /**
     * Adds an external subscription. New credentials (checkOnAdd) are checked, and kept in place of
     * the one of their type only when valid. A checker without credentials takes the saved data of
     * its type (nothing happens when there is none) and is checked again in the background.
     */
    public void addExternalAbo(DocAccessChecker checker) {
        ensureExternalAbosLoaded();
        if (checker.isCheckOnAdd()) {
            App.get().getScheduledExecutor().execute(() -> {
                AutoOpen status = checker.performCheck();
                if (status == AutoOpen.VALID) {
                    for (DocAccessChecker old : externalAbos)
                        if (old.getType() == checker.getType()) externalAbos.remove(old);
                    externalAbos.add(checker);
                    externalAbosChanged();
                }
                EventBus.post(status == AutoOpen.VALID ? "evExternalAboCheckStatusValid"
                        : status == AutoOpen.INVALID ? "evExternalAboCheckStatusInvalid"
                        : "evExternalAboCheckStatusFailedToCheck", checker);
            });
        } else if (restoreExternalAbo(checker)) {
            externalAbos.add(checker);
            App.get().getScheduledExecutor().execute(() -> {
                AutoOpen status = checker.performCheck();
                if (status == AutoOpen.INVALID) externalAbos.remove(checker);
                // an unanswered check keeps the saved rights
                if (status != AutoOpen.FAILED_TO_CHECK) externalAbosChanged();
            });
        }
    }

    /** Forgets [checker] (signed out). */
    public void removeExternalAbo(DocAccessChecker checker) {
        if (externalAbos.remove(checker)) externalAbosChanged();
    }

    /** The first kept (valid) external subscription, or null. */
    public DocAccessChecker getFirstValidExternalAbo() {
        ensureExternalAbosLoaded();
        return externalAbos.isEmpty() ? null : externalAbos.get(0);
    }

    public List<DocAccessChecker> getExternalAbos() {
        ensureExternalAbosLoaded();
        return new ArrayList<>(externalAbos);
    }

    /** Whether a kept external subscription covers [issue]. */
    public boolean hasExternalAboAccess(app.config.Issue issue) {
        ensureExternalAbosLoaded();
        for (DocAccessChecker checker : externalAbos)
            if (checker.hasDocAccess(issue)) return true;
        return false;
    }

    private File externalAbosFile() {
        return new File(App.get().getFilesDir(), EXTERNAL_ABOS_FILE);
    }

    private void externalAbosChanged() {
        saveExternalAbos();
        EventBus.post("evDocAccessUpdated", null);
    }

    /** The file holds, for each kept checker: its type, the length of its data and the data. */
    private synchronized void saveExternalAbos() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(externalAbosFile()))) {
            out.writeInt(externalAbos.size());
            for (DocAccessChecker checker : externalAbos) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                checker.writeTo(new DataOutputStream(data));
                out.writeInt(checker.getType());
                out.writeInt(data.size());
                data.writeTo(out);
            }
        } catch (IOException e) {
            externalAbosFile().delete();
        }
    }

    private synchronized boolean restoreExternalAbo(DocAccessChecker checker) {
        File file = externalAbosFile();
        if (!file.exists()) return false;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int n = in.readInt(); n > 0; n--) {
                int type = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == checker.getType())
                    return checker.readFrom(new DataInputStream(new ByteArrayInputStream(data)));
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    // ---- Coupons (account): a code is sent to the coupon server of the app config ("couponCheck")
    // off the main thread; each state of the request is posted as evCouponRequestStatusUpdate
    // (data: the CouponRequest).

    /** A code sent to the coupon server. */
    public static class CouponRequest {
        public enum State {
            CREATED, QUEUED, SENDING, DONE, FAILED, FAILED_NOT_VALID_YET, FAILED_EXPIRED, FAILED_NO_CONNECTION
        }

        private final String code;
        private volatile State state = State.CREATED;

        public CouponRequest(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public State getState() {
            return state;
        }

        void setState(State state) {
            this.state = state;
            EventBus.post("evCouponRequestStatusUpdate", this);
        }
    }

    /** Sends [code] to the coupon server; the answer ends as DONE or one of the FAILED states. */
    public CouponRequest redeemCoupon(String code) {
        CouponRequest request = new CouponRequest(code);
        request.setState(CouponRequest.State.QUEUED);
        App.get().getScheduledExecutor().execute(() -> {
            request.setState(CouponRequest.State.SENDING);
            request.setState(sendCoupon(code));
        });
        return request;
    }

    private CouponRequest.State sendCoupon(String code) {
        ViewState state = App.get().getViewState();
        String url = state != null && state.getConfig() != null ? state.getConfig().getCouponCheckUrl() : null;
        if (url == null) return CouponRequest.State.FAILED_NO_CONNECTION;
        try {
            JSONObject body = new JSONObject()
                    .put("code", code)
                    .put("appId", App.get().getAppConfig().getApplicationId());
            OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
            HttpRequests.Response response = App.get().getHttpRequests()
                    .newRequest(Uri.parse(url), client).setJsonBody(body).execute();
            if (!response.isCompleted() || response.getStatusCode() >= 500 || response.getBody() == null)
                return CouponRequest.State.FAILED_NO_CONNECTION;
            switch (new JSONObject(response.getBody()).optString("status")) {
                case "ok":
                    EventBus.post("evDocAccessUpdated", null);
                    return CouponRequest.State.DONE;
                case "notValidYet":
                    return CouponRequest.State.FAILED_NOT_VALID_YET;
                case "expired":
                    return CouponRequest.State.FAILED_EXPIRED;
                default:
                    return CouponRequest.State.FAILED;
            }
        } catch (Exception e) {
            return CouponRequest.State.FAILED;
        }
    }
}
