/*
 * Runnable that, when run, logs a debug line and calls curlToRight2 on the stored reader.
 */
package app.reader;

class CurlRightTask implements Runnable {
    final EpubPageView reader;
    CurlRightTask(EpubPageView self) {
        this.reader = self;
    }

    @Override
    public void run() {
        reader.logDebug("curlToRight is called inside touchEnd # 11");
        reader.curlToRight2();
    }
}
