package app.reader;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The engine's local HTTP server. It serves the files of the books it was given (addBook) at
 * http://localhost:&lt;port&gt;/&lt;book name&gt;/&lt;path in the book&gt; to the WebViews, the parser and the
 * audio player: from the .epub zip, or from a folder where the book is unpacked. AcceptLoop takes
 * the connections, one PageConnection thread answers each.
 */
public class PageHandle {
    ServerSocket serverSocket;
    final Map<String, File> books = new HashMap<>();
    final Map<String, ZipFile> zips = new HashMap<>();
    /** Leaves out resources the reader does not want (ResourceFilter); may be null. */
    ResourceListener filter;
    /** Content the host supplies itself (ReaderView.setTouchListener); asked first; may be null. */
    ResourceResolver resolver;

    /** Listens on localhost only; port 0 takes a free port. */
    public PageHandle(int port) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new AcceptLoop(this), "epub-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return this.serverSocket.getLocalPort();
    }

    /** Serves a book under its name: an .epub file, or a folder holding the unpacked book. */
    public synchronized void addBook(String bookName, File file) {
        this.books.put(bookName, file);
    }

    public synchronized void stop() {
        try {
            this.serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (ZipFile zip : this.zips.values()) {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.zips.clear();
    }

    /**
     * The answer for a decoded request path such as "/book/OEBPS/ch1.xhtml": 200 with the file,
     * 404 when the book or the file is unknown or the filter leaves it out.
     */
    ResourceConfig serve(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        if (slash <= 0) return notFound(path);
        String bookName = p.substring(0, slash);
        String inner = p.substring(slash + 1);
        try {
            if (this.filter != null && this.filter.isIgnoredResource(inner)) return notFound(path);
            InputStream in = null;
            long length = -1;
            if (this.resolver != null && this.resolver.exists(bookName, inner)) {
                ChapterStream cs = this.resolver.load(bookName, inner);
                if (cs != null) in = cs.stream;
            }
            if (in == null) {
                File book;
                synchronized (this) {
                    book = this.books.get(bookName);
                }
                if (book == null || inner.contains("..")) return notFound(path);
                if (book.isDirectory()) {
                    File f = new File(book, inner);
                    if (!f.isFile()) return notFound(path);
                    in = new FileInputStream(f);
                    length = f.length();
                } else {
                    ZipFile zip = zipOf(bookName, book);
                    ZipEntry entry = zip.getEntry(inner);
                    if (entry == null || entry.isDirectory()) return notFound(path);
                    in = zip.getInputStream(entry);
                    length = entry.getSize();
                }
            }
            ResourceConfig ok = new ResourceConfig(this, "200 OK", mimeType(inner), in);
            if (length >= 0) ResourceConfig.setProperty(ok, "Content-Length", String.valueOf(length));
            return ok;
        } catch (IOException e) {
            Log.w("SKYEPUB", "cannot serve " + path + ": " + e);
            return notFound(path);
        }
    }

    private synchronized ZipFile zipOf(String bookName, File file) throws IOException {
        ZipFile zip = this.zips.get(bookName);
        if (zip == null) {
            zip = new ZipFile(file);
            this.zips.put(bookName, zip);
        }
        return zip;
    }

    private ResourceConfig notFound(String path) {
        return new ResourceConfig(this, "404 Not Found", "text/plain", "Not found: " + path);
    }

    static String mimeType(String name) {
        String n = name.toLowerCase(Locale.US);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "xhtml": case "xht": return "application/xhtml+xml";
            case "html": case "htm": return "text/html";
            case "css": return "text/css";
            case "js": return "application/javascript";
            case "xml": case "opf": case "ncx": case "smil": return "application/xml";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "svg": return "image/svg+xml";
            case "ttf": return "font/ttf";
            case "otf": return "font/otf";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": return "audio/mp4";
            case "ogg": return "audio/ogg";
            default: return "application/octet-stream";
        }
    }
}
