/*
 * Answers one HTTP request per socket on a daemon thread that the constructor starts. It reads the
 * request line and headers, passes the decoded path to PageHandle.serve, and narrows the answer to
 * one byte range when asked. It then writes the headers and body and closes both the socket and
 * the served stream. The ResourceConfig from serve carries the status, the MIME type (its path
 * field), the headers and the stream.
 */
package app.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Answers one HTTP request of the local server on its own thread: GET or HEAD of a book file,
 * with byte ranges for the audio player.
 */
class PageConnection implements Runnable {
    final PageHandle server;
    final Socket socket;

    /**
     * Building the object is enough to get the request answered; the thread is a daemon, so open
     * connections never keep the process alive.
     */
    PageConnection(PageHandle server, Socket socket) {
        this.server = server;
        this.socket = socket;
        Thread thread = new Thread(this, "epub-connection");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try (Socket s = this.socket) {
            // ISO-8859-1 maps each byte to one char, so header bytes arrive unchanged.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String range = null;
            // Headers are read up to the blank line; only Range is kept, matched
            // case-insensitively, and a later Range replaces an earlier one.
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.toLowerCase(Locale.US).startsWith("range:")) range = h.substring(6).trim();
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = s.getOutputStream();
            // Any other method, or a request line without a path, gets a 405 with no body.
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                write(out, "405 Method Not Allowed", "text/plain", null, -1, null);
                return;
            }
            String path = parts[1];
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            // "+" becomes %2B first so the decoder keeps a literal plus instead of a space, e.g.
            // "/b/a+b%20c.mp3" gives "/b/a+b c.mp3".
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            ResourceConfig answer = this.server.serve(path);
            // HEAD gets the same headers with no body; the stream is still closed in the finally
            // below.
            InputStream body = parts[0].equals("HEAD") ? null : answer.stream;
            long length = -1;
            String cl = answer.properties.getProperty("Content-Length");
            if (cl != null) length = Long.parseLong(cl);
            // A range applies only to a 200 answer of known positive length in "bytes=" units;
            // otherwise the whole file is sent.
            if (range != null && answer.name.startsWith("200") && length > 0 && range.startsWith("bytes=")) {
                String[] se = range.substring(6).split("-", -1);
                boolean suffix = se[0].isEmpty() && se.length > 1 && !se[1].isEmpty();
                // With length 1000: "bytes=200-" gives 200..999, "bytes=-100" gives 900..999, and
                // "bytes=200-5000" has its end clamped to 999.
                long start = suffix ? Math.max(0, length - Long.parseLong(se[1])) : se[0].isEmpty() ? 0 : Long.parseLong(se[0]);
                long end = !suffix && se.length > 1 && !se[1].isEmpty() ? Math.min(Long.parseLong(se[1]), length - 1) : length - 1;
                // A start past the end, e.g. "bytes=1500-" on 1000 bytes, leaves the plain 200
                // answer.
                if (start <= end) {
                    if (body != null) skipFully(body, start);
                    // For "bytes=200-499" this sets Content-Length 300 and Content-Range "bytes
                    // 200-499/1000"; length then caps the copy in write.
                    answer.properties.setProperty("Content-Length", String.valueOf(end - start + 1));
                    answer.properties.setProperty("Content-Range", "bytes " + start + "-" + end + "/" + length);
                    answer.name = "206 Partial Content";
                    length = end - start + 1;
                }
            }
            try {
                write(out, answer.name, answer.path, answer.properties, length, body);
            } finally {
                if (answer.stream != null) answer.stream.close();
            }
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    /**
     * skip may return 0 before the end of the stream, so reading one byte tells progress from the
     * end; at the end it stops without error.
     */
    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            if (k <= 0) {
                if (in.read() < 0) return;
                k = 1;
            }
            n -= k;
        }
    }

    /**
     * Connection: close means one request per connection; the header properties follow in the
     * order their map iterates.
     */
    private static void write(OutputStream out, String status, String mime, java.util.Properties headers, long length, InputStream body) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        sb.append("Content-Type: ").append(mime).append("\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        sb.append("Access-Control-Allow-Origin: *\r\n");
        sb.append("Connection: close\r\n");
        if (headers != null) {
            for (Map.Entry<Object, Object> e : headers.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            byte[] buf = new byte[16384];
            // Length -1 copies until the stream ends; otherwise exactly the counted bytes, in
            // chunks of at most 16384, so the int cast cannot overflow.
            long left = length >= 0 ? length : Long.MAX_VALUE;
            int n;
            while (left > 0 && (n = body.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
        out.flush();
    }
}
