/*
 * Dialog with a seek bar that pushes its value to the reader activity as the scroll speed on every
 * change, so the speed updates live while dragging. The OK button only dismisses; it does not
 * apply or revert anything. The constructor sets the content view before wiring the button and
 * seek bar, since both look up views in that layout.
 */
package com.alnenex.android.common.ui.reader.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.alnenex.android.common.CommonR;
import com.alnenex.android.common.ui.reader.AbstractReaderActivity;

public class AutoScrollSpeedDialog extends Dialog {
  
  private AbstractReaderActivity readerActivity;
  
  public AutoScrollSpeedDialog(AbstractReaderActivity readerActivity) {
    super(readerActivity, android.R.style.Theme_Dialog);
    setReaderActivity(readerActivity);
    // Must come before setOnClickListener and initializeSeekBar, whose findViewById calls need
    // this layout.
    setContentView(CommonR.layout.autoscrollspeeddialog_common);
    setTitle("Auto Scroll Speed");
    setCancelable(true);
    setOnClickListener();
    initializeSeekBar();
  }
  
  private void setOnClickListener() {
    Button button = (Button) findViewById(CommonR.id.okButton);
    button.setOnClickListener(new View.OnClickListener() {    
      public void onClick(View view) {
        dismiss();
      }
    });    
  }
  
  private void initializeSeekBar() {
    SeekBar seekBar = (SeekBar) findViewById(CommonR.id.seekBar);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {      
      // Start and stop of a drag need no action because every value change is applied as it
      // happens.
      public void onStopTrackingTouch(SeekBar arg0) {
      }      
      public void onStartTrackingTouch(SeekBar arg0) {
      }      
      // The fromUser flag is ignored, so any progress change, by touch or by code, reaches the
      // reader activity; the value range comes from the layout.
      public void onProgressChanged(SeekBar seekBar, int value, boolean arg2) {
        getReaderActivity().setScrollSpeed(value);
      }
    });
  }    
  
  private AbstractReaderActivity getReaderActivity() {
    return readerActivity;
  }  
  private void setReaderActivity(AbstractReaderActivity readerActivity) {
    this.readerActivity = readerActivity;
  }  
}
