package lib.reader.base.model.issues;

import app.config.Issue;

/**
 * What happened to an issue dir, posted by the issue store on the bus as "evIssueDirUpdate".
 */
public class IssueDirEvent {
    /** The kinds of change. */
    public enum Type {
        QUEUED, PROGRESS, COMPLETE, ERROR, STARTED, CANCELLED, MOVED, UPDATED, REMOVED
    }

    private final Type type;
    private final IssueDir issueDir;
    private final IssueDir.Progress progress;
    private final String error;

    public IssueDirEvent(Type type, IssueDir issueDir, String error) {
        this.type = type;
        this.issueDir = issueDir;
        this.progress = issueDir.getProgress();
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public IssueDir getIssueDir() {
        return issueDir;
    }

    public IssueDir getDir() {
        return issueDir;
    }

    public IssueDir dir() {
        return issueDir;
    }

    public Issue getIssue() {
        return issueDir.getIssue();
    }

    /** A download finished and its files are all there. */
    public boolean isSuccess() {
        return type == Type.COMPLETE;
    }

    /** The issue can be opened now. */
    public boolean isReady() {
        return type == Type.COMPLETE && issueDir.isComplete();
    }

    /** Whether the event is about [issue] (the issue of its dir). */
    public boolean equals(Issue issue) {
        return issue != null && issue.equals(getIssue());
    }

    public boolean isDownloadProgress() {
        return type == Type.QUEUED || type == Type.STARTED || type == Type.PROGRESS;
    }

    public boolean isDownloadError() {
        return type == Type.ERROR;
    }

    /** The progress of the download when the event was posted. */
    public IssueDir.Progress getProgress() {
        return progress;
    }

    /** What went wrong (ERROR), null otherwise. */
    public String getError() {
        return error;
    }
}
