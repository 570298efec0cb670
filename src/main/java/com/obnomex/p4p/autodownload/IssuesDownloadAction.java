package com.obnomex.p4p.autodownload;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.ViewState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.GroupInfo;
import app.config.Issue;
import delius.klasing.android.R;
import lib.reader.base.model.issues.IssueDir;
import shared.lib.app.config.PdfPlaces;

/**
 * The issues an auto-download push names: in its action ("download?pdfDocumentIds=1001,1002",
 * "download?pdfPlaceIds=10") or in its data (keys "pdfDocumentIds", "pdfPlaceIds", comma-separated
 * ids). Document ids are issues; place ids are groups, of which the newest issue is downloaded.
 */
public class IssuesDownloadAction extends AutoDownloadService.DownloadAction {
    private static final Pattern IDS = Pattern.compile("(" + AutoDownloadService.ACTION_DOWNLOAD_PDF_IDS + "|"
            + AutoDownloadService.ACTION_DOWNLOAD_GROUP_IDS + ")[=/:]([0-9,]+)");

    private final Set<Integer> issueIds = new LinkedHashSet<>();
    private final Set<Integer> groupIds = new LinkedHashSet<>();

    public IssuesDownloadAction(String action, Map<String, String> pushData) {
        if (action != null) read(action);
        if (pushData != null) {
            for (String key : new String[]{AutoDownloadService.ACTION_DOWNLOAD_PDF_IDS, AutoDownloadService.ACTION_DOWNLOAD_GROUP_IDS}) {
                if (pushData.get(key) != null) read(key + "=" + pushData.get(key));
            }
        }
    }

    private void read(String text) {
        Matcher matcher = IDS.matcher(text);
        while (matcher.find()) {
            Set<Integer> target = matcher.group(1).equals(AutoDownloadService.ACTION_DOWNLOAD_PDF_IDS) ? issueIds : groupIds;
            for (String id : matcher.group(2).split(",")) if (!id.isEmpty()) target.add(Integer.valueOf(id));
        }
    }

    @Override
    public Issue[] getDocuments(ViewState appState) {
        PdfPlaces catalog = appState.getPdfPlaces();
        Set<Issue> result = new LinkedHashSet<>();
        if (catalog != null) {
            for (int id : issueIds) {
                Issue issue = catalog.findIssue(id);
                if (issue != null) result.add(issue);
            }
            for (int id : groupIds) {
                GroupInfo group = catalog.findGroup(id);
                Issue latest = group == null ? null : group.getLatestIssue();
                if (latest != null) result.add(latest);
            }
        }
        return result.toArray(new Issue[0]);
    }

    @Override
    public NotificationCompat.Builder createProgressBuilder() {
        Context context = App.get();
        return AutoDownloadService.newNotificationBuilder(context)
                .setContentText(context.getString(R.string.autoDownloadProgress, titles(false)));
    }

    /** The end notice names the issues downloaded, or those that were not; nothing to download gives none. */
    @Override
    public NotificationCompat.Builder createFinishedBuilder(boolean success) {
        if (docs == null || docs.length == 0) return null;
        Context context = App.get();
        return AutoDownloadService.newNotificationBuilder(context)
                .setContentText(context.getString(success ? R.string.autoDownloadFinished : R.string.autoDownloadFailed, titles(!success)));
    }

    /** The titles of the issues (only those not downloaded when [failed]), comma-separated. */
    private String titles(boolean failed) {
        List<String> titles = new ArrayList<>();
        if (docs != null) for (Issue issue : docs) if (!failed || notDownloaded(issue)) titles.add(issue.getTitle());
        return android.text.TextUtils.join(", ", titles);
    }

    /**
     * Whether [issue] failed: no access (it was not downloaded), or its download stopped (nothing or
     * part of it on the device; one that reached its end is downloading or complete).
     */
    private static boolean notDownloaded(Issue issue) {
        int state = issue.getIssueDir().getState();
        return !App.get().getAccessManager().hasDocAccess(issue) || state == IssueDir.STATE_NONE || state == IssueDir.STATE_PARTIAL;
    }
}
