package app.reader;

class EnableTask
  implements Runnable
{
  final EpubPageView reader;
  
  EnableTask(EpubPageView localEpubPageView)
  {
    reader = localEpubPageView;
  }
  
  /**
   * Sets pageCollectionView active when this runnable runs.
   */
  public void run()
  {
    reader.pageCollectionView.setActive(true);
  }
}
