/*
 * Abstract base whose subclasses answer one yes-or-no question through isEnabled.
 */
package app.reader;

abstract class LayoutGuard {
    abstract boolean isEnabled();
}
