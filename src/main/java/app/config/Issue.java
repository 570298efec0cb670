package app.config;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.ViewState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lib.kiosk.core.service.issues.download.controller.IssueDownloadController;
import lib.reader.base.model.issues.IssueDir;

/**
 * One document of the catalog (a magazine issue or a book) as the content server lists it: its
 * ids, names, date, type (PDF or EPUB), whether it is free, and its files. Where it stands on the
 * device (its issue dir, download state and progress) comes from the issue store
 * (App.getDownloadManager()). Two issues are equal when their ids are.
 */
public class Issue {
    private final int id;
    private final int groupId;
    private final String name;
    private final String title;
    private final String type;
    private final boolean free;
    private final boolean listed;
    private final boolean live;
    private final boolean excludedFromSearch;
    private final Date publicationDate;
    private final int version;
    private final List<FileInfo> files;
    private final AboProduct singleProduct;
    private final boolean previewEnabled;
    private final boolean special;
    private final int pageCount;
    private GroupInfo group;

    /** One file of an issue: its name on the server (and on the device) and its size in bytes. */
    public static final class FileInfo {
        public final String name;
        public final long size;

        FileInfo(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    public Issue(JSONObject json, int groupId) {
        this.id = json.optInt("id", -1);
        this.groupId = groupId;
        this.name = json.optString("name", "");
        this.title = json.optString("title", name);
        this.type = json.optString("type", "pdf");
        this.free = json.optBoolean("free", false);
        this.listed = json.optBoolean("listed", true);
        this.live = json.optBoolean("live", true);
        this.excludedFromSearch = json.optBoolean("excludedFromSearch", false);
        this.publicationDate = parseDate(json.optString("publicationDate", null));
        this.version = json.optInt("version", 1);
        String product = json.optString("product", "");
        this.singleProduct = product.isEmpty() ? null : new AboProduct(product, AboProduct.Type.SINGLE, 0);
        this.previewEnabled = json.optBoolean("preview", false);
        this.special = json.optBoolean("special", false);
        this.pageCount = json.optInt("pageCount", 0);
        List<FileInfo> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("files");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject file = array.optJSONObject(i);
            if (file != null) list.add(new FileInfo(file.optString("name"), file.optLong("size")));
        }
        this.files = Collections.unmodifiableList(list);
    }

