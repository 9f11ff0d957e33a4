/*
 * The list-fragment counterpart of CustomFragment: it keeps action-bar items set by the caller,
 * enables the options menu and makes a progress dialog on its CustomFragmentActivity host. It
 * forwards fatal, informative and warning messages to that host's alert dialogs.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

public class CustomListFragment extends ListFragment
{
	private ActionBarItems[] abItems;
	protected View layoutView;
	protected CustomFragmentActivity activityContext;
	protected ProgressDialog progressDialog;
	protected Object locker = new Object();

	public ActionBarItems[] getActionBarItems()
	{
		return abItems;
	}

	public void setActionBarItems(ActionBarItems[] items)
	{
		abItems = items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// This cast throws ClassCastException unless the host activity is a
		// CustomFragmentActivity.
		activityContext = (CustomFragmentActivity) getActivity();
		progressDialog = new ProgressDialog(activityContext);
	}

	protected void showView(int layoutId, LayoutInflater inflater, ViewGroup container)
	{
		layoutView = inflater.inflate(layoutId, container, false);
	}

	protected void dismissActivitysProgressDialog()
	{
		// Skips dismissal when the dialog is null or hidden, or the host is finishing; locker
		// serialises callers that share it.
		if (progressDialog != null && progressDialog.isShowing() && !activityContext.isFinishing())
			synchronized (locker)
			{
				progressDialog.dismiss();
			}
	}

	protected void showFatalMessage(String message)
	{
		activityContext.showFatalMessage(message);
	}

	protected void showInformativeMessage(String message)
	{
		activityContext.showInformativeMessage(message);
	}

	protected void showWarning(String message)
	{
		// The host posts the warning with runOnUiThread, so this may be called from a background
		// thread.
		activityContext.showWarning(message);
	}

}
