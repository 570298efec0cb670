/*
 * Runnable that, when run, passes its stored page item to the reader bridge's removeItem.
 */
package app.reader;

class AddItemTask
  implements Runnable
{
  final EpubPageView reader;
  final PageInfo    item;
  
  AddItemTask(EpubPageView reader, PageInfo item)
  {
    this.reader = reader;
    this.item   = item;
  }
  
  public void run()
  {
    this.reader.bridge.removeItem(this.item);
  }
}
