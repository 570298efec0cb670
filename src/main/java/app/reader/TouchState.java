package app.reader;

import android.graphics.PointF;

class TouchState {
   PointF point = new PointF();
   float distance;

   /**
    * Both arguments are ignored; only point and distance carry state.
    */
   TouchState(PageFlipView flipView, TouchSource source) {
   }
}
