/*
 * Runnable that does nothing when run; its constructor ignores the client it is given.
 */
package app.reader;

class EmptyTask implements Runnable
{
    EmptyTask(final PageWebViewClient owner){}

    @Override
    public void run() {
    }
}
