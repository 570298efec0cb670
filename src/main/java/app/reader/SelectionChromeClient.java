/*
 * WebChromeClient that reads JavaScript alerts. An alert whose message contains
 * "systemevent:selection" is posted as a SelectionTask on a new Handler. Every alert is confirmed
 * and reported as handled, so the WebView shows no dialog. The custom view callbacks do nothing.
 */
package app.reader;

import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SelectionChromeClient
  extends WebChromeClient
{
  final EpubPageView reader;
  
  SelectionChromeClient(EpubPageView reader)
  {
    this.reader = reader;
  }
  
  public void onHideCustomView()
  {
  }
  
  public boolean onJsAlert(WebView webView, String url, String message, JsResult result)
  {
    if (message.contains("systemevent:selection")) {
      new Handler().post(new SelectionTask(this, webView , message));
    }
    result.confirm();
    return true;
  }
  
  public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
  {
  }
}
