package app.reader;

import android.graphics.PointF;

class TouchState {
   PointF point = new PointF();
   float distance;
   /** How far the curl has gone, 0 to 1; the curl radius shrinks as it grows. */
   float progress;

   /**
    * Both arguments are ignored; only point and distance carry state.
    */
   TouchState(PageFlipView flipView, TouchSource source) {
   }
}
