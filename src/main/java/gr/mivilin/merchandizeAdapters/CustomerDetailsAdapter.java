/*
 * Renders customer detail rows of label and value and turns each value into an action: a phone
 * number places a call, an email opens an email chooser, an address opens a map search, and a web
 * address opens a browser. The row kind comes from the item's business type when it has one;
 * otherwise it is guessed from the value with regular expressions. Outcomes of calls and emails
 * are written into the shared CustomerDetailsMergeAdapter, whose flags the constructor resets:
 * call and email flags, call duration, and start and end timestamps. Dialing needs CALL_PHONE
 * through Nammu and is timed by a call-state listener registered just before the call intent
 * starts.
 */
package gr.mivilin.merchandizeAdapters;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.R;

import java.util.Vector;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class CustomerDetailsAdapter extends BaseAdapter {
	private Activity adaptersContext;
	private Vector<CustomerDetailsListItem> customerItems;
	/**
	 * Shared record that receives the call and email outcomes from the listeners below.
	 */
	private CustomerDetailsMergeAdapter customerDetailsMergeAdapter;
	private DisplayMetrics metrics;

	// for call meter
	private DialingPhoneListener phoneListener;
	private TelephonyManager telephonyManager;

	/**
	 * Resets madeCall and sendMail on the merge adapter, so each new adapter starts with no
	 * recorded contact.
	 */
	public CustomerDetailsAdapter(Activity context,
			CustomerDetailsMergeAdapter customerDetailsMergeAdapter) {
		this.adaptersContext = context;
		this.customerDetailsMergeAdapter = customerDetailsMergeAdapter;

		this.metrics = new DisplayMetrics();
		this.adaptersContext.getWindowManager().getDefaultDisplay()
				.getMetrics(this.metrics);

		this.customerDetailsMergeAdapter.setMadeCall(false);
		this.customerDetailsMergeAdapter.setSendMail(false);
		this.phoneListener = new DialingPhoneListener();
		telephonyManager = (TelephonyManager) this.adaptersContext
				.getSystemService(Context.TELEPHONY_SERVICE);

	}

	/**
	 * Must run before the list asks for its count, since getCount and getView read this vector
	 * directly.
	 */
	public void setCustomerItems(Vector<CustomerDetailsListItem> customerItems) {
		this.customerItems = customerItems;
	}

	@Override
	public int getCount() {
		return customerItems.size();
	}

	@Override
	public Object getItem(int item) {
		return customerItems.get(item);
	}

	@Override
	public long getItemId(int item) {
		return 0;
	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (inView == null) {
			LayoutInflater inflater = (LayoutInflater) this.adaptersContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inView = inflater.inflate(R.layout.customer_details_list_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) inView
					.findViewById(R.id.CustomerDetailsListItemTitle);
			viewHolder.text = (TextView) inView
					.findViewById(R.id.CustomerDetailsListItemText);
			viewHolder.image = (ImageView) inView
					.findViewById(R.id.CustomerDetailsListItemImage);
			inView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) inView.getTag();
		}

		viewHolder.title.setText(this.customerItems.get(pos).getLabel());
		final String value = this.customerItems.get(pos).getValue();
		final Boolean isCusIdItem = this.customerItems.get(pos)
				.getIsCusIdItem();
		viewHolder.text.setText(value);

		// A business type takes precedence; the value-based guessing below runs only when it is
		// null.
		if (customerItems.get(pos).getBusinessType() != null) {
			return initViewAccordingToBussinesstType(viewHolder, pos, inView);
		}

		// matches() must cover the whole value with 10 to 13 digits or dashes. For example
		// "210-1234567" (11 characters) is treated as a phone, while "+30 2101234567" is not
		// because of '+' and the space. Customer id items are excluded even when numeric.
		if (value.matches("^[0-9-]{10,13}") && !isCusIdItem) {
			// is phone
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.image.setImageResource(R.drawable.customerdetails_call);
			inView.setOnClickListener(NumberOnClickListener);

		} else if (value
				.matches("[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]\\@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]")) {
			// is Email
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.image.setImageResource(R.drawable.customerdetails_email);

			inView.setOnClickListener(EmailOnClickListener);

		} else {
			// Values that are neither phone nor email get no icon and the row is made
			// non-clickable.
			viewHolder.image.setVisibility(View.INVISIBLE);
			inView.setClickable(false);
		}

		return inView;
	}

	/**
	 * Compares the business type ignoring case against four keywords; any other type hides the
	 * icon and makes the row non-clickable.
	 */
	private View initViewAccordingToBussinesstType(ViewHolder viewHolder,
			final int pos, View view) {
		if (customerItems.get(pos).getBusinessType()
				.equalsIgnoreCase("PHONENUMBER")) {
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.image.setImageResource(R.drawable.customerdetails_call);
			view.setOnClickListener(NumberOnClickListener);

		} else if (customerItems.get(pos).getBusinessType()
				.equalsIgnoreCase("EMAIL")) {
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.image
					.setImageResource(R.drawable.customerdetails_email);

			view.setOnClickListener(EmailOnClickListener);
		} else if (customerItems.get(pos).getBusinessType()
				.equalsIgnoreCase("ADDRESSNAVIGATE")) {
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.image
					.setImageResource(R.drawable.navigation_unselected);
			// The listener keeps the position and reads the address value at click time.
			view.setOnClickListener(new AddressNavigateClickListener(pos));
		} else if (customerItems.get(pos).getBusinessType()
				.equalsIgnoreCase("WEB")) {
			// set the icon
			IconicsDrawable icon = new IconicsDrawable(adaptersContext)
					.icon(CommunityMaterial.Icon.cmd_web)
					.color(ContextCompat.getColor(adaptersContext,
							R.color.webIcon)).sizeDp(30);
			viewHolder.image.setImageDrawable(icon);
			viewHolder.image.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OpenWebBrowser(pos));

		} else {
			viewHolder.image.setVisibility(View.INVISIBLE);
			view.setClickable(false);
		}
		return view;
	}

	private class OpenWebBrowser implements OnClickListener {
		private int position;

		OpenWebBrowser(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			String url = customerItems.get(position).getValue().trim();
			if (!url.isEmpty()) {
				url = url.replaceAll(" ", "");
				if (!(url.startsWith("http://") || url.startsWith("https://"))) {
					
					ErrorManager.getInstance().showFriendlyErrorMessage(
							adaptersContext
									.getString(R.string.CustomersDetailserrorWebUrl));
				} else {

					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setData(Uri.parse(url));
					adaptersContext.startActivity(browserIntent);
				}
			}
		}
	}

	static class ViewHolder {
		protected TextView title;
		protected TextView text;
		protected ImageView image;
	}

	/**
	 * Refusal shows a toast; granting does nothing, so the user must tap the number again to dial.
	 */
	PermissionCallback mPermissionCallback = new PermissionCallback() {
		@Override
		public void permissionRefused() {
			Toast.makeText(adaptersContext, R.string.PhoneCallPermissionRequired,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void permissionGranted() {
			// nothing to do
		}
	};

	/**
	 * Without CALL_PHONE, a tap only requests the permission. With it, the number is read from the
	 * row's text view through the ViewHolder tag set in getView. The call-state listener is
	 * registered before ACTION_CALL starts so the off-hook change is observed. A SecurityException
	 * is printed and swallowed.
	 */
	private OnClickListener NumberOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!Nammu.hasPermission(CustomerDetailsAdapter.this.adaptersContext,
					Manifest.permission.CALL_PHONE)) {
				Nammu.askForPermission(CustomerDetailsAdapter.this.adaptersContext,
						Manifest.permission.CALL_PHONE, mPermissionCallback);
			} else {
			ViewHolder holder = (ViewHolder) arg0.getTag();

			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			TextView view = holder.text;
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + view.getText()));
				try {
					adaptersContext.startActivity(intent);
				} catch (SecurityException e) {
					e.printStackTrace();
				}

			}
		}

	};

	/**
	 * Off-hook marks the call started and stamps both uptime and actual start time. The next idle
	 * state stops listening and computes whole seconds. Only calls of 20 seconds or more set
	 * madeCall, the duration and the end time: 25,500 ms elapsed gives 25 s and is recorded, while
	 * 19,999 ms gives 19 s and is dropped.
	 */
	private class DialingPhoneListener extends PhoneStateListener {
		long startCall;
		long endCall;
		boolean called = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (called && TelephonyManager.CALL_STATE_IDLE == state) {
				/*
				 * the call has ended, store the interval
				 */
				called = false;
				// stop listening
				telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

				endCall = SystemClock.uptimeMillis();
				// add callDuration to merge-adapter
				if (((endCall - startCall) / 1000) >= 20) {
					customerDetailsMergeAdapter.setMadeCall(true);
					customerDetailsMergeAdapter
							.setCallDuration((endCall - startCall) / 1000);
					// record the end time of the call
					updateTimeValues(false);
				}
			}
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				called = true;
				// set startTime
				startCall = SystemClock.uptimeMillis();
				updateTimeValues(true);

			}

		}
	}

	/**
	 * Sends ACTION_SEND typed message/rfc822, with the row's address as a one-element EXTRA_EMAIL
	 * array, through a chooser. sendMail, the uptime stamp and the start time are set once the
	 * chooser launches, before any mail is actually sent; if ActivityNotFoundException is thrown,
	 * only a toast is shown and nothing is recorded.
	 */
	private OnClickListener EmailOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ViewHolder holder = (ViewHolder) arg0.getTag();

			final TextView view = holder.text;

			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { view.getText().toString() });
			try {
				adaptersContext.startActivity(Intent.createChooser(emailIntent,
						adaptersContext.getString(R.string.SelectEmailClient)));
				customerDetailsMergeAdapter.setSendMail(true);
				customerDetailsMergeAdapter.setSendingMailMins(SystemClock
						.uptimeMillis());
				// record the start time
				updateTimeValues(true);

			} catch (ActivityNotFoundException ex) {
				Toast.makeText(adaptersContext,
						"There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Writes the current formatted time into either the start or the end field. Calls and emails
	 * share actualStartTime, so the later action overwrites the earlier one.
	 */
	public void updateTimeValues(boolean isStart) {
		DateFormatter df = new DateFormatter();
		if (isStart) {
			customerDetailsMergeAdapter.setActualStartTime(df
					.formatCurrentDateTimeToDefaultTimeZone());

		} else {
			customerDetailsMergeAdapter.setActualEndTime(df
					.formatCurrentDateTimeToDefaultTimeZone());
		}
	}

	/**
	 * Builds a geo:0,0?q= search from the URI-encoded value, so "Main St 5" becomes
	 * q=Main%20St%205 and the map app searches the address text.
	 */
	private class AddressNavigateClickListener implements OnClickListener {
		private int position;

		public AddressNavigateClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("geo:0,0?q="
							+ Uri.encode(customerItems.get(this.position).getValue())));
			adaptersContext.startActivity(mapIntent);
		}

	}

}
