package lib.platform.core.policies.access;

/**
 * Who may open what: the access model of purchases, subscriptions and coupons. The app's subclass
 * (ExternalAboPolicy) adds external subscriptions in loadExternalAbos. The access model, purchases,
 * coupons and restore belong to «Paywall and purchases» and «Account», which add them here.
 */
public class AccessPolicy {
    /** Registers the app's external subscriptions (called when access is (re)loaded). */
    public void loadExternalAbos() {
    }
}
