/*
 * Makes the sample issues of the content server's catalog (stubs/data/catalog) from plain text:
 * for every issue folder catalog/<groupId>/<issueId>/ with an issue.json and a text.txt it writes
 * the issue's file (files/issue.pdf for "type": "pdf", files/book.epub for "type": "epub"; one page
 * or chapter per paragraph of text.txt, the first line is the title) and a plain placeholder cover
 * (cover.png, one colour per group). A PDF issue also gets its articles, files/media.json as the PDF
 * reader reads it: one article per paragraph page, headed by the paragraph's first phrase. JDK only.
 *
 * usage: java stubs/tools/SampleIssues.java [catalog folder (default stubs/data/catalog)]
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class SampleIssues {
    /**
     * The walk goes two levels deep: catalog/<groupId>/<issueId>. Any folder holding both
     * issue.json and text.txt is made. Sorting the paths fixes the order of the output.
     */
    public static void main(String[] args) throws IOException {
        Path catalog = Paths.get(args.length > 0 ? args[0] : "stubs/data/catalog");
        try (Stream<Path> issues = Files.walk(catalog, 2)) {
            for (Path dir : (Iterable<Path>) issues.filter(d -> Files.isRegularFile(d.resolve("issue.json"))
                    && Files.isRegularFile(d.resolve("text.txt"))).sorted()::iterator) {
                String json = Files.readString(dir.resolve("issue.json"));
                // The text is split once at its first line break, so lines[0] is the title and
                // lines[1] is everything after it.
                String[] lines = Files.readString(dir.resolve("text.txt")).strip().split("\n", 2);
                List<String> parts = new ArrayList<>();
                // Paragraphs are separated by blank lines, which may contain spaces. Runs of
                // whitespace inside a paragraph collapse to one space, which wrap() and json()
                // rely on. For example, "a\n  b\n\nc" gives ["a b", "c"].
                for (String part : (lines.length > 1 ? lines[1] : "").strip().split("\n\\s*\n")) parts.add(part.strip().replaceAll("\\s+", " "));
                Path files = dir.resolve("files");
                Files.createDirectories(files);
                // member() gives null when there is no "type", and any type other than "epub",
                // including none, makes a PDF.
                if ("epub".equals(member(json, "type")))
                    Files.write(files.resolve("book.epub"), epub(lines[0].strip(), parts));
                else {
                    Files.write(files.resolve("issue.pdf"), pdf(lines[0].strip(), parts));
                    // The issue folder's name is the issueId, so the article ids depend on it.
                    Files.write(files.resolve("media.json"), media(dir.getFileName().toString(), lines[0].strip(), parts));
                }
                // The colour comes from the group folder's name, so every issue of one group gets
                // the same colour.
                cover(dir.getParent().getFileName().toString(), dir.resolve("cover.png"));
                System.out.println("made " + dir);
            }
        }
    }

    /**
     * Finds the first "name": "value" pair anywhere in the text with a regex, not a JSON parser,
     * so a nested member with the same name could match first. A value containing a quote is not
     * matched, and a missing member gives null.
     */
    private static String member(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** A PDF of A5 pages, the title on the first, one paragraph on each (Helvetica, wrapped). */
    static byte[] pdf(String title, List<String> paragraphs) {
        List<String> pages = new ArrayList<>();
        // The title page prints 20-point text at (40, 520) in points from the bottom-left corner.
        pages.add("BT /F1 20 Tf 40 520 Td (" + escape(title) + ") Tj ET");
        for (String paragraph : paragraphs) {
            // TL sets a leading of 15, and each ' operator moves down one line before it shows its
            // string. The first line therefore lands at y 525, the next at 510, and so on.
            StringBuilder page = new StringBuilder("BT /F1 11 Tf 40 540 Td 15 TL");
            for (String line : wrap(paragraph, 60)) page.append(" (").append(escape(line)).append(") '");
            pages.add(page.append(" ET").toString());
        }
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Objects are numbered 1 catalog, 2 pages, 3 font, then page i at 4+2i with its content
        // stream at 5+2i. For three pages the kids are 4, 6 and 8, and the contents are 5, 7 and
        // 9.
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            // 420 by 595 points is the A5 size.
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String content = pages.get(i);
            // /Length counts chars. This equals the byte count because escape() leaves only
            // printable ASCII in the stream.
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // Offsets are char positions in the builder. They equal byte offsets because the
            // result is encoded in ISO-8859-1, one byte per char.
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        // The table has objects+1 entries. Entry 0 is the free head with generation 65535. Each
        // entry is exactly 20 bytes, as PDF requires: 10 digits, space, 5 digits, space, 'n',
        // space, newline.
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        // startxref gives the byte offset of the "xref" keyword, taken before the table was
        // appended.
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The articles of a PDF made by pdf(): page 0 is the title page, page i the paragraph i, which
     * is its article (tap area: the page); the article's id on the servers (rmId) is issueId-i.
     */
    static byte[] media(String issueId, String title, List<String> paragraphs) {
        StringBuilder items = new StringBuilder();
        // Paragraph i is on PDF page i+1, because page 0 is the title page that pdf() adds.
        for (int i = 0; i < paragraphs.size(); i++) {
            String text = paragraphs.get(i);
            String id = issueId + "-" + (i + 1);
            // The heading is the text before the first ':', '.', '!' or '?', or the whole
            // paragraph if it has none. For example, "Rain falls. Then" gives "Rain falls".
            items.append(i == 0 ? "\n  " : ",\n  ").append("{\"type\": \"article\", \"id\": ").append(json(id))
                    .append(", \"rmId\": ").append(json(id)).append(", \"page\": ").append(i + 1)
                    .append(", \"rect\": [0.05, 0.05, 0.9, 0.9], \"content\": {\"title\": ").append(json(text.split("[:.!?]", 2)[0]))
                    .append(", \"body\": ").append(json(text)).append("}}");
        }
        // pageCount is paragraphs+1, matching the pages of pdf(): one title page plus one page per
        // paragraph.
        return ("{\"title\": " + json(title) + ", \"issueId\": " + json(issueId) + ", \"pageCount\": " + (paragraphs.size() + 1)
                + ", \"items\": [" + items + "\n]}\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Only backslashes and quotes are escaped. The strings passed in hold no line breaks, since
     * the title is one line and paragraphs have their whitespace collapsed.
     */
    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** An EPUB 2 book: the title page and one chapter per paragraph, with its table of contents. */
    static byte[] epub(String title, List<String> paragraphs) throws IOException {
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The mimetype entry must come first and be stored uncompressed for EPUB readers to
        // recognise the file.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, and
            // throws a ZipException without them.
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            // The fixed entry time keeps the bytes the same from run to run.
            first.setTime(FIXED_TIME);
            zip.putNextEntry(first);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            for (int i = 0; i < paragraphs.size(); i++) {
                String name = "ch" + (i + 1) + ".xhtml", heading = "Chapter " + (i + 1);
                // The book title appears only as an h1 in the first chapter. The heading is left
                // unescaped because it is only "Chapter" and a number.
                put(zip, "OEBPS/" + name, "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + xml(heading) + "</title></head><body>" + (i == 0 ? "<h1>" + xml(title) + "</h1>" : "")
                        + "<h2>" + heading + "</h2><p>" + xml(paragraphs.get(i)) + "</p></body></html>");
                // Manifest, spine and navigation are built in the same loop, so the ids c<n> and
                // n<n> and the 1-based playOrder stay in step with the file names.
                manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(name).append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(heading).append("</text></navLabel><content src=\"").append(name).append("\"/></navPoint>");
            }
            // content.opf is written after the loop because only then are the manifest and spine
            // complete. The identifier depends only on the title.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + xml(title) + "</dc:title><dc:language>en</dc:language>"
                    + "<dc:identifier id=\"id\">sample-" + Math.abs(title.hashCode()) + "</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest>"
                    + "<spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>"
                    + xml(title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        // The bytes are read after the try block because closing the ZipOutputStream writes the
        // zip's central directory. Read earlier, the archive would be incomplete.
        return bytes.toByteArray();
    }

    /** A plain 200x266 cover in the colour of the group, with a lighter band where a title would be. */
    static void cover(String group, Path file) throws IOException {
        // Hue is the group name's hash modulo 360, divided by 360. A hash of 725, for example,
        // gives 5, a hue of 5/360. Saturation and brightness are fixed at 0.45 and 0.75.
        Color colour = Color.getHSBColor((Math.abs(group.hashCode()) % 360) / 360f, 0.45f, 0.75f);
        BufferedImage image = new BufferedImage(200, 266, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 200, 266);
        g.setColor(colour.brighter());
        // The band spans y 24 to 64 across the full width.
        g.fillRect(0, 24, 200, 40);
        g.dispose();
        try (OutputStream out = Files.newOutputStream(file)) {
            ImageIO.write(image, "png", out);
        }
    }

    /** Entry times of the EPUB zips (2024-01-01), so the same text makes the same file. */
    private static final long FIXED_TIME = 1704067200000L;

    /**
     * These entries use the stream's default method, deflate, so unlike mimetype they need no size
     * or CRC up front.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(FIXED_TIME);
        zip.putNextEntry(entry);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Wrapping is greedy: a word moves to a new line when the line, a space and the word would
     * exceed width. With width 60, a 57-char line plus a 3-letter word makes 61, so the word
     * starts the next line. A word longer than width stays whole on its own line.
     */
    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    private static String escape(String text) {
        // Every char outside printable ASCII becomes '?'. Backslashes are doubled before
        // parentheses are escaped, so the backslashes added for parentheses are not doubled again.
        return text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static String xml(String text) {
        // "&" is replaced first so that the entities added for "<" and ">" are not escaped again.
        // Quotes are left as they are, since the result is used only as element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
