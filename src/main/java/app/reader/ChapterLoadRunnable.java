package app.reader;

class ChapterLoadRunnable implements java.lang.Runnable {

    final ReaderSettings setts;
    final ReaderWebView scanView;
    final EpubPageView owner;


    ChapterLoadRunnable(EpubPageView outer, ReaderSettings s, ReaderWebView webview) {
        owner = outer;
        setts = s;
        scanView = webview;
    }
    @Override
    public void run() {
        // The chapter index to scan comes from the spine index. A negative value only logs and skips
        // loading.
        int id = setts.index;
        if (id >= 0) {
            owner.logDebug("scanChapter for " + id + " is Started.");
            this.scanView.chapterIndex = id;
            if(this.scanView.chapterIndex==-1)
                owner.logDebug("chapterIndex -1 is detected in scanView.chapterIdnex before loading");
            // Cleared before loading so that ScanTextCallback can set it once the text arrives.
            this.scanView.scanned = false;
            // url is the chapter file loaded into the scan view.
            this.scanView.loadUrl(this.setts.url);
            owner.isFastScroll = false;
            // loadState 1 marks the scan load as started. ScanTextCallback later sets it to 2.
            this.setts.loadState = 1;
        } else {
            owner.logDebug("Invalid chapterIndex -1 is found in processScanLoading. !!!! ");
        }
    }
}
