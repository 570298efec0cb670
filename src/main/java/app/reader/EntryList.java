/*
 * Holds one raw list, created empty.
 */
package app.reader;

import java.util.ArrayList;

class EntryList {
  ArrayList items;

  public EntryList() {
    this.items = new ArrayList();
  }
}
