/*
 * Lets the user pick the reason for a visit task from a list loaded from the database, and returns
 * that choice to the calling activity. After the view is created, the task id is read from the
 * launching intent. A background task then fetches the reasons, appends a free-text "other" row
 * and installs the list adapter. Tapping a row records the selection, and the last row expands
 * into a text box and a check box whose values the adapter keeps. Both save paths build a result
 * intent from the selection, record the task as completed for a pending visit in the shared
 * preferences, and finish the activity.
 */
package gr.mivilin.merchandize.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ActionBarItems;
import gr.mivilin.actionbarlibrary.core.CustomListFragment;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.VisitReasonItem;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.util.ArrayList;

import org.json.JSONException;

public class SimpleVisitFragment extends CustomListFragment {
	
	/**
	 * Intent extra keys; saveTask fills the three reason keys.
	 */
	public static final String EXTRAS_SIMPLE_VISIT_TITLE = "simple_visit_title";
	public static final String EXTRAS_SELECTED_REASON_ID = "selected_reason_id";
	public static final String EXTRAS_SELECTED_REASON_DESCRIPTION = "selected_reason_description";
	public static final String EXTRAS_SELECTED_REASON_IS_SUCCESSFUL = "selected_reason_is_successful";
	
	/**
	 * Result codes passed to setResult; the two save paths use the first two.
	 */
	public static final int RESULT_SAVE_AND_NEXT = 0;
	public static final int RESULT_SAVE_AND_EXIT = 1;
	public static final int RESULT_CANCEL_AND_EXIT = 2;
	
