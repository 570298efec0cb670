/*
 * Holds page entries in an untyped list. getPage returns null for any index outside 0 to size-1;
 * for example, with three entries, both 3 and -1 give null.
 */
package app.reader;

import java.util.ArrayList;

public class PageList
{
    ArrayList pages  =new ArrayList();
    public PageInfo2 getPage(int index){
        if (index > pages.size()-1 || index < 0) return null;
        PageInfo2 p = (PageInfo2)pages.get(index);
        return p;
    }

    public int size(){ return pages.size();}

    /** The table-of-contents entry at index (as getPage). */
    public PageInfo2 getNavPoint(int index) { return getPage(index); }
}
