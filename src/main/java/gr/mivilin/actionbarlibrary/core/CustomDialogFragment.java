/*
 * A dialog fragment base that makes a progress dialog on its host activity and tracks whether it
 * is shown as a dialog or embedded. showView inflates the layout and caches the framework dialog,
 * and setTitleOfDialog titles that dialog only in dialog mode.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment
{
	protected View layoutView;
	protected Activity activityContext;
	protected ProgressDialog progressDialog;
	protected boolean usedAsDialog;
	protected Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityContext = getActivity();
		progressDialog = new ProgressDialog(activityContext);
		// Starts in dialog mode, which also turns the options menu off.
		setUsedAsDialog(true);
	}

	protected void showView(int layoutId, LayoutInflater inflater, ViewGroup container)
	{
		layoutView = inflater.inflate(layoutId, container, false);
		dialog = getDialog();
	}

	protected void setTitleOfDialog(String title)
	{
		// Needs showView to have run first, since dialog is only assigned there.
		if (usedAsDialog)
			dialog.setTitle(title);
	}

	protected void setUsedAsDialog(boolean dm)
	{
		// The options menu is enabled only when embedded, not when shown as a dialog.
		setHasOptionsMenu(!dm);
		usedAsDialog = dm;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
