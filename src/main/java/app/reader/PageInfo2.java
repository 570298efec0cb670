package app.reader;

public class PageInfo2
{
    public int index, startOffset,endOffset;
    public String title, href, text, id;
    /** The TOC link as written (href#fragment), its fragment, its nesting depth and its chapter. */
    public String src = "", fragment = "";
    public int depth, spineIndex;

    /**
     * Every string field starts empty rather than null; the int fields start at zero.
     */
    public PageInfo2(){
        text = new String();
        title = new String();
        href = new String();
        text = new String();
        id = new String();
    }
}
