/*
 * Parses the book's table of contents and then resolves its titles; any Exception is printed and
 * ends the run.
 */
package app.reader;

import java.util.Objects;

class ReaderLoadTask implements Runnable {
   final EpubParser parser;

   ReaderLoadTask(EpubParser parser) {
      this.parser = parser;
   }

   @Override
   public void run() {
      try {
         Objects.requireNonNull(parser);

          try {
              // tocIndex 0 picks parseNcx and any other value picks parseNav; a failure in either
              // skips resolveTitles.
              if (parser.tocIndex == 0) {
                  parser.parseNcx();
              } else {
                  parser.parseNav();
              }
          } catch (Exception e) {
              throw e;
          }

          parser.resolveTitles();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
