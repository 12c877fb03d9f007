/*
 * Splash screen that gives the app's logo drawable to the shared splash activity.
 */
package com.alnenex.android.fictionwise.ui;

import com.alnenex.android.fictionwise.R;

import org.obtebex.android.widgets.AbstractSplashActivity;

public class SplashActivity extends AbstractSplashActivity {
  @Override
  protected int getDrawableID() {
    return R.drawable.logo;
  }
}
