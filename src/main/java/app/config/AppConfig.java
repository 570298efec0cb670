/*
 * Serves one app's entry from a cached JSON configuration: findAppJson picks the object whose
 * appId equals the id read from the app at construction, and the getters then read keys from the
 * inherited data object. Most getters return the raw value or null. The date, URL-prefix,
 * hello-message, in-app-message and file-entry getters parse or build a value on first use and
 * keep it in a field, so once a field is filled, later changes to data are not seen. The object is
 * saved and restored as a single UTF string of data through writeToStream and readFromStream.
 */
package app.config;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.CachedJsonObject;
import com.obnomex.util.AppDateFormat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.p4p.data.config.ConfigStore;

public class AppConfig extends CachedJsonObject {
    /**
     * One formatter is shared by every instance, and all four date getters parse with it, each
     * inside its own synchronized method.
     */
    private static final SimpleDateFormat DATE_FORMAT = new AppDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Filled lazily by getFileHtml and keyed by the ids under "filesHTML"; null means the map is
     * not built yet.
     */
    protected HashMap<String, FileEntry> fileEntries = null;

    /**
     * Captured once in the constructor; findAppJson matches array entries against it.
     */
    protected String appId;

    public AppConfig() {
        this.appId = App.get().getAppConfig().getApplicationId();
    }

    private Date categoriesModified = null;
    private Date advertisementsModified = null;
    private Date pdfPlacesModified = null;
    private Date bundlesModified = null;
    private HelloMessage helloMessage = null;
    private com.obnomex.p4p.inappmsg.InAppMessageManager inAppMessage = null;

