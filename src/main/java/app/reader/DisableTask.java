/*
 * Runnable that, when run, switches the reader's page collection view to inactive.
 */
package app.reader;

class DisableTask
  implements Runnable
{
  final EpubPageView reader;
  
  DisableTask(EpubPageView reader)
  {
    this.reader = reader;
  }
  
  public void run()
  {
    reader.pageCollectionView.setActive(false);
  }
}
