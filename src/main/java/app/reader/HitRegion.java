package app.reader;

import android.graphics.Rect;

/**
 * Hit area centred on x/y. The half extents width/height are scaled by the tolerances, which default to 6
 * and 3.
 */
public class HitRegion {
   public int x;
   public int y;
   public int width;
   public int height;
   public String text;
   public int column;
   public int row;
   public int index;
   public int count;
   public boolean isFirst;
   Rect bounds;
   double horizontalTolerance = 6.0D;
   double verticalTolerance = 3.0D;

   HitRegion(double horizontalTolerance, double verticalTolerance) {
      this.horizontalTolerance = horizontalTolerance;
      this.verticalTolerance = verticalTolerance;
   }

   /**
    * Bounds are strict. For x 100, width 10 and tolerance 6, x must lie strictly between 40
    * and 160.
    */
   public boolean contains(int x, int y) {
      double dx = x;
      double dy = y;
      boolean result = false;
      if (this.x - this.width * this.horizontalTolerance < dx && this.x + this.width * this.horizontalTolerance > dx && this.y - this.height * this.verticalTolerance < dy && this.y + this.height * this.verticalTolerance > dy) {
         result = true;
      }

      return result;
   }

   /**
    * Null leaves this unchanged. flagged and the tolerances are not copied; bounds gets its own
    * Rect instead of sharing one.
    */
   public void copyFrom(HitRegion other) {
      if (other == null) {
         return;
      }

      x = other.x;
      y = other.y;
      width = other.width;
      height = other.height;
      text = other.text;
      column = other.column;
      row = other.row;
      index = other.index;
      count = other.count;
      bounds = new Rect(other.bounds);
   }
}
