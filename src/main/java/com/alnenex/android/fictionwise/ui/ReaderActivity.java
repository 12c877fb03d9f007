/*
 * Reader screen that turns on the go-to-page menu item in the shared reader.
 */
package com.alnenex.android.fictionwise.ui;

import com.alnenex.android.common.ui.reader.AbstractReaderActivity;

public class ReaderActivity extends AbstractReaderActivity {
  @Override
  protected boolean displayGoToPageMenuItem() { return true; }
}
