/*
 * Holds an untyped list that the constructor creates empty.
 */
package app.reader;

import java.util.ArrayList;

class ItemList2 {
    ArrayList items;

    public ItemList2() {
        this.items = null;
        this.items = new ArrayList();
    }
}
