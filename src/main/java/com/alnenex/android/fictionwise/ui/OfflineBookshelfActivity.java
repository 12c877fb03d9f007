/*
 * Customises the shared offline bookshelf by adding shop and download-pending menu items before
 * the base menu's items, naming SplashActivity as its splash screen, and hiding the
 * download-recent-purchases item.
 */
package com.alnenex.android.fictionwise.ui;

import android.view.Menu;

import com.alnenex.android.common.ui.bookshelf.AbstractOfflineBookshelfActivity;
import com.alnenex.android.fictionwise.util.Menus;

import org.obtebex.android.widgets.AbstractSplashActivity;

public class OfflineBookshelfActivity extends AbstractOfflineBookshelfActivity {

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Menus.addShopMenuItem(this, menu);
    Menus.addDownloadPendingMenuItem(this, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected Class<? extends AbstractSplashActivity> getSplashActivity() {
    return SplashActivity.class;
  }
  
  @Override
  protected boolean isShowDownloadRecentPurchasesMenuItem() {
    return false;
  }
}
