package app.reader;

class ApplyItemTask
  implements Runnable
{
  final EpubPageView reader;
  final SearchResult entry;
  
  ApplyItemTask(EpubPageView localEpubPageView, SearchResult paramEntry)
  {
    this.reader     = localEpubPageView;
    this.entry = paramEntry;
  }
  
  /**
   * Hands the held search result to paginationListener.apply.
   */
  public void run()
  {
    reader.paginationListener.apply(this.entry);
  }
}
