package app.reader;

import android.graphics.Rect;

/**
 * Hit area centred on left/top. The half extents are scaled by the tolerances, which default to 6
 * and 3.
 */
public class HitRegion {
   public int left;
   public int top;
   public int halfWidth;
   public int halfHeight;
   public String text;
   public int column;
   public int row;
   public int index;
   public int count;
   public boolean flagged;
   Rect bounds;
   double horizontalTolerance = 6.0D;
   double verticalTolerance = 3.0D;

   HitRegion(double horizontalTolerance, double verticalTolerance) {
      this.horizontalTolerance = horizontalTolerance;
      this.verticalTolerance = verticalTolerance;
   }

   /**
    * Bounds are strict. For left 100, halfWidth 10 and tolerance 6, x must lie strictly between 40
    * and 160.
    */
   public boolean contains(int x, int y) {
      double dx = x;
      double dy = y;
      boolean result = false;
      if ((double)this.left - (double)this.halfWidth * this.horizontalTolerance < dx && (double)this.left + (double)this.halfWidth * this.horizontalTolerance > dx && (double)this.top - (double)this.halfHeight * this.verticalTolerance < dy && (double)this.top + (double)this.halfHeight * this.verticalTolerance > dy) {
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

      left = other.left;
      top = other.top;
      halfWidth = other.halfWidth;
      halfHeight = other.halfHeight;
      text = other.text;
      column = other.column;
      row = other.row;
      index = other.index;
      count = other.count;
      bounds = new Rect(other.bounds);
   }
}
