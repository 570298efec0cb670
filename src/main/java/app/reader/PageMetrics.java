/*
 * Mutable holder of page position, size, grid, scale, selection, visibility and title values, with
 * public fields and no behavior.
 */
package app.reader;

public class PageMetrics {
    public double ratio;
    public boolean selected;
    public boolean visible;
    public int endX;
    public int endY;
    public int startX;
    public int startY;
    public int columns;
    public int width;
    public int rows;
    public int height;
    public double scale;
    public String title;
}
