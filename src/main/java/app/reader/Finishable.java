/*
 * Declares a single query that reports whether the implementer has finished.
 */
package app.reader;

interface Finishable
{
    public boolean isFinished();
}
