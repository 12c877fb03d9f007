/*
 * Same flow as the HTML reader: a lazily built linear layout holds one web view, a URL dialog
 * opens at creation and from the options menu, and its handler loads the typed URL into that web
 * view. The web view here is a plain WebView subclass set to a single-column layout with both
 * scroll bars hidden. Its measure, layout and draw overrides only call the superclass, so they
 * behave exactly like WebView's.
 */
package com.alnenex.android.common.ui.reader.html;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alnenex.android.common.CommonR;

import org.obtebex.android.Activity;

public class WebViewBitmapActivity extends Activity {

  private MyLayout myLayout;
  private WebView webView;

  @Override
  protected void afterOnCreate(Bundle savedInstanceState) {
    setContentView(getMyLayout());
    // The layout resource id doubles as the dialog id that onCreateDialog checks.
    showDialog(CommonR.layout.enter_url_dialog_common);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Android builds a managed dialog once per id and reuses it, so the prefilled URL is taken
    // when the dialog is first built; other ids go to the superclass.
    return (id == CommonR.layout.enter_url_dialog_common) ? new EnterUrlDialog(this, getWebView().getUrl()) {      
      public void handleUrl(String url) {
        getWebView().loadUrl(url);
      }
    } : super.onCreateDialog(id);
  }
  
  public boolean onCreateOptionsMenu(Menu menu) {
    // Reopens the same dialog id, so the existing dialog instance is shown again.
    addMenuItem(menu, "Enter URL", android.R.drawable.ic_media_play, new Runnable() {      
      public void run() {
        showDialog(CommonR.layout.enter_url_dialog_common);
      }
    });
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Lazily creates the single MyWebView that both the layout and the dialog handler use.
   */
  WebView getWebView() {
    if (webView == null) {
      setWebView(new MyWebView(this));
    }
    return webView;
  }
  private void setWebView(WebView webView) {
    this.webView = webView;
  }

  private MyLayout getMyLayout() {
    if (myLayout == null) {
      setMyLayout(new MyLayout(this));
      // The web view is added only on first construction of the layout.
      myLayout.addView(getWebView());
    }
    return myLayout;
  }
  private void setMyLayout(MyLayout myLayout) {
    this.myLayout = myLayout;
  }

  private class MyLayout extends LinearLayout {
    @SuppressWarnings("unused")
    public MyLayout(Context context) {
      super(context);
    }
  }

  /**
   * WebView that fits content into one column without scroll bars; the overridden hooks below are
   * the places to change measuring, layout or drawing.
   */
  private class MyWebView extends WebView {

    @SuppressWarnings("unused")
    public MyWebView(Context context) {
      super(context);
      // Single-column layout narrows content to the view's width instead of relying on horizontal
      // scrolling.
      getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      setHorizontalScrollBarEnabled(false);
      setVerticalScrollBarEnabled(false);
    }
    
    /**
     * Pure delegation: measuring, layout and drawing are unchanged from WebView.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
    }
    
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
    }
    
  }

}
