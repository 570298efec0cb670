package lib.platform.core.policies.access;

/**
 * Who may open what: the access model of purchases, subscriptions and coupons. The app's subclass
 * (ExternalAboPolicy) adds external subscriptions in loadExternalAbos. The access model, purchases,
 * coupons and restore belong to «Paywall and purchases» and «Account», which add them here.
 */
public class AccessPolicy {
    /** Whether purchases or subscriptions give access to [issue]; none are known here. */
    public boolean hasDocAccess(app.config.Issue issue) {
        return false;
    }

    /** Registers the app's external subscriptions (called when access is (re)loaded). */
    public void loadExternalAbos() {
    }
}
