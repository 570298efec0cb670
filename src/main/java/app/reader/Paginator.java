/*
 * Package-private interface that declares no methods.
 */
package app.reader;

interface Paginator {
}
