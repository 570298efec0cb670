/*
 * Record of a title, href, start and end indices, a TocItem style and a ClipTiming range, with
 * every object field non-null after construction; isEnabled always returns false.
 */
package app.reader;

public class PageInfo4 extends LayoutGuard {
	public String title;
	public String href;
	public int startIndex,endIndex;
	public TocItem style;
	public ClipTiming range;
	public boolean visited =false;

	@Override
	boolean isEnabled() {
		return false;
	}

	public PageInfo4() {
		title=new String();
		href=new String();
		range =new ClipTiming();
		style=new TocItem();
	}
	@Override
	public String toString() {
		return style.level+":"+ style.order +"  "+ style.text;
	}
}
