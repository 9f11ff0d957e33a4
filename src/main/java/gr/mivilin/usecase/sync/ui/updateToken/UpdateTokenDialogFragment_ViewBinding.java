/*
 * Assigns the dialog fragment's four bound view fields from the inflated layout and wires the
 * login button to login() through a debouncing click listener. unbind() nulls those fields and
 * removes the listener, and can run only once.
 */
package gr.mivilin.usecase.sync.ui.updateToken;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gr.mivilin.merchandize.R;

public class UpdateTokenDialogFragment_ViewBinding implements Unbinder {
  private UpdateTokenDialogFragment target;

  /**
   * The login button is kept so unbind can remove its click listener.
   */
  private View view7f09013f;

  @UiThread
  public UpdateTokenDialogFragment_ViewBinding(final UpdateTokenDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'mPassword'", EditText.class);
    target.mLoginProgress = Utils.findRequiredViewAsType(source, R.id.pbLoginProgress, "field 'mLoginProgress'", ProgressBar.class);
    target.mLoginError = Utils.findRequiredViewAsType(source, R.id.tvLoginError, "field 'mLoginError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'login'");
    view7f09013f = view;
    // The debouncing listener drops rapid repeated clicks, so one tap triggers a single login
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateTokenDialogFragment target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;
    target.mLoginProgress = null;
    target.mLoginError = null;

    view7f09013f.setOnClickListener(null);
    view7f09013f = null;
  }
}
