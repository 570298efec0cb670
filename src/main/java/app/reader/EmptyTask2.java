/*
 * Runnable that keeps a reader reference and does nothing when run.
 */
package app.reader;

class EmptyTask2 implements Runnable {
    final EpubPageView reader;

    EmptyTask2(EpubPageView z) {
        this.reader = z;
    }

    @Override
    public void run() {
    }
}
