/*
 * Mutable set of 2D page transform values (position, origin, scale, skew, alpha and mode) that can
 * be rotated in place and copied between instances.
 */
package app.reader;

class PageTransform {
    public double skew;
    public double scaleY;
    public double scaleX;
    public float alpha;
    public double posY;
    public double posX;
    public int mode;
    public double originY;
    public double originX;

    /**
     * The scales start at 0 rather than 1 and alpha starts at 1; origin and mode keep their zero
     * defaults.
     */
    public PageTransform(PageBitmapHolder self) {
        skew = 0.0d;
        scaleY = 0.0d;
        scaleX = 0.0d;
        posY = 0.0d;
        posX = 0.0d;
        alpha = 1.0f;
    }

    /**
     * Rotates both position and origin about (0,0) by angle radians, using the transposed rotation
     * matrix. Example: an angle of π/2 takes (1,0) to (0,-1). Scale and skew are unchanged.
     */
    public void rotate(double angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double newX = (posX * c) + (posY * s);
        double newY = (posX * (-s)) + (posY * c);
        posX = newX;
        posY = newY;
        double oc = originX;
        double os = originY;
        originX = (oc * c) + (os * s);
        originY = (oc * (-s)) + (os * c);
    }

    public void copyFrom(PageTransform other) {
        posX = other.posX;
        posY = other.posY;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        skew = other.skew;
        originX = other.originX;
        originY = other.originY;
        mode = other.mode;
        alpha = other.alpha;
    }
}
