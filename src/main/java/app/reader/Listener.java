/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package app.reader;

interface Listener {
}
