/*
 * A rectangle on a page in double coordinates, with its page index, the highlight it belongs to
 * and a visibility flag. toRect truncates each side to an int (10.7 becomes 10), and toString
 * lists the sides and the page.
 */
package app.reader;

import android.graphics.Rect;

class TextRegion {
    boolean visible = false;
    PageInfo highlight;
    double left,top,right,bottom;
    int pageIndex;

    public TextRegion() {}

    public Rect toRect(){
        return new Rect((int)left,(int)top,(int)right,(int)bottom);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("left ");
        s.append(left);
        s.append(" right ");
        s.append(right);
        s.append(" top ");
        s.append(top);
        s.append(" bottom ");
        s.append(bottom);
        s.append(" pageIndex ");
        s.append(pageIndex);
        return s.toString();
    }
}