	private View.OnClickListener saveAndExitBtn_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveAndExitLogic();
		}
	};
	
	private View.OnClickListener saveAndNextBtn_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveAndContinueLogic();
		}
	};
	
	/**
	 * Keys read from each row of the "data" array returned by the database call.
	 */
	private final String VISIT_REASON_ID_COLUMN_NAME = "visitreasonid";
	private final String VISIT_REASON_DESCRIPTION_COLUMN_NAME = "visitreasondescr";
	private final String VISIT_REASON_IS_SUCCESSFUL_COLUMN_NAME = "issuccessful";
	/**
	 * Maximum number of characters accepted in the free-text box of the "other" row.
	 */
	private final int visitReasonsDialogEditTextMaxLength = 128;
	/**
	 * Stays 0 when the launching intent has no extras or no "taskid" entry, because Bundle.getInt
	 * then returns 0.
	 */
	private int taskid = 0;
	private ArrayList<VisitReasonItem> visitReasons;
	
	/**
	 * Null until a row is tapped; both save paths stop with a toast while it is null.
	 */
	private VisitReasonItem selectedVisitReason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showView(R.layout.simple_visit_fragment, inflater, container);
		return layoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewCreatedLogic();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Selection is kept by position. visitReasons and the adapter share indices, and the final
		// index is always the "other" row appended after the database rows.
		final ListItemAdapter listAdapter = ((ListItemAdapter) getListAdapter());
		selectedVisitReason = visitReasons.get(position);
		listAdapter.setPositionChecked(position);	
		if (position == visitReasons.size() - 1)
			listAdapter.setLastRowSelected(true);
		else
			listAdapter.setLastRowSelected(false);
		listAdapter.notifyDataSetChanged();
		// The edit box becomes visible only when notifyDataSetChanged rebinds the rows. Focusing
		// it and raising the keyboard are therefore posted to run after the current message, not
		// immediately.
		if (position == visitReasons.size() - 1) {
			final EditText editText = (EditText) v.findViewById(R.id.SimpleVisitListItemEdt);
			editText.post(new Runnable() {
			    @Override
			    public void run() {
			        editText.requestFocus();
			        InputMethodManager imgr = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			    }
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.simplevisit_fragment_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, including items other than the two save entries.
		if (item.getItemId() == R.id.simpleVisitSaveAndExit)
			saveAndExitLogic();
		else if (item.getItemId() == R.id.simpleVisitSaveAndContinue)
			saveAndContinueLogic();
		return true;
	}
	
	/**
	 * Two always-shown action bar entries, wired to the same save logic as the options menu.
	 */
	private ActionBarItems[] createActionBarItems() {
		ActionBarItems[] items = new ActionBarItems[2];
        
		ActionBarItems item1 = new ActionBarItems();
		item1.setFlags(ActionBarItems.ALWAYS);
		item1.setTitle(getString(R.string.SimpleVisitSaveAndNextButtonText));
		item1.setIcon(getResources().getDrawable(R.drawable.floppy_disk_next));
		item1.setOnClickListener(saveAndNextBtn_Click);
		items[0] = item1;
        
		ActionBarItems item2 = new ActionBarItems();
		item2.setFlags(ActionBarItems.ALWAYS);
		item2.setTitle(getString(R.string.SimpleVisitSaveAndExitButtonText));
		item2.setIcon(getResources().getDrawable(R.drawable.floppy_disk_exit));
		item2.setOnClickListener(saveAndExitBtn_Click);
		items[1] = item2;
        
		return items;
	}
	
	private void onViewCreatedLogic() {
		Bundle bundle = activityContext.getIntent().getExtras();
		if (bundle != null) {
			taskid = Integer.valueOf(bundle.getInt("taskid"));
		}
		
		// The selection is cleared before loading, so no earlier choice carries into the newly
		// loaded list.
		selectedVisitReason = null;
		new GetVisitReasonsAsyncTask().execute();
	}
	
	/**
	 * The exit and next paths differ only in the result code. Both need a selection and, for the
	 * "other" row, non-empty text; otherwise a toast is shown and the activity stays open.
	 */
	private void saveAndExitLogic() {
		if (selectedVisitReason == null) {
			Toast.makeText(activityContext, R.string.SimpleVisitNoReasonSelectedToastText, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = saveTask();
		if (intent != null) {
			activityContext.setResult(SimpleVisitFragment.RESULT_SAVE_AND_EXIT, intent);
			SetTaskCompletedToPreferences();
			activityContext.finish();
		} else {
			Toast.makeText(activityContext, R.string.VisitReasonIsSuccessfulDialogSelectReasonToastText, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void saveAndContinueLogic() {
		if (selectedVisitReason == null) {
			Toast.makeText(activityContext, R.string.SimpleVisitNoReasonSelectedToastText, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = saveTask();
		if (intent != null) {
			activityContext.setResult(SimpleVisitFragment.RESULT_SAVE_AND_NEXT, intent);
			SetTaskCompletedToPreferences();
			activityContext.finish();
		} else {
			Toast.makeText(activityContext, R.string.VisitReasonIsSuccessfulDialogSelectReasonToastText, Toast.LENGTH_SHORT).show();
		}
	}
		
	
	/**
	 * For a database reason, the stored description and flag are sent unchanged. For the "other"
	 * row, the typed text replaces the item's description and the check box sets the flag; e.g.
	 * text "closed" with the box ticked sends "closed" and 1. Returns null when the "other" row
	 * has no text, and callers report that with a toast.
	 */
	private Intent saveTask() {
		Intent intent = new Intent();
		intent.putExtra(EXTRAS_SELECTED_REASON_ID, selectedVisitReason.getReasonID());
		ListItemAdapter listAdapter = ((ListItemAdapter) getListAdapter());
		if (listAdapter.isLastRowSelected()) {
			if (listAdapter.getExtraText() == null || listAdapter.getExtraText().length() == 0) {
				return null;
			}
			selectedVisitReason.setVisitReasonDescription(listAdapter.getExtraText());
			selectedVisitReason.setIsSuccessful(listAdapter.isChecked() ? 1 : 0);
		}
		intent.putExtra(EXTRAS_SELECTED_REASON_DESCRIPTION, selectedVisitReason.getVisitReasonDescription());
		intent.putExtra(EXTRAS_SELECTED_REASON_IS_SUCCESSFUL, selectedVisitReason.isSuccessful());
		return intent;
	}
	
	/**
	 * Renders visitReasons as single-choice rows, where a positionChecked of -1 means no row is
	 * checked. extraText and checked are filled by listeners on the last row's edit box and check
	 * box, and saveTask reads them back.
	 */
	private class ListItemAdapter extends BaseAdapter {
		
		private int positionChecked = -1;
		private boolean isLastRowSelected;
		private String extraText;
		private boolean checked;
		
		public void setPositionChecked(int positionChecked) {
			this.positionChecked = positionChecked;
		}
		
		public void setLastRowSelected(boolean isLastRowSelected) {
			this.isLastRowSelected = isLastRowSelected;
		}
		
		public boolean isLastRowSelected() {
			return isLastRowSelected;
		}
		
		public boolean isChecked() {
			return checked;
		}
		
		public String getExtraText() {
			return extraText;
		}

		@Override
		public int getCount() {
			return visitReasons.size();
		}

		@Override
		public Object getItem(int position) {
			return visitReasons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = activityContext.getLayoutInflater().inflate(R.layout.simplevisit_listview_item, null);

				holder = new ViewHolder();

				holder.title = (CheckedTextView) convertView.findViewById(R.id.SimpleVisitListItemTxt);
				holder.layout = convertView.findViewById(R.id.SimpleVisitListItemLyt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VisitReasonItem row = visitReasons.get(position);
			holder.title.setText(row.getVisitReasonDescription());
			
			if (positionChecked == position)
				holder.title.setChecked(true);
			else
				holder.title.setChecked(false);
			
			// Only the last row shows the extra controls, and only while it is selected. Recycled
			// views can carry a visible layout, so the else branch must hide it for every other
			// row.
			if (position == visitReasons.size() - 1 && isLastRowSelected) {
				holder.layout.setVisibility(View.VISIBLE);
				EditText editText = (EditText) holder.layout.findViewById(R.id.SimpleVisitListItemEdt); 
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						extraText = s.toString();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(visitReasonsDialogEditTextMaxLength)});
				CheckBox checkBox = (CheckBox) holder.layout.findViewById(R.id.SimpleVisitListItemChb);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checked = isChecked;
					}
				});
			}
			else
				holder.layout.setVisibility(View.GONE);
			
			return convertView;
		}

		protected class ViewHolder {
			private CheckedTextView title;
			private View layout;
		}
	}
	
	private class GetVisitReasonsAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		/**
		 * The dialog goes into the inherited progressDialog field, which getVisitReasons also
		 * passes to the database call. onPostExecute dismisses it through
		 * dismissActivitysProgressDialog.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext,	SimpleVisitFragment.this.getString(R.string.CustomerListProgressDialogTitle),
					SimpleVisitFragment.this.getString(R.string.VisitReasonDialogMessageRetrieving)
					);
		}

		protected JSONArray doInBackground(Void... values) {
			return getVisitReasons();
		}

		/**
		 * Expects an array whose first object holds a boolean "success", plus either a
		 * "description" error text or a "data" array of reason rows. A required key that is
		 * missing or has the wrong type lands in the catch and shows the generic error.
		 */
		protected void onPostExecute(JSONArray jRoot) {
			dismissActivitysProgressDialog();

			if (jRoot == null) {
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			try {
				JSONObject jObject = jRoot.getJSONObject(0);
				if (!jObject.getBoolean("success")) {
					showFatalMessage(jObject.getString("description"));
					return;
				}
			
				JSONArray jArray = jObject.getJSONArray("data");
				if (jArray == null) {
					showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}

				visitReasons = new ArrayList<VisitReasonItem>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject object = jArray.getJSONObject(i);
					// optString lets a row without an id through as an empty string, whereas the
					// description and flag keys are required.
					String visitReasonId = object.optString(VISIT_REASON_ID_COLUMN_NAME);
					String visitReasonDescription = object.getString(VISIT_REASON_DESCRIPTION_COLUMN_NAME);
					int issuccessful = object.getInt(VISIT_REASON_IS_SUCCESSFUL_COLUMN_NAME);
					VisitReasonItem vritem = new VisitReasonItem(visitReasonId, visitReasonDescription, issuccessful);
					visitReasons.add(vritem);
				}
				
				//adding the 'other' reason
				String otherDescription = activityContext.getString(R.string.SimpleVisitOtherReasonText);
				// The "other" row gets id "-1" and flag 0. Because it is appended last, it is the
				// row that onListItemClick and getView treat as free text.
				VisitReasonItem vritem = new VisitReasonItem("-1", otherDescription, 0);
				visitReasons.add(vritem);

				// The adapter is installed only after visitReasons is complete, since getCount and
				// getView read that list directly.
				setListAdapter(new ListItemAdapter());
				ListView listView = getListView();
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} catch (JSONException e) {
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}
		}
	}

	private JSONArray getVisitReasons() {
		return DatabaseFunctions.getVisitReasons(activityContext, progressDialog);
	}
	
	/**
	 * Runs only while a pending visit id is set. The task id is appended to a comma-separated
	 * list: stored "3,7" with taskid 9 becomes "3,7,9", and an empty list becomes "9". The chosen
	 * reason's description and success flag are stored next to it, replacing earlier values.
	 */
	private void SetTaskCompletedToPreferences() {

		SharedPreferencesManager sharedPreferenceManager = SharedPreferencesManager.getInstance();
		if (StringUtils.isNotBlank(sharedPreferenceManager.getPendingVisitID())) {
			activityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

			String tasksCompleted = "";
			if (!sharedPreferenceManager.getPendingVisitTasksCompleted().equals("")) {
				tasksCompleted = sharedPreferenceManager.getPendingVisitTasksCompleted() + "," + Integer.toString(taskid);
			}
			else {
				tasksCompleted = Integer.toString(taskid);
			}

			SharedPreferencesManager.getInstance().setPendingVisitTasksCompleted(tasksCompleted);
			SharedPreferencesManager.getInstance().setPendingVisitVisitReason(selectedVisitReason.getVisitReasonDescription());
			SharedPreferencesManager.getInstance().setPendingVisitVisitIsSuccessful(selectedVisitReason.isSuccessful());
		}
	}

}
