package lib.kiosk.core.service.issues.download.controller;

import app.config.Issue;
import lib.reader.base.model.issues.storage.local.LocalIssueStore;

/** Starts or deletes the download of one issue in the issue store. */
public class IssueDownloadController {
    private final LocalIssueStore store;
    private final Issue issue;

    public IssueDownloadController(LocalIssueStore store, Issue issue) {
        this.store = store;
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }

    /** The state of the issue's dir (IssueDir.STATE_*). */
    public int getState() {
        return store.getIssueDir(issue).getState();
    }

    public void startDownload() {
        store.download(issue);
    }

    /** Deletes the issue's files from the device. */
    public void delete() {
        store.remove(issue);
    }
}
