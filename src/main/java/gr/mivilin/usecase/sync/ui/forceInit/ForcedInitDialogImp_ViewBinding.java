/*
 * Connects ForcedInitDialogImp to its inflated view: the constructor finds the two radio buttons
 * and two buttons by id, stores the radio buttons in the dialog's fields and wires the buttons to
 * forceInit and cancel. unbind reverses this, clearing fields and click listeners.
 */
package gr.mivilin.usecase.sync.ui.forceInit;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import gr.mivilin.merchandize.R;

public class ForcedInitDialogImp_ViewBinding implements Unbinder {
  private ForcedInitDialogImp target;

  private View view7f0900bf;

  private View view7f0900bc;

  public ForcedInitDialogImp_ViewBinding(final ForcedInitDialogImp target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing or the view is not a RadioButton; the quoted text names the field
    // in that error.
    target.mRadioButtonForceInit = Utils.findRequiredViewAsType(source, R.id.SyncForceInitDialogInitRadioButton, "field 'mRadioButtonForceInit'", RadioButton.class);
    target.mRadioButtonUploadOnly = Utils.findRequiredViewAsType(source, R.id.SyncForceInitDialogUploadOnlyRadioButton, "field 'mRadioButtonUploadOnly'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.SyncForceInitDialogOkButton, "method 'forceInit'");
    view7f0900bf = view;
    // DebouncingOnClickListener drops a click arriving right after another, so a double tap does
    // not run forceInit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.forceInit();
      }
    });
    view = Utils.findRequiredView(source, R.id.SyncForceInitDialogCancelButton, "method 'cancel'");
    view7f0900bc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    ForcedInitDialogImp target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioButtonForceInit = null;
    target.mRadioButtonUploadOnly = null;

    view7f0900bf.setOnClickListener(null);
    view7f0900bf = null;
    view7f0900bc.setOnClickListener(null);
    view7f0900bc = null;
  }
}