    /**
     * Returns the array element whose "appId" equals appId. A one-element array must match; with
     * any other length the first match wins. No match, or a JSONException while reading an
     * element, leaves through sneakyThrow as an undeclared throw.
     */
    @Override
    protected JSONObject findAppJson(JSONArray jsonArray) {
        try {
            if (jsonArray.length() == 1) {
                final JSONObject json = jsonArray.getJSONObject(0);
                final String szAppID = json.optString("appId", "");

                if (szAppID.equals(appId))
                    return json;
                throw new IllegalStateException();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject json = jsonArray.getJSONObject(i);
                    final String szAppID = json.optString("appId", "");

                    if (szAppID.equals(appId))
                        return json;
                }
            }
            throw new IllegalStateException();
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public String getBundlesUrl() {
        return data.optString("bundlesJSONUrl", null);
    }

    /**
     * Parses "bundlesJSONModified" on the first call and caches the result. A missing key returns
     * null without caching, so a later call looks again. An unparsable value is cached as new
     * Date(0), the epoch.
     */
    public synchronized Date getBundlesModified() {
        if (bundlesModified == null)
            try {
                String s = null;
                s = data.optString("bundlesJSONModified", null);

                if (s == null)
                    return null;
                else {
                    bundlesModified = DATE_FORMAT.parse(s);
                }
            } catch (ParseException e) {
                bundlesModified = new Date(0);
            }
        return bundlesModified;
    }

    public String getMinAndroidAppVersion() {
        return data.optString("minAndroidAppVersion", null);
    }

    public String getP4pLifeApiUrl() {
        return data.optString("p4plifeApiUrl", null);
    }

    /**
     * Returns an empty object when the key is absent. If "parameters" holds a non-object value,
     * optJSONObject gives null.
     */
    public JSONObject getParameters() {
        if (data.has("parameters"))
            return data.optJSONObject("parameters");
        else
            return new JSONObject();
    }

    /**
     * Same lazy parse and caching as getBundlesModified, for "pdfPlacesJSONUpdate".
     */
    public synchronized Date getPdfPlacesModified() {
        if (pdfPlacesModified == null)
            try {
                String s = null;
                s = data.optString("pdfPlacesJSONUpdate", null);

                if (s == null)
                    return null;
                else {
                    pdfPlacesModified = DATE_FORMAT.parse(s);
                }
            } catch (ParseException e) {
                pdfPlacesModified = new Date(0);
            }
        return pdfPlacesModified;
    }

    public String getPubPdfPlacesZipUrl() {
        return data.optString("pubPdfPlacesJSONZIP", null);
    }

    public JSONObject getSettings() {
        return data.optJSONObject("settings");
    }
    
    /**
     * Built on the first call from the platform base URL and companyId, then reused, so a later
     * companyId change is not reflected.
     */
    protected String pdfPlaceUrlFormat = null;

    /**
     * The result is a String.format pattern that takes a place id, a file id and a name. With
     * companyId 7, format(f, 3, 12, "a.pdf") ends in
     * /pdf/published/company/7/pdfplace/3/files/12/a.pdf.
     */
    public String getPdfPlaceUrlFormat() {
        if (pdfPlaceUrlFormat == null)
            pdfPlaceUrlFormat = App.get().getAppConfig().getPlatformBaseUrl() + "/pdf/published/company/"
                    + getCompanyId() +
                    "/pdfplace/%d/files/%d/%s";
        return this.pdfPlaceUrlFormat;
    }

    public String getPaymentsBuyUrl() {
        return data.optString("paymentsBuyV2", null);
    }

    public String getCouponCheckUrl() {
        return data.optString("couponCheck", null);
    }

    public String getPaymentsListUrl() {
        return data.optString("paymentsList", null);
    }

    /**
     * True only when the value reads as "1". A missing key defaults to "0", and any other text is
     * false.
     */
    public boolean isProbeAboOncePerApp() {
        return data.optString("probeAboOncePerApp", "0").equals("1");
    }

    public String getPaymentsProbeAboUrl() {
        return data.optString("paymentsProbeAbo", null);
    }

    /**
     * Turns every "http:" in the stored URL into "https:".
     */
    public String getPushServerUrl() {
        return data.optString("pushServerUrl", null).replace("http:", "https:");
    }

    /**
     * Replaces data with the object parsed from one modified-UTF string, the counterpart of
     * writeToStream.
     */
    @Override
    public void readFromStream(long dataVersion, InputStream is) throws IOException, JSONException {
        int ver = dataVersion < 20971520L ? -1 : dataVersion == 20971520L ? 0 : 1;

        DataInputStream in = new DataInputStream(is);
        String szData = in.readUTF();

        this.data = new JSONObject(szData);
    }

    /**
     * Writes data as one writeUTF string. DataOutputStream rejects encodings above 65535 bytes
     * with UTFDataFormatException.
     */
    @Override
    public void writeToStream(OutputStream outputStream) throws IOException {
        DataOutputStream out = new DataOutputStream(outputStream);
        String szData = data.toString();
        out.writeUTF(szData);
    }

    public String getAppIdUrl() {
        return data.optString("getAppIdUrl", null);
    }
    
    public String getRegisterDeviceUrl() {
        return data.optString("registerDeviceUrl", null);
    }
    
    public String getResetAppIdUrl() {
        return data.optString("resetAppIdUrl", null);
    }
    
    public String getSetResetFlagUrl() {
        return data.optString("setResetFlagUrl", null);
    }
    
    public String getUnregisterDeviceUrl() {
        return data.optString("unregisterDeviceUrl", null);
    }

    // //////////////// GET URLS /////////////////////

    private String pdfPlaceBaseUrl = null;

    /**
     * Builds a cover image URL from the cached published-place prefix. With companyId 7, place 3,
     * file 12 and big true, the tail is
     * /pdf/published/company/7/pdfplace/3/pages/12/pdf-12-page-0-cover-big.jpg.
     */
    public String getCoverUrl(boolean big, int iPdfPlaceId, int iFileId) {
        if (pdfPlaceBaseUrl == null)
            pdfPlaceBaseUrl = App.get().getAppConfig().getPlatformBaseUrl() + "/pdf/published/company/"
                    + getCompanyId() + "/pdfplace/";

        StringBuilder sb = new StringBuilder(pdfPlaceBaseUrl);
        sb.append(iPdfPlaceId);
        sb.append("/pages/");
        sb.append(iFileId);
        sb.append("/pdf-");
        sb.append(iFileId);

        if (big)
            sb.append("-page-0-cover-big.jpg");
        else
            sb.append("-page-0-cover.jpg");

        return sb.toString();
    }

    /**
     * Prefix for thumbnails; unlike the cover prefix, it has no "/published" segment.
     */
    private String thumbBaseUrl = null;

    /**
     * Page 5 of file 12 in place 3 for company 7 gives a URL ending in
     * /pdf/company/7/pdfplace/3/pages/12/pdf-12-page-5-thumb-gs.jpg.
     */
    public String getThumbUrl(int iPdfPlaceId, int iFileId, int iPageNr) {
        if (thumbBaseUrl == null)
            thumbBaseUrl = App.get().getAppConfig().getPlatformBaseUrl() + "/pdf/company/" + getCompanyId()
                    + "/pdfplace/";

        StringBuilder sb = new StringBuilder(thumbBaseUrl);
        sb.append(iPdfPlaceId);
        sb.append("/pages/");
        sb.append(iFileId);
        sb.append("/pdf-");
        sb.append(iFileId);
        sb.append("-page-");
        sb.append(iPageNr);
        sb.append("-thumb-gs.jpg");

        return sb.toString();
    }

    /**
     * Same lazy parse and caching as getBundlesModified, for "advertisementsJSONUpdate".
     */
    public synchronized Date getAdvertisementsModified() {
        if (advertisementsModified == null)
            try {
                String s = null;
                s = data.optString("advertisementsJSONUpdate", null);

                if (s == null)
                    return null;
                else {
                    advertisementsModified = DATE_FORMAT.parse(s);
                }
            } catch (ParseException e) {
                advertisementsModified = new Date(0);
            }
        return advertisementsModified;
    }

    public String getAdvertisementsJson() {
        return data.optString("advertisementsJSON", null);
    }

    public String getAkamaiUrl() {
        return data.optString("akamaiUrl", null);
    }

    public String getAndroidStoreLink() {
        return data.optString("androidStoreLink", "");
    }

    /**
     * Same lazy parse and caching as getBundlesModified, for "categoriesJSONUpdate".
     */
    public synchronized Date getCategoriesModified() {
        if (categoriesModified == null)
            try {
                String s = null;
                s = data.optString("categoriesJSONUpdate", null);

                if (s == null)
                    return null;
                else {
                    categoriesModified = DATE_FORMAT.parse(s);
                }
            } catch (ParseException e) {
                categoriesModified = new Date(0);
            }
        return categoriesModified;
    }

    public String getCategoriesJson() {
        return data.optString("categoriesJSON", null);
    }

    /**
     * Returns -1 when "companyId" is absent or not numeric; the URL builders embed this value as
     * it is.
     */
    public int getCompanyId() {
        return data.optInt("companyId", -1);
    }

    private String avTemplateZipUrl = null;

    /**
     * Prefers "avTemplateZipAndroidUrl" over "avTemplateZipUrl" and keeps the chosen URL across
     * calls, while "avTemplateZipModified" is read on every call. Returns null when either value
     * is missing or when AvTemplate throws ParseException on the modified text.
     */
    public AvTemplate getAvTemplateZip() {
        try {
            if (avTemplateZipUrl == null) {
                avTemplateZipUrl = data.optString("avTemplateZipAndroidUrl", null);
                if (avTemplateZipUrl == null)
                    avTemplateZipUrl = data.optString("avTemplateZipUrl", null);
            }

            String szUrl = avTemplateZipUrl;
            String szModified = data.optString("avTemplateZipModified", null);
            if (szUrl != null && szModified != null) {
                return new AvTemplate(szUrl, szModified);
            }
        } catch (ParseException e) {

        }
        return null;
    }

    public JSONObject getFeedbackEmail() {
        return data.optJSONObject("feedbackEmail");
    }

    public FileEntry getFileHtml(String id) {
        // The map is built once. An unreadable entry is skipped and is never retried; a missing
        // "filesHTML" leaves the map empty.
        if (fileEntries == null) {
            fileEntries = new HashMap<>();

            try {
                String szId;
                JSONObject entry;
                JSONObject json = data.getJSONObject("filesHTML");
                for (Iterator<?> iter = json.keys(); iter.hasNext(); ) {
                    szId = (String) iter.next();
                    try {
                        entry = json.getJSONObject(szId);

                        FileEntry fe = new FileEntry(szId, entry.getString("url"), entry.getString("modified"));
                        fileEntries.put(szId, fe);
                    } catch (Throwable t) {
                    }
                }
            } catch (Throwable t) {
            }
        }
        // Returns null for an id not in the map, which is every id when "filesHTML" was absent or
        // unreadable.
        return fileEntries.get(id);
    }

    public String getUpdateText() {
        return data.optString("updateText", "");
    }

    /**
     * Builds a HelloMessage only when "messageActive" is above 0 and "helloMessages" is an object.
     * An inactive result is stored as null, so the check runs again on each call until a message
     * is built. A failing constructor also yields null.
     */
    public HelloMessage getHelloMessage() {
        if (helloMessage == null) {
            try {
                boolean messageActive = data.optInt("messageActive", 0) > 0 ? true : false;
                JSONObject json = data.optJSONObject("helloMessages");
                helloMessage = (messageActive && json != null) ? new HelloMessage(json) : null;
            } catch (Throwable t) {
                helloMessage = null;
            }
        }
        return helloMessage;
    }

    /**
     * The boolean "inAppMsg" in data turns this on, but both endpoint URLs come from ConfigStore,
     * and a manager is created only when both are non-empty. A null result is re-evaluated on the
     * next call, so the manager appears once ConfigStore supplies the URLs.
     */
    public com.obnomex.p4p.inappmsg.InAppMessageManager getInAppMessage() {
        if (inAppMessage == null) {
            try {
                if (data.optBoolean("inAppMsg", false)) {
                    String getMessageUrl = ConfigStore.get().getInAppMessagesUrl();
                    String confirmUrl = ConfigStore.get().getInAppMessagesConfirmUrl();
                    if (getMessageUrl != null && getMessageUrl.length() > 0
                            && confirmUrl != null && confirmUrl.length() > 0)
                        inAppMessage = new com.obnomex.p4p.inappmsg.InAppMessageManager(getMessageUrl, confirmUrl, 1);
                }
            } catch (Throwable t) {
                inAppMessage = null;
            }
        }
        return inAppMessage;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and a checked exception
        // passes through. Declaring RuntimeException as the return type lets callers write throw
        // sneakyThrow(ex).
        throw (T) thrown;
    }
}
