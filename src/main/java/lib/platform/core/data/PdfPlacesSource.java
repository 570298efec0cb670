package lib.platform.core.data;

import com.obnomex.p4p.core.DataSource;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import shared.lib.app.config.PdfPlaces;

/**
 * The catalog as a data source of the app init ("p4pPdfPlaces"): the server sends the catalog
 * JSON zipped (the config's "pubPdfPlacesJSONZIP"); a plain JSON answer is read as well.
 */
public class PdfPlacesSource extends DataSource<PdfPlaces> {
    private volatile PdfPlaces content;

    @Override
    public void read(InputStream in) throws Exception {
        BufferedInputStream data = new BufferedInputStream(in);
        data.mark(4);
        boolean zipped = data.read() == 'P' && data.read() == 'K';
        data.reset();
        String json;
        if (zipped) {
            ZipInputStream zip = new ZipInputStream(data);
            ZipEntry entry = zip.getNextEntry();
            while (entry != null && (entry.isDirectory() || !entry.getName().endsWith(".json"))) entry = zip.getNextEntry();
            if (entry == null) throw new IOException("no catalog JSON in the zip");
            json = readAll(zip);
        } else {
            json = readAll(data);
        }
        content = new PdfPlaces(new JSONObject(json));
    }

    /** The catalog read last; null before. */
    public PdfPlaces getContent() {
        return content;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
