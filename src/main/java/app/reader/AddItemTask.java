package app.reader;

class AddItemTask
  implements Runnable
{
  final EpubPageView reader;
  final PageInfo    item;
  
  AddItemTask(EpubPageView paramEpubPageView, PageInfo item)
  {
    this.reader = paramEpubPageView;
    this.item   = item;
  }
  
  /**
   * Calls bridge.removeItem with the held item.
   */
  public void run()
  {
    this.reader.bridge.removeItem(this.item);
  }
}
