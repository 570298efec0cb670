/*
 * RelativeLayout that adds only a constructor taking a Context.
 */
package app.reader;

import android.content.Context;
import android.widget.RelativeLayout;

public class ReaderLayout extends RelativeLayout {
   public ReaderLayout(Context context) {
      super(context);
   }
}
