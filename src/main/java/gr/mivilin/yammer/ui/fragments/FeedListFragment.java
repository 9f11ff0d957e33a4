/*
 * Shows the messages of one group, with a spinner for choosing the group and buttons to post a
 * message or refresh. onViewCreated reads the stored token and group id, then starts two
 * asynchronous requests and passes this fragment as their target. populateSpinner and populateList
 * fill views that onViewCreated looks up, so they must run after it. Refresh reloads the spinner's
 * selected group, and create opens a dialog whose confirm button posts the typed text to that
 * group.
 */
package gr.mivilin.yammer.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import gr.mivilin.dialogfragments.EditMessageDialogFragment;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.yammer.events.BusProvider;
import gr.mivilin.yammer.model.Feed;
import gr.mivilin.yammer.model.Group;
import gr.mivilin.yammer.model.Message;
import gr.mivilin.yammer.ui.activities.YammerWebViewActivity;
import gr.mivilin.yammer.ui.adapters.GroupSpinnerAdapter;
import gr.mivilin.yammer.ui.adapters.ListFeedAdapter;

import java.util.List;

public class FeedListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set by newInstance(feeds) and populateList, and cleared by refresh; only getFeeds reads it.
	 */
	private List<Feed> mFeeds;

	ArrayAdapter<Feed> adapter;
	ArrayAdapter<Group> groupAdapter;
	DialogFragment dialogFragment;

	ListView mListView;
	Spinner mSpinner;
	String mToken;
	String mNetwork;
	String mGroupId;
	Button mButtonCreate, mButtonRefresh;

	public FeedListFragment() {
	}

	public static FeedListFragment newInstance(List<Feed> feeds) {
		FeedListFragment fragment = new FeedListFragment();
		fragment.setFeeds(feeds);
		return fragment;
	}

	public static FeedListFragment newInstance() {
		return new FeedListFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.yammer_feed_list, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// Missing preferences give empty strings, so the first message request can run with an
		// empty token or group id.
		mToken = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(
						"PREFS_YAMMER_TOKEN", "");

		mSpinner = (Spinner) view.findViewById(R.id.yammer_group_list);

		mGroupId = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(
						"PREFS_YAMMER_GROUP", "");

		// mSpinner and mGroupId are assigned just above because populateSpinner, which fills the
		// spinner with the group list, reads both.
		MerchandiseApp.getApiHttpManager().asyncGetUserInfoForSpinner(mToken,
				FeedListFragment.this);

		mButtonCreate = (Button) view
				.findViewById(R.id.yammer_create_message_button);
		mButtonRefresh = (Button) view
				.findViewById(R.id.yammer_refresh_button);
		mListView = (ListView) view.findViewById(R.id.yammer_feed_list_view);
        mListView.setDividerHeight(0);
		// Loads messages for the stored group. mListView is assigned first because populateList
		// uses it.
		MerchandiseApp.getApiHttpManager().asyncGetMessagesInGroupForDashboard(
				mToken, this, mGroupId);

		mButtonCreate.setOnClickListener(this);
		mButtonRefresh.setOnClickListener(this);

	}

	public List<Feed> getFeeds() {
		return mFeeds;
	}

	public void setFeeds(List<Feed> feeds) {
		this.mFeeds = feeds;
	}

	/**
	 * Climbs the parent chain from v and tells each ScrollView on it whether to stop intercepting
	 * touches, so that a list nested inside a scroll view keeps its own scroll gestures. It stops
	 * at the first parent that is not a View, such as the window root.
	 */
	private void requestDisallowParentInterceptTouchEvent(View v,
			Boolean disallow) {
		while ((v.getParent() != null)) {

			if (v.getParent() instanceof View) {
				View parent = (View) v.getParent();

				if (parent instanceof ScrollView)
					v.getParent().requestDisallowInterceptTouchEvent(disallow);

				v = (View) v.getParent();
			} else
				break;
		}
	}

	public void populateSpinner(List<Group> groups) {

		// GroupSpinnerAdapter is built on the activity, so this must run while the fragment is
		// attached.
		groupAdapter = new GroupSpinnerAdapter(getActivity(), 0, groups);

		mSpinner.setAdapter(groupAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// Preselects the group whose id matches the stored one. With no match, for example an
		// empty stored id, the spinner keeps the item it selected by default.
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getId().equals(mGroupId)) {
				mSpinner.setSelection(i);
				break;
			}
		}

	}

	public void populateList(List<Feed> feeds) {

		this.mFeeds = feeds;

		// Each call replaces the adapter, so a refresh rebuilds the whole list from the new feeds.
		adapter = new ListFeedAdapter(getActivity()
				.getApplicationContext(), 0, feeds);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the tapped Feed back through the list view's adapter.
				Feed mFeed = (Feed) mListView.getItemAtPosition(position);

				Intent launchIntent = getActivity().getPackageManager()
						.getLaunchIntentForPackage("com.yammer.v1");

				// fall back to the web view when the Yammer app is not installed
				if (launchIntent == null) {
					Intent i = new Intent(getActivity().getApplicationContext(), YammerWebViewActivity.class);
					i.setData(Uri.parse(mFeed.getWeb_url()));

					// Request code 80 is the one onActivityResult checks when the web view
					// returns.
					startActivityForResult(i, 80);

				} else {
					launchIntent.setData(Uri.parse("yammer://threads/show?threadId="
							+ mFeed.getThreadId()
							+ "&messageId="
							+ mFeed.getId()));
					startActivity(launchIntent);
				}

			}
		});

		mListView.setOnTouchListener(new ListView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Takes focus and stops the enclosing scroll views from stealing the gesture.
				// Returning false still lets the list handle the touch and scroll normally.
				v.requestFocus();

				requestDisallowParentInterceptTouchEvent(FeedListFragment.this.getView(),
						true);

				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by their resource entry names. Both branches do nothing while the
		// spinner has no selection, because each one needs the selected Group.
		if (v instanceof Button) {

			Button button = (Button) v;

			if (getResources().getResourceEntryName(button.getId())
					.equals("yammer_create_message_button")) {

				if (mSpinner.getSelectedItem() == null) {
					return;
				}

				// The selected group's name becomes the dialog title.
				String title = ((Group) mSpinner.getSelectedItem())
						.getFull_name();

				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Reads the dialogFragment field only when clicked; by then it holds the
						// dialog created below.
						postDataToYammerGroup((EditMessageDialogFragment) dialogFragment);

					}
				};
				DialogFragmentsButton buttonPositive = new DialogFragmentsButton(
						getString(R.string.yammer_post_message_confirm),
						listener, true);
				View.OnClickListener listenerNegative = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				};
				DialogFragmentsButton buttonNegative = new DialogFragmentsButton(
						getString(R.string.yammer_post_message_cancel),
						listenerNegative, true);
				dialogFragment = EditMessageDialogFragment.newInstance(title,
						buttonPositive, buttonNegative);

				dialogFragment.show(getActivity()
						.getSupportFragmentManager(), "dialog");
				return;

			} else if (getResources().getResourceEntryName(button.getId())
					.equals("yammer_refresh_button")) {

				if (mSpinner.getSelectedItem() == null) {
					return;
				}

				// The request uses the spinner's current group rather than the stored preference,
				// so a refresh follows the user's latest choice.
				mFeeds = null;

				MerchandiseApp.getApiHttpManager().asyncGetMessagesInGroupForDashboard(
						mToken, this,
						((Group) mSpinner.getSelectedItem()).getId());

			}
		}
	}

	/**
	 * Builds a Message from the spinner's selected group id and the dialog's current text, sends
	 * it asynchronously, and closes the dialog without waiting for the reply.
	 */
	public void postDataToYammerGroup(EditMessageDialogFragment dialogFragment) {

		View parentLayout = getActivity()
				.getLayoutInflater().inflate(
						R.layout.edit_message_dialog_fragment_layout, null);

		EditText edit = (EditText) parentLayout
				.findViewById(R.id.edit_dialog_message_editText);

		Message msg = new Message();

		msg.setGroup_id(((Group) mSpinner.getSelectedItem()).getId());

		msg.setBody(String.valueOf(dialogFragment.getMessageText()
				.getText()));

		MerchandiseApp.getApiHttpManager().asyncPostMessageInGroup(msg, mToken);

		dialogFragment.dismiss();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results for request code 80, from the web view opened by a list tap, reach this
		// registration.
		if(requestCode==80) {
			BusProvider.defaultBus().register(FeedListFragment.this.getActivity());
		}
	}

}
