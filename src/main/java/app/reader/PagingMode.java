/*
 * Enum with three paging modes: normal, scan and estimation.
 */
package app.reader;

public enum PagingMode {
    PAGING_NORMAL,
    PAGING_SCAN,
    PAGING_ESTIMATION
}