    private static Date parseDate(String text) {
        if (text == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    void setGroup(GroupInfo group) {
        this.group = group;
    }

    public int getId() {
        return id;
    }

    public int id() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    /** The issue's number as printed, e.g. "2024/1" (volume/number). */
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /** The publication (group) the issue belongs to. */
    public GroupInfo getGroup() {
        return group;
    }

    public GroupInfo getGroupInfo() {
        return group;
    }

    public GroupInfo getPublication() {
        return group;
    }

    public boolean isEpub() {
        return "epub".equals(type);
    }

    public boolean isPdf() {
        return !isEpub();
    }

    /** Free issues need no purchase. */
    public boolean isFree() {
        return free;
    }

    /** Shown in the kiosk's lanes. */
    public boolean isListed() {
        return listed;
    }

    public boolean isLive() {
        return live;
    }

    /** Left out of the full-text search (its group is then not searched). */
    public boolean isExcludedFromSearch() {
        return excludedFromSearch;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public Date getDate() {
        return publicationDate;
    }

    public Date getReleaseDate() {
        return publicationDate;
    }

    /** Issues sort by publication date. */
    public Date getSortKey() {
        return publicationDate;
    }

    public int getYear() {
        if (publicationDate == null) return -1;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(publicationDate);
        return calendar.get(Calendar.YEAR);
    }

    /** The version of the issue's files on the server; a newer one than on the device is an update. */
    public int getVersion() {
        return version;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    /** The number of pages the catalog gives (0 when it gives none). */
    public int getPageCount() {
        return pageCount;
    }

    /** Whether the issue comes as a page package (PPD): a zip of one PDF per page. */
    public boolean hasPpdZip() {
        return getDecodeSource() != null;
    }

    /** The file name of the issue's page package, null when it has none. */
    public String getDecodeSource() {
        for (FileInfo file : files) if (file.name.toLowerCase(Locale.ROOT).endsWith(".zip")) return file.name;
        return null;
    }

    /** Parameters of the page package's decoding: none, the served packages hold plain PDFs. */
    public Object getDecodeParams() {
        return null;
    }

    /** Bytes to download: the sum of the file sizes. */
    public long getDownloadSize() {
        long size = 0;
        for (FileInfo file : files) size += file.size;
        return size;
    }

    public Long getSize() {
        return getDownloadSize();
    }

    /** Bytes of the issue on the device. */
    public long getDownloadedSize() {
        return getIssueDir().getSize();
    }

    /**
     * Whether the user may read the issue: free issues always, the others when the access policy
     * (purchases and subscriptions) grants them.
     */
    public boolean hasAccess() {
        return free || App.get().getAccessPolicy().hasDocAccess(this);
    }

    public boolean isAccessible() {
        return hasAccess();
    }

    /** Readable on the device now: accessible and downloaded completely. */
    public boolean isAvailable() {
        return hasAccess() && getIssueDir().isComplete();
    }

    /** URL of the cover image the app config names for this issue; null before the app init. */
    public String getCoverUrl(boolean big) {
        ViewState state = App.get().getViewState();
        if (state == null || state.getConfig() == null) return null;
        return state.getConfig().getCoverUrl(big, groupId, id);
    }

    /** Changes when the issue's files change, so cached covers are loaded again. */
    public Object getCoverVersion() {
        return id + "-" + version;
    }

    /** The issue's folder on the device. */
    public File getDir() {
        return getIssueDir().getFile();
    }

    public IssueDir getIssueDir() {
        return App.get().getDownloadManager().getIssueDir(this);
    }

    /** The issue's local dir: its state() tells whether it is downloaded, downloading, queued... */
    public IssueDir getDownload() {
        return getIssueDir();
    }

    /** The issue's local dir; its getStatus() is the state of the download (IssueDir.STATE_*). */
    public IssueDir getDownloadInfo() {
        return getIssueDir();
    }

    public IssueDir.Progress getDownloadProgress() {
        return getIssueDir().getProgress();
    }

    public IssueDownloadController getDownloadController() {
        return App.get().getDownloadManager().getController(this);
    }

    /** The newer version on the server when the one downloaded is older; null otherwise. */
    public Integer getUpdate() {
        IssueDir dir = getIssueDir();
        return dir.isComplete() && dir.getDownloadedVersion() < version ? version : null;
    }

    /** The issue's dir in the issue store (state() 3: on the device). */
    public IssueDir dir() {
        return getIssueDir();
    }

    /** Bytes of the issue's files (shown on the paywall). */
    public long getFileSize() {
        return getDownloadSize();
    }

    /** A special issue: the paywall shows its bare date and no release period. */
    public boolean isSpecial() {
        return special;
    }

    /** The publication date as the user reads it (the catalog's day, in UTC), "" without a date. */
    public String getDisplayDate() {
        if (publicationDate == null) return "";
        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(publicationDate);
    }

    /** The product that buys this single issue; null for a free issue or one not sold alone. */
    public AboProduct getSinglePurchaseProductAvailablePerDoc() {
        return free ? null : singleProduct;
    }

    /** Whether subscriptions of the issue's publication are on offer. */
    public boolean isAboAvailable() {
        return !free && group != null && !group.getAboProducts().isEmpty();
    }

    /**
     * The subscriptions of the issue's publication; without those the user already has when
     * [withoutOwned].
     */
    public List<AboProduct> getAboProducts(boolean withoutOwned) {
        List<AboProduct> products = new ArrayList<>();
        if (group == null) return products;
        lib.platform.core.policies.access.AccessModel owned = withoutOwned ? App.get().getAccessPolicy().getAccessModel() : null;
        for (AboProduct product : group.getAboProducts())
            if (owned == null || !owned.owns(product.getProductId())) products.add(product);
        return products;
    }

    /** Whether the issue may be previewed (its group's preview config says how many pages). */
    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /** The pages a preview shows; 0 when the issue has no preview. */
    public int getPreviewPages() {
        GroupInfo.PreviewConfig config = group == null ? null : group.getPreviewConfig();
        return previewEnabled && config != null ? config.getPreviewPages() : 0;
    }

    /** Whether a bundle on offer holds the issue. */
    public boolean hasBundle() {
        ViewState state = App.get().getViewState();
        PurchaseStore bundles = state == null ? null : state.getBundles();
        return bundles != null && bundles.findBundleFor(id) != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Issue && ((Issue) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Issue{" + id + " " + title + "}";
    }
}
