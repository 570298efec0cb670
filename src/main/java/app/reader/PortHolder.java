package app.reader;

import android.util.Log;

/**
 * Holds a lazily chosen random port in the range 49152..65531.
 */
public class PortHolder {

  static int port = -1;

  /**
   * -1 means unset; the first call fixes the port for the process.
   */
  public static int getPort() {
    if (port == -1) {
      int randomPort = (int) (Math.random() * 16380.0) + 49152;
      Log.w("SKYEPUB", "randomPort " + randomPort);
      port = randomPort;
    }

    return port;
  }
}
