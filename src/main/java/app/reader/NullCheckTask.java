/*
 * Runnable whose only effect is a NullPointerException when reader is null.
 */
package app.reader;

import java.util.Objects;

class NullCheckTask implements Runnable {
  final EpubPageView reader;

  NullCheckTask(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    Objects.requireNonNull(reader);
  }

}
