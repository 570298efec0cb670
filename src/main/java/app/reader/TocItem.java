/*
 * A table-of-contents entry whose level and order start at -1 until they are set.
 */
package app.reader;

class TocItem
{
    public String title, href, text;
    public int level, order;

    public TocItem(){
        title = new String();
        text = "";
        href = new String();
        level = -1;
        order = -1;
    }

}
