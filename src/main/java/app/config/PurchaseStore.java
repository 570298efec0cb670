package app.config;

import com.obnomex.p4p.core.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shared.lib.app.config.PdfPlaces;

/**
 * The bundles on offer, a data source of the app init ("p4pPdfBundles", from the config's
 * "bundlesJSONUrl"): {"bundles": [{"id", "productId", "name", "slug", "items": [issue ids]}]}.
 */
public class PurchaseStore extends DataSource<PurchaseStore> implements DataSource.Content {
    private volatile List<BundleInfo> bundles = Collections.emptyList();

    @Override
    public void read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        JSONArray array = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("bundles");
        List<BundleInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(new BundleInfo(array.getJSONObject(i)));
        bundles = Collections.unmodifiableList(list);
    }

    public List<BundleInfo> getBundles() {
        return bundles;
    }

    /** The bundles with at least one issue that [places] lists. */
    public List<BundleInfo> forPdfPlaces(PdfPlaces places) {
        List<BundleInfo> result = new ArrayList<>();
        for (BundleInfo bundle : bundles) if (!bundle.getItems(places).isEmpty()) result.add(bundle);
        return result;
    }

    /** The bundle sold as [productId], null when there is none. */
    public BundleInfo findBundle(String productId) {
        for (BundleInfo bundle : bundles) if (bundle.getProductId().equals(productId)) return bundle;
        return null;
    }

    /** The first bundle holding the issue [issueId], null when there is none. */
    public BundleInfo findBundleFor(int issueId) {
        for (BundleInfo bundle : bundles) if (bundle.contains(issueId)) return bundle;
        return null;
    }
}
