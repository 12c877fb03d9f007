/*
 * Collects a username and password, prefilled from shared preferences, and sends them to an
 * OnlineBookshelfRequestRunnable on the application thread pool, using one HTTP client per
 * activity. While the request runs, the OK button is disabled and a progress dialog is shown. The
 * runnable reports back through a Handler, which dismisses the dialog and then either opens the
 * online bookshelf or re-enables OK. Cancel interrupts any live bookshelf request thread held
 * statically by OnlineBookshelfActivity, clears it, and finishes with a cancelled result.
 */
package com.alnenex.android.fictionwise.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alnenex.android.common.util.Preferences;
import com.alnenex.android.fictionwise.R;
import com.alnenex.android.fictionwise.service.OnlineBookshelfRequestRunnable;
import com.alnenex.common.util.EreaderApplications;

import org.apache.http.impl.client.DefaultHttpClient;
import org.obtebex.android.Activity;
import org.obtebex.android.AlertDialogs;
import org.obtebex.android.util.Activities;

public class AuthenticateActivity extends Activity {

  private DefaultHttpClient httpClient;
  
  @Override
  protected void afterOnCreate(Bundle icicle) {
    // Created once per activity instance and reused for every login attempt made from this screen.
    setHttpClient(new DefaultHttpClient());
    
    // requestWindowFeature has to run before setContentView, and the left icon drawable can only
    // be set once the content view exists.
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    setContentView(R.layout.authenticate_activity);
    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
    
    Button okButton = getOkButton();
    Button cancelButton = getCancelButton();
    
    View.OnClickListener clickListener = new MyClickListener();
    okButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);
    
    EditText userNameEdit = getUsernameEdit();
    EditText passwordEdit = getPasswordEdit();
    
    // Both values fall back to empty strings, so a first run shows blank fields and the OK check
    // then asks for both.
    SharedPreferences prefs = getSharedPreferences(Preferences.PREFERENCES, 0);
    String userName = prefs.getString(Preferences.AUTH_USERNAME, "");
    String password = prefs.getString(Preferences.AUTH_PASSWORD, "");
    
    userNameEdit.setText(userName);
    passwordEdit.setText(password);
  }

  private Button getOkButton() {
    return (Button) getView(R.id.okButton);
  }

  private Button getCancelButton() {
    return (Button) getView(R.id.cancelButton);
  }

  private EditText getUsernameEdit() {
    return (EditText) getView(R.id.userNameEdit);
  }

  private EditText getPasswordEdit() {
    return (EditText) getView(R.id.passwordEdit);
  }

  private class MyClickListener implements View.OnClickListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this listener, so
     * messages from the worker are handled there.
     */
    private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // A code other than the two below only closes the dialog and leaves the OK button as it
        // is.
        progressDialog.dismiss();
        int what = msg.what;
        // 1: logged on, show the online bookshelf; 0: failed, let the user retry
        if (what == OnlineBookshelfRequestRunnable.SUCCESS_LOGIN_CODE) {
          Activities.startActivity(OnlineBookshelfActivity.class);
          finish();
        }
        else if (what == OnlineBookshelfRequestRunnable.FAILED_LOGIN_CODE) {
          // Reverses the toggle made when the request was sent, so the user can press OK again.
          toggleOkButtonClickableFocusable();
        }
      }
    };
    private ProgressDialog progressDialog;

    @Override
    public void onClick(View view) {

      if (view.getId() == R.id.okButton) {
        String username = getUsernameEdit().getText().toString();
        String password = getPasswordEdit().getText().toString();
        
        if (username.length() == 0 || password.length() == 0){
          AlertDialogs.inform("Username and Password are Required");
        }
        else {
  
          // Start index 0 asks for the first page, and the handler lets the worker report the
          // login outcome.
          Runnable request = new OnlineBookshelfRequestRunnable(AuthenticateActivity.this, username, password, getHttpClient(), 0, handler);
          EreaderApplications.getApplication().getThreadPool().invokeLater(request);
          
          // OK was clickable when it received this click, so the toggle disables it until the
          // handler answers.
          toggleOkButtonClickableFocusable();

          // Indeterminate and not cancelable, so only the handler can close it.
          progressDialog = ProgressDialog.show(view.getContext(), "Authenticating...", "Logging on to bookstore.example.", true, false);
        }
        
      }
      else if (view.getId() == R.id.cancelButton) {
        // The reference may be left over from an earlier request; only a live thread is
        // interrupted, but the reference is cleared either way.
        if (OnlineBookshelfActivity.getBookshelfRequestThread() != null) {
          if (OnlineBookshelfActivity.getBookshelfRequestThread().isAlive()) {
            OnlineBookshelfActivity.getBookshelfRequestThread().interrupt();
          }
          OnlineBookshelfActivity.setBookshelfRequestThread(null);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
      
    }

    /**
     * Flips each flag rather than setting it, so it relies on paired calls: once on send and once
     * on failure.
     */
    private void toggleOkButtonClickableFocusable() {
      Button okButton = getOkButton();
      if (okButton.isClickable())
        okButton.setClickable(false);
      else 
        okButton.setClickable(true);
      
      if (okButton.isFocusable())
        okButton.setFocusable(false);
      else
        okButton.setFocusable(true);
    }
      
    }

  private DefaultHttpClient getHttpClient() {
    return httpClient;
  }

  private void setHttpClient(DefaultHttpClient httpClient) {
    this.httpClient = httpClient;
  }
}
