package com.obnomex.p4p.policies.bookmarks.cloud;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.ViewState;

import java.io.File;

import app.config.Issue;

/**
 * One cloud bookmark of the user: a place in a document (issue) with what the reader needs to go
 * back there. Its content (for an EPUB bookmark the page position as JSON) lies in a file of the
 * store; the record itself is kept by {@link CloudBookmarksPolicy} and synchronized with the
 * bookmarks server. Any reader can keep its bookmarks here under its own type.
 */
public class Bookmark {
    /** Type of EPUB bookmarks; PDF bookmarks use other types. */
    public static final int TYPE_EPUB = 7;
    /** Type of the bookmarks of a PDF issue's page (pageNumber: the page's index in the PDF, 0 = cover). */
    public static final int TYPE_PDF = 1;

    String id;
    /** Raised on every local change; the higher revision wins when two devices changed it. */
    long revision;
    int type;
    int documentId;
    int issueId;
    int pageNumber;
    String articleId;
    double position;
    /** Creation time, milliseconds since 1970. */
    long date;
    String title;
    String filePath;
    /** Removed by the user; kept until the server has been told. */
    boolean deleted;
    /** Changed here since the last synchronization. */
    boolean dirty;

    Bookmark() {
    }

    public String getId() {
        return id;
    }

    public long getRevision() {
        return revision;
    }

    public int getType() {
        return type;
    }

    public int getDocumentId() {
        return documentId;
    }

    public int getIssueId() {
        return issueId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** The file holding the bookmark's content (set by {@link #setFilePath}). */
    public File getContentFile() {
        return filePath == null ? null : new File(filePath);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The document the store wrote the content to. */
    public Document getDocument() {
        return new Document(CloudBookmarksPolicy.get().contentFileOf(id));
    }

    /** The issue last found for the bookmark: a bookmark once listed keeps it (not stored). */
    private transient Issue issue;

    /** The catalog's issue the bookmark is in (the last one found when the catalog lacks it now; null before). */
    public Issue getIssue() {
        App app = App.get();
        ViewState state = app == null ? null : app.getViewState();
        Issue found = state == null || state.getPdfPlaces() == null ? null : state.getPdfPlaces().findIssue(issueId);
        return found == null ? issue : (issue = found);
    }

    /** Whether the bookmark's issue is on the device, so that it opens at once. */
    public boolean isOpened() {
        Issue issue = getIssue();
        return issue != null && issue.getIssueDir().isComplete();
    }

    /** The picture of the bookmarked page the reader left in the store (it may not exist). */
    public File localFile() {
        return CloudBookmarksPolicy.get().thumbnailFileOf(id);
    }

    /** Removes the bookmark here and, at the next synchronization, on the server. */
    public void delete() {
        CloudBookmarksPolicy.get().removeBookmark(this);
    }

    /** Where a bookmark's content lies. */
    public static class Document {
        private final File file;

        public Document(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
