package app.reader;

class DisableTask
  implements Runnable
{
  final EpubPageView reader;
  
  DisableTask(EpubPageView localEpubPageView)
  {
    reader = localEpubPageView;
  }
  
  /**
   * Sets pageCollectionView inactive when this runnable runs.
   */
  public void run()
  {
    reader.pageCollectionView.setActive(false);
  }
}
