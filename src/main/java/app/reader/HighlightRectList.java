/*
 * Turns a string of highlight regions from the page's script into a list of TextRegion boxes in
 * the reader's display coordinates. The constructor splits the input on "###" and parses each
 * piece with parseRect. It then either keeps every box or passes the boxes through
 * removeDuplicates, filterByHeight and removeContained in that order; the filtering happens only
 * when isWaitingTts is set and isLeftPageShown and hasRightPageShown are not both true. Every
 * coordinate conversion and all page geometry come from the shared EpubPageView host, so its page
 * state at construction time decides how each box is read.
 */
package app.reader;

import android.util.Log;

import java.util.ArrayList;

class HighlightRectList {
    /**
     * Reader whose page state and unit conversions every parsing and filtering step reads.
     */
    EpubPageView host;

    /**
     * Parsed TextRegion boxes in input order; not null once either constructor has run.
     */
    ArrayList rects;

    /**
     * The fields are set first inside the try, so an early return or a caught exception still
     * leaves a usable, possibly empty, list. A piece that fails to parse is skipped and does not
     * stop the others.
     */
    public HighlightRectList(String regions, EpubPageView reader, boolean flag) {
        try {
            this.host = reader;
            rects = new ArrayList();
            ArrayList parsedRects = new ArrayList();
            if (regions == null || regions.isEmpty() || regions.length() == 0) {
                return;
            }
            // String.split drops trailing empty pieces, but a doubled "######" in the middle still
            // yields an empty piece, which the length check below skips.
            String[] split = regions.split("###");
            if (split.length == 0) {
                return;
            }
            for (int i = 0; i < split.length; i++) {
                if (!(split[i] == null || split[i].length() == 0)) {
                    TextRegion regionRect = parseRect(split[i], flag);
                    if (regionRect != null) {
                        parsedRects.add(regionRect);
                    }
                }
            }
            // When both pages are shown, or when isWaitingTts is false, every parsed box is kept
            // as is; the log lines in the other branch record the list before and after each
            // filter stage.
            if ((this.host.isLeftPageShown() && this.host.hasRightPageShown()) || !this.host.isWaitingTts) {
                for (int i = 0; i < parsedRects.size(); i++) {
                    TextRegion regionRect = (TextRegion) parsedRects.get(i);
                    this.rects.add(regionRect);
                }
            } else {
                logRects("HRS0", parsedRects);
                ArrayList heightFilteredList = filterByHeight(removeDuplicates(parsedRects));
                logRects("HRS1", heightFilteredList);
                ArrayList innerList = removeContained(heightFilteredList);
                logRects("HRS2", innerList);
                for (int i = 0; i < innerList.size(); i++) {
                    TextRegion regionRect = (TextRegion) innerList.get(i);
                    this.rects.add(regionRect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one "left=..&top=..&right=..&bottom=..&end" piece into a TextRegion. It returns null
     * when the piece is shorter than 20 characters, contains "undefine", has a negative page index
     * in the single-page layout, or throws during parsing. The host's isLeftPageShown and
     * hasRightPageShown state picks one of three layouts, which decide where the left and right
     * values go and how the page index is found.
     */
    TextRegion parseRect(String region, boolean flag) {
        try {
            if (region.isEmpty()) {
                return null;
            }
            if (region.length() < 20 || region.contains("undefine")) {
                return null;
            }
            TextRegion result = new TextRegion();
            String leftText = extractBetween(region, "left=", "&top");
            Log.w("SKYEPUB", region);
            // When the left page is shown without a right page, the left text fills result.right
            // and, further down, the right text fills result.left; the swap at the end restores
            // left <= right.
            if (!this.host.isLeftPageShown()) {
                result.left = parseNumber(leftText);
                result.left = this.host.toDisplayPx(result.left);
            } else if (!this.host.hasRightPageShown()) {
                result.right = parseNumber(leftText);
                result.right = this.host.toDisplayPx(result.right);
            } else {
                result.left = parseNumber(leftText);
                result.left = this.host.toDisplayPx(result.left);
            }
            // Top and bottom go through toPageX in every layout, while left and right go through
            // toDisplayPx.
            String topText = extractBetween(region, "top=", "&right");
            result.top = parseNumber(topText);
            result.top = this.host.toPageX(result.top);
            String rightText = extractBetween(region, "right=", "&bottom");
            if (!this.host.isLeftPageShown()) {
                result.right = parseNumber(rightText);
                result.right = this.host.toDisplayPx(result.right);
            } else if (!this.host.hasRightPageShown()) {
                result.left = parseNumber(rightText);
                result.left = this.host.toDisplayPx(result.left);
            } else {
                result.right = parseNumber(rightText);
                result.right = this.host.toDisplayPx(result.right);
            }
            String bottomText = extractBetween(region, "bottom=", "&end");
            result.bottom = parseNumber(bottomText);
            result.bottom = this.host.toPageX(result.bottom);
            double scale = this.host.getScale();
            double pageWidth = this.host.toPageX(this.host.pageFactor);
            // Example for this layout: if toDisplayPx(scale) is 1000 and left is 2350, pageIndex
            // is 2 and left becomes 350.
            if (!this.host.isLeftPageShown()) {
                result.pageIndex = (int) (result.left / this.host.toDisplayPx(scale));
                result.left %= this.host.toDisplayPx(scale);
                result.right %= this.host.toDisplayPx(scale);
            } else if (!this.host.hasRightPageShown()) {
                // Example: scale2 = 800 and left = 1700 give pageIndex |ceil(2.125) - 1| = 2 and
                // left 1700 % 800 = 100, and a remainder of -100 becomes 700. A span below 1
                // truncates to 0, so the modulo throws and the catch returns null.
                double scale2 = scale * this.host.getCurrentScale();
                result.pageIndex = (int) Math.abs(Math.ceil(result.left / scale2) - 1.0d);
                // wrap into [0, span) using integer arithmetic
                int span = (int) scale2;
                int leftRem = ((int) result.left) % span;
                result.left = leftRem < 0 ? leftRem + span : leftRem;
                int rightRem = ((int) result.right) % span;
                result.right = rightRem < 0 ? rightRem + span : rightRem;
            } else {
                // In the two-page layout the page index comes from the vertical position. Top is
                // then lowered by 30 and bottom raised by 70, which makes the box taller.
                result.pageIndex = (int) (result.top / this.host.toPageX(this.host.pageFactor));
                result.top %= this.host.toPageX(this.host.pageFactor);
                result.top -= 30.0d;
                result.bottom %= this.host.toPageX(this.host.pageFactor);
                result.bottom += 70.0d;
            }
            // Only this layout clamps right to the width minus toDisplayPx(frameCount / 4), and
            // only this layout rejects negative page indexes.
            if (!this.host.isLeftPageShown()) {
                int pageX = (int) (this.host.getWidth() - this.host.toDisplayPx(this.host.frameCount / 4));
                if (result.right < 0.0d || result.right > pageX || result.right < result.left) {
                    result.right = pageX;
                }
                if (result.pageIndex < 0) {
                    return null;
                }
            }
            // Guarantees left <= right for every returned box, whichever layout filled the fields.
            if (result.left > result.right) {
                double temp = result.left;
                result.left = result.right;
                result.right = temp;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the first box of each group whose four edges and page index are exactly equal as
     * doubles, and preserves input order; the cost is quadratic. Example: boxes A, B, A2, with A2
     * equal to A, give A, B.
     */
    public ArrayList removeDuplicates(ArrayList arrayList) {
        ArrayList uniqueList = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            TextRegion itemRect = (TextRegion) arrayList.get(i);
            boolean addedFlag = false;
            for (int k = 0; k < uniqueList.size(); k++) {
                TextRegion uniqueItem = (TextRegion) uniqueList.get(k);
                boolean isSame = itemRect.left == uniqueItem.left && itemRect.right == uniqueItem.right && itemRect.top == uniqueItem.top && itemRect.bottom == uniqueItem.bottom && itemRect.pageIndex == uniqueItem.pageIndex;
                if (isSame) {
                    addedFlag = true;
                }
            }
            if (!addedFlag) {
                uniqueList.add(itemRect);
            }
        }
        return uniqueList;
    }

    /**
     * Appends the other list's TextRegion objects in order; both lists then hold the same objects.
     */
    public void addAll(HighlightRectList other) {
        if (other.size() != 0) {
            for (int i = 0; i < other.size(); i++) {
                TextRegion srcRect = other.get(i);
                this.rects.add(srcRect);
            }
        }
    }

    /**
     * Writes a tag line and then one formatted line per box with its edges, width and height; the
     * list itself is unchanged.
     */
    void logRects(String tag, ArrayList list) {
        Log.w("SKYEPUB", tag);
        for (int i = 0; i < list.size(); i++) {
            TextRegion rect = (TextRegion) list.get(i);
            Log.w("SKYEPUB", String.format("%3d HighlightRect left : %4.2f top : %4.2f right : %4.2f bottom : %4.2f width : %4.2f height : %4.2f", new Object[]{Integer.valueOf(i), Double.valueOf(rect.left), Double.valueOf(rect.top), Double.valueOf(rect.right), Double.valueOf(rect.bottom), Double.valueOf(Math.abs(rect.right - rect.left)), Double.valueOf(Math.abs(rect.bottom - rect.top))}));
        }
    }

    /**
     * Drops boxes that are both too wide and too tall, and boxes of zero width. The reference
     * height is the smallest height above 18 page units, or 35 when no box is that tall, and a box
     * taller than 1.5 times it counts as too tall. Example: heights 10, 24 and 40 give a reference
     * of 24 and a limit of 36, so the 40-high box is dropped if it is also too wide.
     */
    public ArrayList filterByHeight(ArrayList arrayList) {
        ArrayList filteredList = new ArrayList();
        // 100000 marks that no height above 18 has been seen yet; the check after the loop relies
        // on it.
        double normHeight = 100000.0d;
        for (int i = 0; i < arrayList.size(); i++) {
            TextRegion itemRect = (TextRegion) arrayList.get(i);
            double targetHeight = this.host.toPageUnits(Math.abs(itemRect.bottom - itemRect.top));
            Log.w("SKYEPUB", "target height is " + targetHeight);
            if (targetHeight <= normHeight && targetHeight > 18.0d) {
                Log.w("SKYEPUB", "normHeight is set to " + targetHeight);
                normHeight = targetHeight;
            }
        }
        if (normHeight == 100000.0d) {
            normHeight = 35.0d;
        }
        double maxHeight = 1.5d * normHeight;
        for (int i = 0; i < arrayList.size(); i++) {
            TextRegion itemRect = (TextRegion) arrayList.get(i);
            double itemWidth = this.host.toPageUnits(Math.abs(itemRect.right - itemRect.left));
            double itemHeight = this.host.toPageUnits(Math.abs(itemRect.bottom - itemRect.top));
            // The width limit is (1 - centerRatio) times getScale(); once isFinished() is true the
            // limit is halved, so more wide boxes are dropped.
            double maxWidth = (1.0d - this.host.centerRatio) * this.host.getScale();
            if (!this.host.isFinished()) {
                if (itemWidth > maxWidth && itemHeight > maxHeight) {
                    Log.w("SKYEPUB", "### HightRect Skipped  height: " + itemHeight + " > normal : " + normHeight);
                    continue;
                }
            } else if (itemWidth > maxWidth / 2.0d && itemHeight > maxHeight) {
                continue;
            }
            // Zero-width boxes are dropped in both branches.
            if (itemWidth != 0.0d) {
                filteredList.add(itemRect);
            }
        }
        return filteredList;
    }

    /**
     * Keeps only boxes whose toRect() contains no other box in the list, so an enclosing box is
     * removed and the boxes inside it stay. Every check compares against the whole input list
     * rather than the kept result, so a removal never changes later checks; the cost is quadratic.
     */
    public ArrayList removeContained(ArrayList arrayList) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            TextRegion itemRect = (TextRegion) arrayList.get(i);
            boolean isContains = false;
            for (int k = 0; k < arrayList.size(); k++) {
                TextRegion itemRect2 = (TextRegion) arrayList.get(k);
                isContains = i != k && itemRect.toRect().contains(itemRect2.toRect());
                if (isContains) {
                    Log.w("SKYEPUB", String.format("%3d   Rect1 left : %4.2f top : %4.2f right : %4.2f bottom : %4.2f width : %4.2f height : %4.2f", new Object[]{Integer.valueOf(i), Double.valueOf(itemRect.left), Double.valueOf(itemRect.top), Double.valueOf(itemRect.right), Double.valueOf(itemRect.bottom), Double.valueOf(Math.abs(itemRect.right - itemRect.left)), Double.valueOf(Math.abs(itemRect.bottom - itemRect.top))}));
                    Log.w("SKYEPUB", "contains");
                    Log.w("SKYEPUB", String.format("%3d >> Rect2 left : %4.2f top : %4.2f right : %4.2f bottom : %4.2f width : %4.2f height : %4.2f", new Object[]{Integer.valueOf(k), Double.valueOf(itemRect2.left), Double.valueOf(itemRect2.top), Double.valueOf(itemRect2.right), Double.valueOf(itemRect2.bottom), Double.valueOf(Math.abs(itemRect2.right - itemRect2.left)), Double.valueOf(Math.abs(itemRect2.bottom - itemRect2.top))}));
                    // Stopping at the first hit keeps isContains true for the check below; a later
                    // iteration would otherwise overwrite it.
                    break;
                }
            }
            if (!isContains) {
                result.add(itemRect);
            }
        }
        return result;
    }

    /**
     * Creates an empty list bound to the reader without parsing anything.
     */
    public HighlightRectList(EpubPageView reader) {
        this.rects = new ArrayList();
        this.host = reader;
    }

    /**
     * Returns the text from just after the first startMarker up to the first endMarker, with both
     * searched from the start of the string. Example: "left=12&top=5" with "left=" and "&top"
     * gives "12". Any substring failure, such as a missing endMarker, is printed and yields null.
     */
    private String extractBetween(String text, String startMarker, String endMarker) {
        try {
            if (text.length() == 0 || startMarker.length() == 0 || endMarker.length() == 0) {
                return null;
            }
            int indexOf = text.indexOf(startMarker);
            return text.substring(indexOf + startMarker.length(), text.indexOf(endMarker));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parsing is delegated to the host's parseIntValue, and the result is an int.
     */
    int parseNumber(String text) {
        return this.host.parseIntValue(text);
    }

    /**
     * Returns null for an index at or past the end. A negative index is not checked here, and
     * ArrayList.get throws for it.
     */
    public TextRegion get(int i) {
        if (this.rects.size() == 0 || i >= this.rects.size()) {
            return null;
        }
        return (TextRegion) this.rects.get(i);
    }

    public int size() {
        return this.rects.size();
    }
}
