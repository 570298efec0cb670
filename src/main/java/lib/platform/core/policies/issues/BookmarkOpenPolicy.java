package lib.platform.core.policies.issues;

import android.content.Intent;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.P4PBaseActivity;
import com.obnomex.p4p.tmgs.TmgsArticle;
import com.obnomex.pdf.PdfReader;
import com.obnomex.pdf.PdfReaderActivity;

import java.io.File;

import app.config.AboProduct;
import app.config.Issue;
import delius.klasing.android.R;
import lib.kiosk.core.service.user.UserIssuesPolicy;

/**
 * What happens to an issue or bookmark the user opens: open it in its reader, download it, or ask
 * for access (paywall). The app's subclass is IssueActionHandler: it shows the paywall and starts
 * the EPUB reader; this base opens PDF issues in the PDF reader (PdfReader's activity with the
 * extras of PdfReaderActivity) and downloads through the issue store.
 */
public class BookmarkOpenPolicy {

    /** The intent that opens a PDF issue in the PDF reader. */
    public static class PdfOpener {
        public final Intent intent;

        public PdfOpener(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    /**
     * Opens [issue] in its reader: the paywall when the user has no access (in [viewMode] a PDF issue
     * with a preview opens as that preview instead), nothing when it is not on the device; true when
     * a screen was opened. Without a page ([pageIndex] -1) a search hit ([data] a TmgsArticle) opens
     * at its page.
     */
    public boolean openIssue(P4PBaseActivity activity, Issue issue, int pageIndex, boolean viewMode, Object sender, Object data) {
        if (activity == null || issue == null) return false;
        if (pageIndex < 0 && data instanceof TmgsArticle) pageIndex = ((TmgsArticle) data).getPageIndex();
        boolean preview = viewMode && issue.isPdf() && issue.getPreviewPages() > 0;
        if (!issue.hasAccess() && !preview) return requestIssueAccess(activity, issue, null, sender, data);
        if (!issue.getIssueDir().isComplete()) return false;
        return issue.isEpub() ? openEpub(activity, issue, pageIndex) : openPdf(activity, issue, pageIndex, viewMode, sender, data, -1);
    }

    public boolean open(P4PBaseActivity activity, Issue issue, int pageIndex, boolean viewMode, Object sender, Object data) {
        return openIssue(activity, issue, pageIndex, viewMode, sender, data);
    }

    /** Opens an EPUB issue; the app's reader does it (IssueActionHandler). */
    public boolean openEpub(P4PBaseActivity activity, Issue issue, int pageIndex) {
        return false;
    }

    public boolean openPdf(P4PBaseActivity activity, Issue issue, int pageIndex, boolean viewMode, Object sender, Object data, int articleId) {
        PdfOpener opener = preparePdfOpener(activity, issue, pageIndex, false, viewMode);
        if (opener == null) return false;
        activity.startActivity(opener.intent);
        return true;
    }

    /**
     * The PDF reader's intent for [issue]'s PDF file; null when the issue's folder has none. Without
     * access to the issue (or for a [preview]) the reader shows only the preview pages; null when the
     * issue has no preview then.
     */
    public PdfOpener preparePdfOpener(P4PBaseActivity activity, Issue issue, int pageIndex, boolean preview, boolean viewMode) {
        boolean previewOnly = preview || !issue.hasAccess();
        if (previewOnly && issue.getPreviewPages() <= 0) return null;
        File pdf = null;
        File[] files = issue.getDir().listFiles();
        if (files != null) for (File file : files) if (file.getName().endsWith(".pdf")) pdf = file;
        if (pdf == null) return null;
        Intent intent = new Intent(activity, PdfReader.getDefaultConfig().getReaderActivityClass());
        intent.putExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH, pdf.getPath());
        intent.putExtra(PdfReaderActivity.EXTRA_PDF_TITLE, issue.getTitle());
        if (issue.getPublicationDate() != null) intent.putExtra(PdfReaderActivity.EXTRA_PDF_RELEASE_DATE, issue.getPublicationDate().getTime());
        if (pageIndex >= 0) intent.putExtra(PdfReaderActivity.EXTRA_PDF_PAGE_INDEX, pageIndex);
        if (previewOnly) intent.putExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, issue.getPreviewPages());
        return new PdfOpener(intent);
    }

    /** Shows what the user can buy to read [issue]; the app's paywall does it (IssueActionHandler). */
    public boolean showPaywall(P4PBaseActivity activity, Issue issue, AboProduct product, Object sender, Object data) {
        return false;
    }

    /** The user has no access to [issue]: the paywall. */
    public boolean requestIssueAccess(P4PBaseActivity activity, Issue issue, AboProduct product, Object sender, Object data) {
        if (activity == null) return false;
        return showPaywall(activity, issue, product, sender == null ? this : sender, data);
    }

    /** Downloads [issue], or asks for access first when the user has none. */
    public boolean startDownload(Issue issue) {
        if (!issue.hasAccess()) return requestIssueAccess(App.get().getCurrentActivity(), issue, null, this, null);
        issue.getDownloadController().startDownload();
        return true;
    }

    public boolean downloadIssue(Issue issue) {
        return startDownload(issue);
    }

    /**
     * Does what [issue] needs next: ask for access, open it when it is on the device, download it
     * when it is not (a running download goes on).
     */
    public boolean handleIssue(Issue issue, Object sender) {
        P4PBaseActivity activity = App.get().getCurrentActivity();
        if (!issue.hasAccess()) return requestIssueAccess(activity, issue, null, sender, null);
        if (issue.getIssueDir().isComplete()) return openIssue(activity, issue, -1, false, sender, null);
        if (App.get().getDownloadManager().isDownloading(issue)) return false;
        return startDownload(issue);
    }

    /** Asks what to do with a downloaded issue: open it or delete it from the device. */
    public void showIssueDialog(P4PBaseActivity activity, Issue issue, AboProduct product, Object sender, Object data) {
        App app = App.get();
        app.getDialogManager().create(issue.getTitle())
                .setPositiveButton(R.string.kiosk_issue_open, new com.obnomex.p4p.core.DialogAction() {
                    @Override
                    public void execute() {
                        openIssue(app.getCurrentActivity(), issue, -1, false, sender, data);
                    }
                })
                .setNegativeButton(R.string.kiosk_issue_delete, new com.obnomex.p4p.core.DialogAction() {
                    @Override
                    public void execute() {
                        UserIssuesPolicy.UserIssuesModel.Batch batch = app.getUserIssuesPolicy().getUserIssuesModel().edit();
                        batch.removeIssue(issue.getId());
                        issue.getDownloadController().delete();
                        batch.commit(true);
                    }
                })
                .setNeutralButton(R.string.kiosk_issue_cancel, null)
                .show();
    }
}
