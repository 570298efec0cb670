/*
 * Runnable that, when run, switches the reader's page collection view to active.
 */
package app.reader;

class EnableTask
  implements Runnable
{
  final EpubPageView reader;
  
  EnableTask(EpubPageView reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.pageCollectionView.setActive(true);
  }
}
