/*
 * Supplies the shared startup activity's hooks: it creates this app's EreaderAndroidApplication,
 * names EulaActivity as the licence screen, and loads the app by opening the offline bookshelf for
 * a result.
 */
package com.alnenex.android.fictionwise.ui;

import com.alnenex.android.common.ui.AbstractStartupActivity;
import com.alnenex.android.fictionwise.EreaderAndroidApplication;
import com.alnenex.common.EreaderApplication;

import org.obtebex.android.Activity;
import org.obtebex.android.util.Activities;

public class StartupActivity extends AbstractStartupActivity {

  private static final int STARTUP_ID = 0;

  @Override
  protected EreaderApplication createEreaderApplication() {
    return new EreaderAndroidApplication();
  }

  @Override
  protected void loadApplication() {
    Activities.startActivityForResult(OfflineBookshelfActivity.class, STARTUP_ID);
  }

  @Override
  protected Class<? extends Activity> getEulaActivity() {
    return EulaActivity.class;
  }
}
