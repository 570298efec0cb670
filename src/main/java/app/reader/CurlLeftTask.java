/*
 * Runnable that, when run, logs a debug line and calls curlToLeft2 on the stored reader.
 */
package app.reader;

class CurlLeftTask implements Runnable {
    final EpubPageView reader;
    CurlLeftTask(EpubPageView self) {
        this.reader = self;
    }

    @Override
    public void run() {
        reader.logDebug("curlToLeft is called inside touchEnd # 10");
        reader.curlToLeft2();
    }
}
