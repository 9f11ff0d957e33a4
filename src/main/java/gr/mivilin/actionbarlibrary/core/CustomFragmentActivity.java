/*
 * A base activity that places an inflated action bar above each screen's content, fills it with
 * buttons and an overflow menu from ActionBarItems, and shows error, informative and warning alert
 * dialogs. setMenuItems remembers its items so the private content setter can apply them once the
 * bar exists, unless a subclass has set hasTabs. Each message method writes its text into one
 * shared result and posts a runnable to the UI thread, which calls showNewDialog with a type code.
 * Instance state goes through Icepick, and a stored preference can lock the screen to portrait.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import gr.mivilin.customviews.SiebenLayoutInflater;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.merchandize.ErrorLogActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import icepick.Icepick;

import java.util.ArrayList;

public class CustomFragmentActivity extends FragmentActivity
{
	/**
	 * Becomes true only when setMenuItems lays out a non-empty item array; onCreate resets it to
	 * false.
	 */
	public boolean isInitialised;
	/**
	 * The last array given to setMenuItems, kept so the content setter can reapply it once the
	 * buttons layout exists.
	 */
	private ActionBarItems[] singleFragmentItems;
	protected LayoutInflater inflater;
	protected Activity activityContext;
	private Object locker = new Object();
	/**
	 * Created lazily by the first message method and reused by all three; it holds the text the
	 * next dialog shows.
	 */
	private IResult generalResult;
	protected ProgressDialog activitysProgressDialog;
	/**
	 * Holds the items flagged NEVER from the latest setMenuItems call; the overflow dialog takes
	 * its listeners from here.
	 */
	private ArrayList<ActionBarItems> moreItems;
	/**
	 * Set by the tabs subclass; when true, the content setter leaves the action-bar buttons alone.
	 */
	protected boolean hasTabs = false; // default

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SiebenLayoutInflater.init(CustomFragmentActivity.this);
		super.onCreate(savedInstanceState);
		// Restores Icepick-marked fields from the saved bundle; onSaveInstanceState writes them
		// back.
		Icepick.restoreInstanceState(this, savedInstanceState);
		isInitialised = false; // default
		inflater = getLayoutInflater();
		activityContext = CustomFragmentActivity.this;
		if (SharedPreferencesManager.getInstance().getLockScreenOrientation())
			activityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activitysProgressDialog = new ProgressDialog(activityContext);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		// This two-argument overload always throws, so content must go through other overloads.
		throw new RuntimeException("Use of this method is not currently supported and may cause problems");
	}

	private void mySetContentView(View view)
	{
		// A vertical wrapper with the inflated action bar first and the screen's view beneath it.
		LinearLayout actionBarBaseElementsLYT = new LinearLayout(CustomFragmentActivity.this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		actionBarBaseElementsLYT.setLayoutParams(layoutParams);
		actionBarBaseElementsLYT.setOrientation(LinearLayout.VERTICAL);
		View abView = inflater.inflate(R.layout.actionbar_view, null);
		actionBarBaseElementsLYT.addView(abView);
		{
			actionBarBaseElementsLYT.addView(view);
		}
		// After this call the action-bar views exist, so the title, button and icon lookups below
		// can find them.
		super.setContentView(actionBarBaseElementsLYT);
		TextView name = (TextView) findViewById(R.id.actionBarActivityTitle);
		name.setText(activityContext.getTitle());
		// Non-tab screens get the items saved by an earlier setMenuItems call, which returned
		// early while the bar was absent.
		if (!hasTabs)
			setMenuItems(singleFragmentItems);
		try
		{
			// getActivityIcon throws NameNotFoundException for an unknown component; any exception
			// here is printed and the icon is left unset.
			Drawable icon = activityContext.getPackageManager().getActivityIcon(getComponentName());
			if (icon == null)
				return;
			ImageView abICO = (ImageView) findViewById(R.id.actionBarActivityImage);
			abICO.setImageDrawable(icon);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Converts dp to pixels, rounding to nearest: at density 1.5, 30 dp gives 30 * 1.5 + 0.5 =
	 * 45.5, truncated to 45 px, and 5 dp gives 8.
	 */
	private int convertToDps(int dpCount)
	{
		DisplayMetrics displayMetrics = activityContext.getResources().getDisplayMetrics();
		return (int) (dpCount * displayMetrics.density + 0.5f);
	}

	private void initAppWithoutActionBar()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setMenuItems(ActionBarItems[] items)
	{
		// Stored before the layout check, so a call made before the bar is inflated is not lost.
		singleFragmentItems = items;
		LinearLayout buttonsLYT = (LinearLayout) findViewById(R.id.actionBarButtonsLYT);
		if (buttonsLYT == null)
			return;
		// Clears old buttons so each call replaces the set rather than appending to it.
		buttonsLYT.removeAllViews();
		if (items == null || items.length == 0)
			return;
		else
		{
			moreItems = new ArrayList<ActionBarItems>(1);
			for (int i = 0; i < items.length; i++)
			{
				// NEVER items skip the bar and are collected for the overflow dialog instead.
				if (items[i].getFlags() == ActionBarItems.NEVER)
				{
					moreItems.add(items[i]);
					continue;
				}
				// Items without an icon become text buttons; the others become image buttons.
				if (items[i].getIcon() == null)
				{
					TextView textView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_textview, null);
					textView.setOnClickListener(items[i].getOnClickListener());
					textView.setText(items[i].getTitle());
					buttonsLYT.addView(textView);
				} else
				{
					ImageView item = (ImageView) getLayoutInflater().inflate(R.layout.actionbar_imageview, null);
					item.setImageDrawable(items[i].getIcon());
					item.setOnClickListener(items[i].getOnClickListener());
					buttonsLYT.addView(item);
				}
			}
			if (moreItems.size() != 0)
			{
				// Titles are copied into a final array because the builder takes a String array
				// and the anonymous listener needs a final reference.
				final String[] moreItemsNames = new String[moreItems.size()];
				for (int i = 0; i < moreItems.size(); i++)
				{
					moreItemsNames[i] = moreItems.get(i).getTitle();
				}
				ImageView item = new ImageView(activityContext);
				// A 30 dp square with 5 dp padding on every side, holding the platform's "more"
				// icon.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(convertToDps(30), convertToDps(30));
				item.setLayoutParams(params);
				item.setImageResource(android.R.drawable.ic_menu_more);
				item.setBackgroundResource(android.R.drawable.list_selector_background);
				item.setPadding(convertToDps(5), convertToDps(5), convertToDps(5), convertToDps(5));
				item.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
						builder.setItems(moreItemsNames, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// which indexes moreItems in insertion order; the item's listener
								// receives a null view, so it must not rely on its argument.
								moreItems.get(which).getOnClickListener().onClick(null);
							}
						});
						builder.create().show();
					}
				});
				buttonsLYT.addView(item);
			}
			// Reached only for a non-empty array; a null or empty array returns earlier and leaves
			// the flag unchanged.
			isInitialised = true;
			buttonsLYT.invalidate();
		}
	}

	protected void dismissActivitysProgressDialog()
	{
		// Acts only while the dialog is showing and the activity is not finishing; any exception
		// from dismiss is printed rather than thrown.
		if (activitysProgressDialog != null && activitysProgressDialog.isShowing() && !activityContext.isFinishing())
			synchronized (locker)
			{
				try
				{
					activitysProgressDialog.dismiss();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	}

	protected void showFatalMessage(final String message)
	{
		// One shared result holds the message; each posted runnable sets its own message just
		// before the dialog reads it.
		if (generalResult == null)
			generalResult = new DbResult<Object>();
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(message);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// No dialog is shown once the activity is finishing.
				if (!activityContext.isFinishing())
				{
					generalResult.setErrorMessage(message);
					// Type 1 means the dialog's OK button also finishes this activity.
					showNewDialog(1);
				}
			}
		});
	}

	protected void showInformativeMessage(final String message)
	{
		if (generalResult == null)
			generalResult = new DbResult<Object>();
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(message);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!activityContext.isFinishing())
				{
					generalResult.setErrorMessage(message);
					// Type 2 means OK only closes the dialog.
					showNewDialog(2);
				}
			}
		});
	}

	protected void showWarning(final String message)
	{
		if (generalResult == null)
			generalResult = new DbResult<Object>();
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(message);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!activityContext.isFinishing())
				{
					generalResult.setErrorMessage(message);
					// Type 3 uses the warning title, and OK only closes the dialog.
					showNewDialog(3);
				}
			}
		});
	}

	/* ALERT DIALOG CREATION METHODS */
	/* INFORMATIVE MESSAGE AND WARNING */
	protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(final DialogInterface di, final int arg1)
		{
			di.dismiss();
		}
	};

	/* ERROR */
	protected DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(final DialogInterface di, final int which)
		{
			di.dismiss();
			// Closing a fatal message also ends the activity.
			finish();
		}
	};

	/**
	 * Shows an alert dialog with the current error message.
	 *
	 * @param which
	 *            1 = error, 2= informative message, 3= warning
	 */
	private void showNewDialog(int which)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(CustomFragmentActivity.this);
		// Every type is non-cancelable, so OK is the only way out; any other code leaves the
		// builder empty and a bare dialog is still shown.
		switch (which)
		{
		case 1:
			alert.setCancelable(false);
			alert.setTitle(R.string.MainAlertDialogTitle);
			alert.setMessage(generalResult.getErrorMessage());
			alert.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
			break;
		case 2:
			alert.setCancelable(false);
			alert.setTitle(R.string.MainAlertDialogTitle);
			alert.setMessage(generalResult.getErrorMessage());
			alert.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			break;
		case 3:
			alert.setCancelable(false);
			alert.setTitle(R.string.WarningDialogTitle);
			alert.setMessage(generalResult.getErrorMessage());
			alert.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			break;
		default:
			break;
		}
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	protected void showErrorLogOptions()
	{
		CharSequence[] cS = new CharSequence[] { activityContext.getString(R.string.LogChoiceDialogErrorLogItem), activityContext.getString(R.string.LogChoiceDialogDataBaseQueriesItem) };
		AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
		alert.setCancelable(true);
		alert.setTitle(R.string.LogChoiceDialogTitle);
		alert.setItems(cS, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The databaseQueries extra selects the log: false for item 0 (error log), true
				// for any other index (database queries).
				if (which == 0)
				{
					Intent log = new Intent(activityContext, ErrorLogActivity.class);
					log.putExtra("databaseQueries", false);
					startActivity(log);
				} else
				{
					Intent log = new Intent(activityContext, ErrorLogActivity.class);
					log.putExtra("databaseQueries", true);
					startActivity(log);
				}
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}
}
