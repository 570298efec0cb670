/*
 * Runnable that raises bottomContainer above its siblings in pageContainer2; when getChromeVersion
 * is below 44 it also invalidates pageContainer2 to redraw it.
 */
package app.reader;

import java.util.Objects;

class BringToFrontTask implements Runnable {
   final EpubPageView page;

   BringToFrontTask(EpubPageView page) {
      this.page = page;
   }

   @Override
   public void run() {
      page.pageContainer2.bringChildToFront(page.bottomContainer);
      Objects.requireNonNull(page);
      if (page.getChromeVersion() < 44) {
          page.pageContainer2.invalidate();
      }

   }
}
