/*
 * Pairs a label with its creation time, in milliseconds since the epoch, from Date.getTime.
 */
package app.reader;

import java.util.Date;

class TimedEntry {

    final EpubPageView host;
    String label;
    long time;

    TimedEntry(EpubPageView outer, String msg){
        host = outer;
        time = new Date().getTime();
        label = msg;
     }
}
