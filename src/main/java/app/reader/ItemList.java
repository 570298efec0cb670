/*
 * Wraps an untyped ArrayList of PageInfo items with add, indexed get and size; an out-of-range
 * index makes the ArrayList throw.
 */
package app.reader;

import java.util.ArrayList;

public class ItemList {
    public void addItem(PageInfo item){
        items.add(item);
    }
    public PageInfo getItem(int index){
        return (PageInfo)items.get(index);
    }
    public int size(){
        return items.size();
    }
    ArrayList items = new ArrayList();
    /** The highlight at index (as getItem). */
    public PageInfo getHighlight(int index){
        return getItem(index);
    }
}
