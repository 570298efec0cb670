/*
 * Package-private enum with two search modes, normal and scan.
 */
package app.reader;

enum SearchMode {
   SEARCH_NORMAL,
   SEARCH_SCAN;
}
