/*
 * Hosts one EpubWebView inside a linear layout and opens the URL dialog at creation and from the
 * options menu; the dialog's handler loads the typed URL into that same web view. The layout and
 * web view are created lazily on first access and then reused, so the layout, dialog and pause
 * hook all share one web view. Before pausing, the web view's bitmap is cleared and a garbage
 * collection is requested.
 */
package com.alnenex.android.common.ui.reader.html;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.widgets.EpubWebView;

import org.obtebex.android.Activity;

public class HtmlReaderActivity extends Activity {
  
  private MyLayout myLayout;
  private EpubWebView webView;

  @Override
  protected void afterOnCreate(Bundle savedInstanceState) {
    setContentView(getMyLayout());
    // The layout resource id doubles as the dialog id; onCreateDialog matches on the same value.
    showDialog(CommonR.layout.enter_url_dialog_common);
  }

  @Override
  protected void beforeOnPause() {
    getWebView().setBitmap(null);
    System.gc();
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // Android builds a managed dialog once per id and reuses it, so the prefilled URL is the web
    // view's URL when the dialog was first built; other ids go to the superclass.
    return (id == CommonR.layout.enter_url_dialog_common) ? new EnterUrlDialog(this, getWebView().getUrl()) {      
      public void handleUrl(String url) {
        getWebView().loadUrl(url);
      }
    } : super.onCreateDialog(id);
  }
  
  public boolean onCreateOptionsMenu(Menu menu) {
    addMenuItem(menu, "Enter URL", android.R.drawable.ic_menu_myplaces, new Runnable() {
      public void run() {
        showDialog(CommonR.layout.enter_url_dialog_common);
      }
    });    
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Lazily creates the web view; the layout, dialog handler and pause hook all reach it through
   * here and so share one instance.
   */
  EpubWebView getWebView() {
    if (webView == null) {
      setWebView(new EpubWebView(this));
    }
    return webView;
  }
  private void setWebView(EpubWebView webView) {
    this.webView = webView;
  }

  private MyLayout getMyLayout() {
    if (myLayout == null) {
      setMyLayout(new MyLayout(this));
      // The web view is added only when the layout is first built, so it is never added twice.
      myLayout.addView(getWebView());
    }
    return myLayout;
  }
  private void setMyLayout(MyLayout myLayout) {
    this.myLayout = myLayout;
  }

  private class MyLayout extends LinearLayout {
    public MyLayout(Context context) {
      super(context);
    }
  }

}
