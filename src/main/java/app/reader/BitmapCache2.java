/*
 * Keeps two bitmap slots, a page bitmap and an overlay bitmap, each with a fill color, and hands
 * out copies padded to power-of-two sizes. An index picks the slot: 1 means the overlay, 2 the
 * page, and 3 in setBitmap stores one bitmap in both slots. setBitmap recycles the bitmap it
 * replaces and sets the dirty flag. reset swaps both slots for 1x1 bitmaps filled with the current
 * colors and clears the flag.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class BitmapCache2 {
    private Bitmap overlayBitmap;
    private Bitmap pageBitmap;
    private int primaryColor = -1;
    private int secondaryColor = -1;

    private boolean dirty;

    public BitmapCache2() {
        reset();
    }

    // Copies the bitmap onto a power-of-two sized bitmap and stores the used fraction in rect.
    private Bitmap scaleBitmap(Bitmap bitmap, RectF rect) {
        // Example: a 300x500 bitmap is drawn at the top-left of a new 512x512 bitmap, and rect
        // becomes (0, 0, 0.5859375, 0.9765625), the part holding real pixels. Null or recycled
        // input returns null and leaves rect untouched.
        if (bitmap == null) {
            return null;
        }
        int pow2Width = 0;
        int pow2Height = 0;
        try {
            if (bitmap.isRecycled()) {
                return null;
            }
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            pow2Width = nextPowerOfTwo(originalWidth);
            pow2Height = nextPowerOfTwo(originalHeight);

            Bitmap scaledBitmap = Bitmap.createBitmap(pow2Width, pow2Height, bitmap.getConfig());
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);

            float scaleX = originalWidth / (float) pow2Width;
            float scaleY = originalHeight / (float) pow2Height;
            rect.set(0, 0, scaleX, scaleY);

            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return Bitmap.createBitmap(pow2Width, pow2Height, bitmap.getConfig());
        }
    }

    /**
     * Copies the highest set bit of value-1 into every lower bit, then adds one: 5 gives 4, then
     * 7, then 8; 8 stays 8; 1 gives 1; 0 gives 0. An int shift by 32 shifts by 0 in Java, so the
     * last OR changes nothing.
     */
    private int nextPowerOfTwo(int value) {
        int power = value - 1;
        power |= power >> 1;
        power |= power >> 2;
        power |= power >> 4;
        power |= power >> 8;
        power |= power >> 16;
        return (power | (power >> 32)) + 1;
    }

    public int getColor(int index) {
        return index != 1 ? primaryColor : secondaryColor;
    }

    public Bitmap getBitmap(RectF rect, int index) {
        try {
            return scaleBitmap(index != 1 ? pageBitmap : overlayBitmap, rect);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Index 1 sets only the overlay color, 2 only the page color, and any other value, such as 3,
     * sets both.
     */
    public void setColor(int color, int index) {
        if (index != 1) {
            primaryColor = color;
            if (index == 2) return;
        }
        secondaryColor = color;
    }

    public void setBitmap(Bitmap bitmap, int index) {
        // A recycled input is replaced by a 1x1 placeholder, filled with the page color for index
        // 2 and the overlay color otherwise.
        if (bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            bitmap.eraseColor(index == 2 ? primaryColor : secondaryColor);
        }

        if (index != 1) {
            if (index == 2) {
                if (pageBitmap != null && pageBitmap != overlayBitmap && !pageBitmap.isRecycled()) {
                    pageBitmap.recycle();
                }
                pageBitmap = bitmap;
            } else if (index == 3) {
                // Index 3 recycles both old bitmaps; the isRecycled check stops a second recycle
                // when both slots held one object.
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                }
                if (pageBitmap != null && !pageBitmap.isRecycled()) {
                    pageBitmap.recycle();
                }
                pageBitmap = bitmap;
                overlayBitmap = bitmap;
            }
        } else {
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
            overlayBitmap = bitmap;
        }
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns false when both slots hold the same object, as after setBitmap with index 3.
     */
    public boolean hasChanged() {
        return !overlayBitmap.equals(pageBitmap);
    }

    public void reset() {
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
        overlayBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        overlayBitmap.eraseColor(secondaryColor);

        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
        pageBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        pageBitmap.eraseColor(primaryColor);
        dirty = false;
    }

    public void clearAll() {
        primaryColor = -1;
        secondaryColor = -1;
        reset();
    }
}
