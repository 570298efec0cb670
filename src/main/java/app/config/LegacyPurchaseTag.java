/*
 * Adapts a receipt-less purchase to PurchaseTag. The product is looked up in the catalog by
 * iabIntermediateTransactionId, and group, offer, flags and state are derived from it lazily and
 * cached in inherited fields. getGroup falls back to purchaseRecord, which only getPurchaseState
 * fills, so calling getPurchaseState first can give a group when the product lookup failed.
 */
package app.config;

import com.obnomex.p4p.core.App;
import com.obnomex.util.AppDateFormat;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LegacyPurchaseTag extends PurchaseTag {

    /**
     * Stores the receipt as null with receiptVersion 0, and captures device id, app version, OS
     * version and model at construction time.
     */
    public LegacyPurchaseTag(long id, String offerId, String originalStoreProduct,
            String iabIntermediateTransactionId, boolean status) throws UnsupportedEncodingException, ParseException {
        super(id, offerId, originalStoreProduct, iabIntermediateTransactionId, null, status);

        this.receipt = null;
        this.receiptVersion = 0;

        deviceId = App.get().getDeviceInfo().getDeviceId();
        this.iabIntermediateTransactionId = iabIntermediateTransactionId;
        appVersion = App.get().getDeviceInfo().getAppVersion();
        osVersion = App.get().getDeviceInfo().getOsVersion();
        deviceModel = App.get().getDeviceInfo().getDeviceModel();
    }

    /**
     * A null result is not cached, so the lookup is retried on each call. If the catalog returns
     * null, reading its id throws, the throw is swallowed and productId stays unchanged.
     */
    @Override
    public Product getProduct() {
        if (this.product != null)
            return this.product;
        try {
            this.product = App.get().getDataManager().getCatalog().getProductById(this.iabIntermediateTransactionId);
            this.productId = this.product.id;
        } catch (Throwable t) {
			/* ignore */
        }
        return this.product;
    }

    @Override
    public Date getDate() {
        Date d = super.getDate();
        if (d == null) {
            // fall back to a yyyy_MM_dd date embedded in the identifier
            if (iabIntermediateTransactionId != null && iabIntermediateTransactionId.length() > 0) {
                // Expands yyyy_MM_dd into four, two and two digits joined by underscores; the
                // greedy first group makes the match land on the last such run in the identifier.
                // A parsed value is also stored in date, and when no run parses, the result falls
                // back to timestamp.
                Pattern p = Pattern.compile("(.*)(" + "yyyy_MM_dd".replace("y", "[0-9]").replace("M", "[0-9]").replace("d",
                        "[0-9]") + ")(.*)");

                Matcher m = p.matcher(this.iabIntermediateTransactionId);
                while (m.find()) {
                    try {
                        String key = m.group(2);
                        d = new AppDateFormat("yyyy_MM_dd").parse(key);
                        date = d;
                    } catch (Throwable t) {
						/* ignore */
                    }
                }
            }
        }
        if (d == null)
            d = new Date(timestamp);
        return d;
    }

    @Override
    public int getFlags() {
        // Returns -1 when no offer can be resolved.
        return getOffer() == null ? -1 : getOffer().flags;
    }

    @Override
    public ProductGroup getGroup() {
        if (getProduct() != null) {
            return getProduct().group;
        } else if (purchaseRecord != null) {
            return purchaseRecord.getGroup();
        }
        return null;
    }

    @Override
    public int getGroupId() {
        return getGroup() == null ? -1 : getGroup().id;
    }

    /**
     * Tries, in order, the offer tied to the product, the offer valid at timestamp, and the offer
     * nearest to timestamp. Only a non-null result is cached, and with no group the result is
     * null.
     */
    @Override
    public Offer getOffer() {
        if (this.offer != null)
            return this.offer;
        ProductGroup group = getGroup();
        if (group != null) {
            Product product = this.getProduct();
            if (product != null)
                this.offer = group.getOffer(product);
            if (this.offer == null)
                this.offer = group.getOfferAt(new Date(timestamp));
            if (this.offer == null)
                this.offer = group.getNearestOffer(new Date(timestamp));
        }
        return this.offer;
    }

    /**
     * -1 means not yet computed, and computing it needs a transactionId. A stored purchase gives 2
     * and copies its expiryDate, and disabled validation gives 3. Otherwise the state is 1 or 0 by
     * whether the product is purchasable, or 0 with no product. Any exception leaves -1, so the
     * next call tries again.
     */
    @Override
    public int getPurchaseState() {
        if (purchaseState == -1 && transactionId != null) {
            try {
                PurchaseStore store = App.get().getDataManager().getPurchaseStore();
                this.purchaseRecord = store.findPurchase(transactionId, false);

                Product product = getProduct();
                if (purchaseRecord != null) {
                    purchaseState = 2;
                    expiryDate = purchaseRecord.expiryDate;
                } else if (validationDisabled) {
                    purchaseState = 3;
                } else if (product != null) {
                    purchaseState = product.purchasable ? 1 : 0;
                } else
                    purchaseState = 0;
            } catch (Throwable t) {
            }
        }
        return purchaseState;
    }

    @Override
    public String toString() {
        // Calls getProduct and getGroup, so printing can trigger catalog lookups.
        return "LegacyPurchaseTag={Product=" + getProduct() + ", OriginalStoreProduct=" + "'" + getOriginalStoreProduct() + '\''
                + ", Group=" + getGroup() + "}";
    }
}
