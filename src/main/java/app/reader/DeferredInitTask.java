/*
 * Runnable that calls hasNoChapters on the reader and ignores its result. Any exception is
 * printed, so it does not reach the thread that runs the task.
 */
package app.reader;

import java.util.Objects;

class DeferredInitTask implements Runnable {
  final EpubPageView reader;

  DeferredInitTask(EpubPageView reader) {
    this.reader = reader;
  }

  @Override
  public void run() {
    Objects.requireNonNull(reader);
    try {
      reader.hasNoChapters();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
