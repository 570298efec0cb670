package com.obnomex.p4p.model;

import app.config.Issue;
import app.config.PurchaseRecord;

/**
 * The outcome of buying a single issue or a subscription on the paywall: the store's record and
 * the issue the paywall was shown for (posted with "evWelriTecPurchaseSuccess").
 */
public class PurchaseResult {
    private final PurchaseRecord record;
    private final Issue issue;
    private boolean autoOpened;

    public PurchaseResult(PurchaseRecord record, Issue issue) {
        this.record = record;
        this.issue = issue;
    }

    public PurchaseRecord getRecord() {
        return record;
    }

    public Issue issue() {
        return issue;
    }

    /** True once the bought issue is opened (after its download) without the user asking. */
    public boolean isAutoOpened() {
        return autoOpened;
    }

    public void setAutoOpened(boolean autoOpened) {
        this.autoOpened = autoOpened;
    }
}
