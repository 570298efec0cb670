/*
 * Parses a script's string result into highlight rectangles built against page, tags each with
 * target, and sends host to the first rectangle's page; null or empty results are ignored, and
 * exceptions are printed and dropped.
 */
package app.reader;

import android.webkit.ValueCallback;

class ScriptResultCallback implements ValueCallback<String> {
	final EpubPageView host;
	final EpubPageView page;
	final PageInfo target;
	ScriptResultCallback(EpubPageView host, EpubPageView r, PageInfo info) {
		this.host=host;
		page=r;
		target=info;

	}
	@Override
	public void onReceiveValue(String s) {
		if(s!=null&&!s.isEmpty()) {
			try {
				HighlightRectList list = new HighlightRectList(s, page, true);
				for(int i=0;i<list.size();i++)
					list.get(i).highlight=target;
				if(list.size()!=0){
					int pageIndex=list.get(0).pageIndex;
					host.goToPage(pageIndex);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
