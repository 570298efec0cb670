/*
 * Accepts connections on the owner's server socket in an endless loop and wraps each accepted
 * socket in a PageConnection; any IOException ends the loop and the thread.
 */
package app.reader;

import java.io.IOException;

class AcceptLoop implements Runnable {
    final PageHandle owner;

    AcceptLoop(PageHandle pageHandle) {
        this.owner = pageHandle;
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (this.owner.serverSocket != null) {
                    new PageConnection(this.owner, this.owner.serverSocket.accept());
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
