package lib.reader.base.model.issues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.config.Issue;

/**
 * The folder of one issue on the device and where its download stands: state() is STATE_NONE
 * (nothing there), STATE_DOWNLOADING, STATE_QUEUED, STATE_COMPLETE (all files there) or
 * STATE_PARTIAL (some files there, the download stopped). A complete dir holds the marker file
 * ".complete" with the version of the issue's files. The issue store (LocalIssueStore) changes it.
 */
public class IssueDir {
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_QUEUED = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_PARTIAL = 4;

    private static final String COMPLETE_MARKER = ".complete";

    private final File file;
    private volatile Issue issue;
    private volatile int state;
    private volatile long bytesDone;

    /** The dir of [issue] in [file]; its state is read from what the folder holds. */
    public IssueDir(Issue issue, File file) {
        this.issue = issue;
        this.file = file;
        if (new File(file, COMPLETE_MARKER).isFile()) state = STATE_COMPLETE;
        else state = getSize() > 0 ? STATE_PARTIAL : STATE_NONE;
    }

    /** Where a download of a dir stands: bytes done of bytes to do. */
    public static final class Progress {
        private final long done;
        private final long total;

        public Progress(long done, long total) {
            this.done = done;
            this.total = total;
        }

        /** The progress on a scale of 0..[scale]. */
        public int getProgress(int scale) {
            if (total <= 0) return 0;
            return (int) Math.min(scale, done * scale / total);
        }

        public int scaleTo(int scale) {
            return getProgress(scale);
        }
    }

    public Issue getIssue() {
        return issue;
    }

    /** Keeps the newest catalog entry of the issue. */
    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public int getIssueId() {
        return issue.getId();
    }

    public int getId() {
        return getIssueId();
    }

    public int id() {
        return getIssueId();
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public int getState() {
        return state;
    }

    public int state() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public boolean isComplete() {
        return state == STATE_COMPLETE;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public Progress getProgress() {
        long total = issue.getDownloadSize();
        return new Progress(state == STATE_COMPLETE ? total : bytesDone, total);
    }

    /** Bytes of the issue's files in the folder. */
    public long getSize() {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) if (f.isFile() && !f.getName().equals(COMPLETE_MARKER)) size += f.length();
        return size;
    }

    /** The version of the files downloaded, 0 when the dir is not complete. */
    public int getDownloadedVersion() {
        File marker = new File(file, COMPLETE_MARKER);
        try (FileInputStream in = new FileInputStream(marker)) {
            byte[] bytes = new byte[32];
            int n = in.read(bytes);
            return Integer.parseInt(new String(bytes, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /** Marks the dir complete with the version of the issue's files. */
    public void writeComplete() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(file, COMPLETE_MARKER))) {
            out.write(String.valueOf(issue.getVersion()).getBytes(StandardCharsets.UTF_8));
        }
        state = STATE_COMPLETE;
    }

    /** Deletes the folder with everything in it. */
    public void deleteFiles() {
        delete(file);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File child : children) delete(child);
        f.delete();
    }
}
