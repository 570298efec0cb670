package app.reader;

/**
 * One item of the OPF manifest. mediaType and properties start empty, never null, because the
 * parser tests them with contains().
 */
public class ManifestItem {
    public String id = "";
    public String href = "";
    public String mediaType = "";
    public String properties = "";
    /** Id of the SMIL item that narrates this item, when hasMediaOverlay is set. */
    public String mediaOverlay;
    public boolean hasMediaOverlay;
}
