/*
 * Declares a public class with no members and no base type besides Any.
 */
package com.obnomex.epub.data.local

public class EpubLocalHelper
