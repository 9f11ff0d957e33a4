/*
 * Callback for dialog clicks, keyed either by a plain int id or by a ShowDialogListener.ID, with
 * free-form parameters.
 */
package gr.mivilin.dialogfragments;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;

public interface OnDialogClickListener {
	void onDialogClick(int pId, Object[] pParams);
	
	void onDialogClick(ShowDialogListener.ID pId, Object[] pParams);
}
