/*
 * Abstract dialog asking for a URL, prefilled with the one given. Pressing OK or the Enter key in
 * the text field reads the field, passes the text to handleUrl, and dismisses; Cancel dismisses
 * without calling handleUrl. Subclasses decide what handling a URL means.
 */
package com.alnenex.android.common.ui.reader.html;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnenex.android.common.CommonR;

public abstract class EnterUrlDialog extends Dialog {
  
  public EnterUrlDialog(Context context, String url) {
    super(context);
    setContentView(CommonR.layout.enter_url_dialog_common);
    setCancelable(true);
    setTitle("Enter URL");
    // Both buttons exist only after setContentView, which is why they are looked up after it.
    Button cancelButton = (Button) findViewById(CommonR.id.cancelButton);
    Button okButton = (Button) findViewById(CommonR.id.okButton);    
    initializeEditText(url);
    cancelButton.setOnClickListener(new View.OnClickListener() {      
      public void onClick(View view) {
        dismiss();
      }
    });
    okButton.setOnClickListener(new View.OnClickListener() {      
      public void onClick(View view) {
        performOkAction();        
      }
    });
  }
  
  private void initializeEditText(String url) {
    EditText editText = (EditText) findViewById(CommonR.id.enterUrlEditText);
    editText.setOnKeyListener(new View.OnKeyListener() {
      
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean performed = false;
        // Only Enter is consumed; other keys return false so the text field handles them normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          performOkAction();
          performed = true;
        }
        return performed;
      }
    });
    // Set after the listener is attached; setting text does not trigger it.
    editText.setText(url);
  }
  
  /**
   * Reads the field at the moment of the action, so edits made after the dialog opened are used.
   */
  private void performOkAction() {
    EditText editText = (EditText) findViewById(CommonR.id.enterUrlEditText);
    String url = editText.getText().toString();
    // handleUrl runs before dismiss, so it sees the dialog still open.
    handleUrl(url);
    dismiss();
  }

  /**
   * Receives the field's text exactly as typed.
   */
  public abstract void handleUrl(String url);
}
