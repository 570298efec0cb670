/*
 * Plain holder of a page box's width, height and four edge coordinates.
 */
package app.reader;

class PageBounds {
    public double width;
    public double height;
    public double top;
    public double left;
    public double right;
    public double bottom;

    PageBounds(PageBitmapHolder self, Placeholder pb) {
    }
}
