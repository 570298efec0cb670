/*
 * Runnable that, when run, hands its stored search result to the reader's pagination listener
 * apply method.
 */
package app.reader;

class ApplyItemTask
  implements Runnable
{
  final EpubPageView reader;
  final SearchResult entry;
  
  ApplyItemTask(EpubPageView reader, SearchResult entry)
  {
    this.reader     = reader;
    this.entry = entry;
  }
  
  public void run()
  {
    reader.paginationListener.apply(this.entry);
  }
}
