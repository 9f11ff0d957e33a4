/*
 * Lets the user capture two barcodes for a customer's fixed asset, by an external scanner app or
 * by typing into a dialog, and checks them against the expected values in a
 * BarcodeScanningTypeObject passed in the intent. The scanning type picks the rule. Type 1 checks
 * each entered value at once, type 2 checks both on the OK button with AND/OR matching, and type 3
 * returns both values unchecked. When nothing matches and other assets are allowed, a background
 * task loads the customer's barcodes from the database to find a matching asset ID, or else opens
 * FixedAssetActivity and passes its result back. The assetTag and serialNo fields mirror the
 * adapter's two rows so the values survive rotation and return trips to other activities.
 */
package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeAdapters.BarcodeScanningAdapter;
import gr.mivilin.merchandizeClasses.BarcodeScanningTypeObject;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import java.util.List;

import org.json.JSONException;

public class BarcodeScanningActivity extends ThemeActivity {

	/**
	 * Request code for the scanner app; onActivityResult uses it to tell scanner results apart
	 * from the fixed asset screen's results.
	 */
	private final int INTENT_BARCODE_SCANNING = 0;
	/**
	 * Result codes sent to the caller: 3 means matched (types 1 and 2), 4 carries SOFAID, 5
	 * carries both values, 6 forwards the fixed asset screen's extras, and 2 means the user gave
	 * up after a failed match.
	 */
	public static final int RESULT_OK_FOR_2 = 4;
	public static final int RESULT_OK_FOR_1 = 3;
	public static final int RESULT_OK_FOR_3 = 5;
	public static final int RESULT_OK_FOR_4 = 6;
	public static final int RESULT_SIMPLE_VISIT_FOR_FAILURE_IN_BARCODES = 2;
	private BarcodeScanningTypeObject barcodeScanningTypeObject = null;
	/**
	 * Kept as empty strings, never null, because onResume and onActivityResult write them straight
	 * into adapter rows 0 and 1.
	 */
	private String assetTag = "";
	private String serialNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.barcode_scanning_activity);

		Bundle extras;
		if (savedInstanceState != null) {
			// This key must match the one used in onSaveInstanceState.
			extras = savedInstanceState.getBundle("getIntent().getExtras()");
		} else {
			extras = getIntent().getExtras();
		}

		String cusName = "";
		if (extras != null) {
			cusName = extras.getString("cusname");
		}

		setTitle(getString(R.string.BarcodeScanningActivityTitle) + " " + cusName);

		if (savedInstanceState != null) {
			barcodeScanningTypeObject = (BarcodeScanningTypeObject) savedInstanceState.getSerializable("barcodeScanningTypeObject");
		} else {
			// A fresh start reads the capitalised key "BarcodeScanningTypeObject", while restored
			// state uses the lower-case key written in onSaveInstanceState.
			barcodeScanningTypeObject = (BarcodeScanningTypeObject) getIntent().getExtras().getSerializable("BarcodeScanningTypeObject");
		}

		// Returning here sets no adapter or listeners, so getBarcodeScanningAdapter returns null
		// later; this is why onResume checks it.
		if (barcodeScanningTypeObject == null) {
			showFatalMessage(getString(R.string.BarcodeScanningActivityNoValuesPassed));
			return;
		}

		ListView lv = (ListView) findViewById(R.id.BarcodeScanningActivityListView);
		lv.setAdapter(new BarcodeScanningAdapter(myActivityContext, barcodeScanningTypeObject));

		Button scanBtn = (Button) findViewById(R.id.BarcodeScanningActivityScanBtn);
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = isIntentAvailable(getBaseContext(), "com.google.zxing.client.android.SCAN");
				if (intent == null) {
					Toast.makeText(getBaseContext(), R.string.BarcodeScanningActivityAppNotFound, Toast.LENGTH_LONG).show();
					intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getBaseContext(), R.string.BarcodeScanningActivityMarketAppNotFound, Toast.LENGTH_LONG).show();
					}
				} else {
					// Pinning the package can still leave nothing to start if the query matched a
					// different app, so the catch below falls back to the store listing.
					// ALL_CODE_TYPES asks for any barcode format, and the result comes back in
					// onActivityResult under request code 0.
					intent.setPackage("com.google.zxing.client.android");
					intent.putExtra("SCAN_MODE", "ALL_CODE_TYPES");
					try {
						startActivityForResult(intent, INTENT_BARCODE_SCANNING);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getBaseContext(), R.string.BarcodeScanningActivityAppNotFound, Toast.LENGTH_LONG).show();
						intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException anfe2) {
							Toast.makeText(getBaseContext(), R.string.BarcodeScanningActivityMarketAppNotFound, Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			// Returns a fresh intent for the action only if at least one activity resolves it with
			// MATCH_DEFAULT_ONLY; otherwise it returns null.
			public Intent isIntentAvailable(Context context, String action) {
				final PackageManager packageManager = context.getPackageManager();
				final Intent intent = new Intent(action);
				List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				return resolveInfo.size() > 0 ? intent : null;
			}
		});

		Button typeBtn = (Button) findViewById(R.id.BarcodeScanningActivityTypeBtn);
		typeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog 48 is removed after every use, so each showDialog rebuilds it with the
				// adapter's current text.
				showDialog(48);
			}
		});

		// Wires the OK button for types 2 and 3. Type 1 needs no OK handler because each entered
		// value is checked as soon as it arrives.
		operateAccordingToBarcodeScanningType();

		if (savedInstanceState != null) {
			assetTag = Utils.returnDefaultValueToNullString(savedInstanceState.getString("adapter.getAssetTag()"), "");
			serialNo = Utils.returnDefaultValueToNullString(savedInstanceState.getString("adapter.getSerialNo()"), "");
		}
	}

	@Override
	protected void onResume() {
		// If a rotation happened/orientation has changed those values will get lost
		BarcodeScanningAdapter adapter = getBarcodeScanningAdapter();
		if (adapter != null) {
			adapter.setText(assetTag, 0);
			adapter.setText(serialNo, 1);
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("barcodeScanningTypeObject", barcodeScanningTypeObject);
		outState.putBundle("getIntent().getExtras()", getIntent().getExtras());
		BarcodeScanningAdapter adapter = getBarcodeScanningAdapter();
		if (adapter != null) {
			outState.putString("adapter.getAssetTag()", adapter.getAssetTag());
			outState.putString("adapter.getSerialNo()", adapter.getSerialNo());
		}
	}

	/**
	 * The ListView exists once the layout is set, but its adapter is null if onCreate stopped
	 * early.
	 */
	private BarcodeScanningAdapter getBarcodeScanningAdapter() {
		ListView lv = (ListView) findViewById(R.id.BarcodeScanningActivityListView);
		return (BarcodeScanningAdapter) lv.getAdapter();
	}

	private void operateAccordingToBarcodeScanningType() {
		// Types other than 1 to 3 leave the OK button without a listener.
		switch (barcodeScanningTypeObject.getBarcodeScanningType()) {
		case 1:
			operateForBarcodeScanningType1();
			break;
		case 2:
			operateForBarcodeScanningType2();
			break;
		case 3:
			operateForBarcodeScanningType3();
			break;
		default:
			break;
		}
	}

	private void operateForBarcodeScanningType1() {

	}

	private void operateForBarcodeScanningType3() {
		// Type 3 only requires both values to be present, then hands them back with code 5.
		Button okBtn = (Button) findViewById(R.id.BarcodeScanningActivityOkBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getBarcodeScanningAdapter().hasInsertBothBarcodes()) {
					Toast.makeText(myActivityContext, R.string.BarcodeScanningActivityEnterBothBarcodes, Toast.LENGTH_LONG).show();
					return;
				}

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SOAssetTag", getBarcodeScanningAdapter().getAssetTag());
				returnIntent.putExtra("SerialNo", getBarcodeScanningAdapter().getSerialNo());
				setResult(RESULT_OK_FOR_3, returnIntent);
				finish();
			}
		});
	}

	/**
	 * putExtras(getIntent()) runs after the two puts, so caller extras with the same keys override
	 * them.
	 */
	private void startFixedAssetIntent() {
		Intent i = new Intent(myActivityContext, FixedAssetActivity.class);
		i.putExtra("AssetTag", getBarcodeScanningAdapter().getAssetTag());
		i.putExtra("SerialNo", getBarcodeScanningAdapter().getSerialNo());
		i.putExtras(getIntent());
		// request code 13: fixed asset screen
		startActivityForResult(i, RequestCodes.INTENT_BARCODE_SCANNING_TO_FIXED_ASSET);
	}

	/**
	 * Decision order: both values must be present. An AND match gives code 3. An OR match gives
	 * code 3 only when getCheckOneBarcode is 1. Anything else falls through to the other-asset
	 * check.
	 */
	private void operateForBarcodeScanningType2() {
		Button okBtn = (Button) findViewById(R.id.BarcodeScanningActivityOkBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getBarcodeScanningAdapter().hasInsertBothBarcodes()) {
					Toast.makeText(myActivityContext, R.string.BarcodeScanningActivityEnterBothBarcodes, Toast.LENGTH_LONG).show();
					return;
				}

				if (checkBarcodesForBarocodeScanningType2WithAND()) {
					setResult(RESULT_OK_FOR_1);
					finish();
				} else if (checkBarcodesForBarocodeScanningType2WithOR()) {
					if (barcodeScanningTypeObject.getCheckOneBarcode() == 1) {
						setResult(RESULT_OK_FOR_1);
						finish();
					} else {
						checkAllowOtherFixedAssetForBarcodeScanningType2();
					}
				} else {
					checkAllowOtherFixedAssetForBarcodeScanningType2();
				}
			}
		});
	}

	/**
	 * If other assets are allowed, the lookup starts. Otherwise dialog 51 lets the user retry or
	 * finish as a simple visit.
	 */
	private void checkAllowOtherFixedAssetForBarcodeScanningType2() {
		if (barcodeScanningTypeObject.getAllowOtherFixedAsset() == 1) {
			new GetBarcodesForSelectedCusIDAsyncTask().execute();
		} else {
			showDialog(51);
		}
	}

	/**
	 * Tries both orderings, because the two values may be in either row. For example, expected
	 * asset tag "AB12" and FA barcode "9900" match entries ("ab12", "9900") through the first
	 * branch, since the asset tag ignores case. The swapped entry ("9900", "AB12") matches through
	 * the second branch, but there the expected asset tag is compared case-sensitively.
	 */
	private boolean checkBarcodesForBarocodeScanningType2WithAND() {
		String assetTag = getBarcodeScanningAdapter().getAssetTag();
		String serialNo = getBarcodeScanningAdapter().getSerialNo();

		if (assetTag.equalsIgnoreCase(barcodeScanningTypeObject.getAssetTag()) && serialNo.equals(barcodeScanningTypeObject.getFABarcode())) {
			return true;
		} else if (serialNo.equals(barcodeScanningTypeObject.getAssetTag()) && assetTag.equalsIgnoreCase(barcodeScanningTypeObject.getFABarcode())) {
			return true;
		}
		return false;
	}

	/**
	 * True if any one of the four comparisons holds, with the same case rules as the AND check.
	 */
	private boolean checkBarcodesForBarocodeScanningType2WithOR() {
		String assetTag = getBarcodeScanningAdapter().getAssetTag();
		String serialNo = getBarcodeScanningAdapter().getSerialNo();

		if (assetTag.equalsIgnoreCase(barcodeScanningTypeObject.getAssetTag()) || serialNo.equals(barcodeScanningTypeObject.getFABarcode())) {
			return true;
		} else if (serialNo.equals(barcodeScanningTypeObject.getAssetTag()) || assetTag.equalsIgnoreCase(barcodeScanningTypeObject.getFABarcode())) {
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		switch (id) {
		case 48: // manual barcode entry
			b.setCancelable(true);
			b.setTitle(R.string.BarcodeScanningActivityTypeDialogTitle);
			final EditText editText = new EditText(myActivityContext);
			final BarcodeScanningAdapter adapter = getBarcodeScanningAdapter();
			editText.setText(adapter.getText());

			// Limits typed input to letters and digits.
			editText.setFilters(new InputFilter[] { filter });
			b.setView(editText);

			b.setPositiveButton(R.string.BarcodeScanningActivityTypeDialogOkBtnText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String value = editText.getText().toString();
					adapter.setText(value);
					adapter.notifyDataSetChanged();

					// Syncs the mirror fields with the adapter so rotation and onResume keep the
					// typed value.
					assetTag = adapter.getAssetTag();
					serialNo = adapter.getSerialNo();

					removeDialog(48);

					// Has an effect only for type 1; the method returns at once for other types.
					checkBarcodeForBarcodeScanningType1(value);
				}
			});

			b.setNegativeButton(R.string.BarcodeScanningActivityTypeDialogCancelBtnText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(48);
				}
			});
			break;

		case 51: // other fixed assets are not allowed
			// Not cancelable, so the user must choose between retrying and finishing.
			b.setCancelable(false);
			b.setTitle(R.string.BarcodeScanningActivityNoAccessAllowedDialogTitle);
			b.setMessage(R.string.BarcodeScanningActivityNoAccessAllowedDialogText);
			b.setPositiveButton(R.string.BarcodeScanningActivityTypeDialogRetryBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry only closes the dialog so the user can enter the barcodes again.
					removeDialog(51);
				}
			});

			b.setNegativeButton(R.string.BarcodeScanningActivityTypeDialogOkBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(51);
					setResult(RESULT_SIMPLE_VISIT_FOR_FAILURE_IN_BARCODES);
					finish();
				}
			});
			break;

		default:
			return super.onCreateDialog(id);
		}
		return b.create();
	}

	private void checkBarcodeForBarcodeScanningType1(String value) {
		// Type 1 accepts a single value that equals the FA barcode exactly or the asset tag
		// ignoring case. If it fails, the lookup runs when other assets are allowed; otherwise a
		// toast shows and the screen stays open.
		if (barcodeScanningTypeObject.getBarcodeScanningType() != 1) return;

		if (value.equals(barcodeScanningTypeObject.getFABarcode()) || value.equalsIgnoreCase(barcodeScanningTypeObject.getAssetTag())) {
			setResult(RESULT_OK_FOR_1);
			finish();
		} else {
			if (barcodeScanningTypeObject.getAllowOtherFixedAsset() == 1) {
				new GetBarcodesForSelectedCusIDAsyncTask().execute();
			} else {
				Toast.makeText(myActivityContext, R.string.CannotContinueServiceCall, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returning null accepts the source text unchanged; returning a string replaces it. A source
	 * made only of ASCII letters and digits is accepted. Anything else becomes the source minus
	 * its last character, so typing "-" yields "", and "ab-" yields "ab". A deletion has an empty
	 * source, which fails the regex and returns "", so the deletion still goes through.
	 */
	InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String cpString = "";
			String temp = "";

			if (source.length() > 1) {
				cpString = source.toString().substring(0, source.length() - 1);
			}

			temp = source.toString();

			if (temp.matches("^[a-zA-Z0-9]+$")) {
				for (int idx = start; idx < end; idx++) {
					if (!Character.isLetterOrDigit(source.charAt(idx))) {
						return cpString; // Handling copy paste of mixed text.
					}
				}
				return null;
			}
			return cpString;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-applies the mirror fields first, because the adapter rows may have lost their values
		// while the other activity was in front.
		BarcodeScanningAdapter adapter = getBarcodeScanningAdapter();
		if (adapter != null) {
			adapter.setText(assetTag, 0);
			adapter.setText(serialNo, 1);
			adapter.notifyDataSetChanged();
		}

		if (requestCode == INTENT_BARCODE_SCANNING) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				// Puts the scanned text into the adapter, then mirrors it into the fields as the
				// typing dialog does.
				adapter.setText(contents);
				adapter.notifyDataSetChanged();

				assetTag = adapter.getAssetTag();
				serialNo = adapter.getSerialNo();

				checkBarcodeForBarcodeScanningType1(contents);
			}
		} else if (requestCode == RequestCodes.INTENT_BARCODE_SCANNING_TO_FIXED_ASSET) {
			// Any other result code leaves this screen open.
			if (resultCode == RESULT_OK) {
				Intent returnIntent = new Intent();
				returnIntent.putExtras(data);
				setResult(RESULT_OK_FOR_4, returnIntent);
				finish();
			}
		}
	}

	/**
	 * Shows a progress dialog, runs the database call off the UI thread, then handles the reply on
	 * the UI thread.
	 */
	private class GetBarcodesForSelectedCusIDAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.CustomerListProgressDialogTitle), myActivityContext.getString(R.string.BarcodeScanningActivityRetrievingBarcodesForCusid));
		};

		protected JSONArray doInBackground(Void... params) {
			return getBarcodesForCusid();
		}

		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();

			// Expected reply: the first element is an object with "success", with "description" on
			// failure and a "data" array of FAID/FABarcode/AssetTag objects on success.
			if (result == null) {
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			try {
				JSONObject jsonObj = result.getJSONObject(0);
				boolean success = jsonObj.getBoolean("success");
				if (!success) {
					showFatalMessage(jsonObj.getString("description"));
					return;
				}

				JSONArray jsonArrayResult = jsonObj.getJSONArray("data");
				if (jsonArrayResult == null) {
					showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}

				String[][] ret = convertJSONArrayToStringArray(jsonArrayResult);
				// A null result means the conversion has already shown its error message.
				if (ret == null) return;

				// A found asset ID returns code 4 with SOFAID. If none is found, the fixed asset
				// screen opens and its result arrives in onActivityResult.
				String faID = checkBarcodesForSelectedCus(ret);
				if (faID != null) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("SOFAID", faID);
					setResult(RESULT_OK_FOR_2, returnIntent);
					finish();
				} else {
					startFixedAssetIntent();
				}
			} catch (JSONException e) {
				showFatalMessage(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private JSONArray getBarcodesForCusid() {
		// A missing cusid is sent as an empty string rather than null.
		String cusid = Utils.returnDefaultValueToNullString(getIntent().getExtras().getString("cusid"), "");
		return DatabaseFunctions.getBarcodesForSelectedCusID(cusid, myActivityContext, activitysProgressDialog);
	}

	/**
	 * Returns the FAID of the first row that matches. Each row checks the serial number exactly
	 * against both barcode columns before checking the asset tag ignoring case. For example, row
	 * {"7","9900","AB12"} with entries asset tag "ab12" and serial "x" returns "7".
	 */
	private String checkBarcodesForSelectedCus(String[][] ret) {
		String assetTag = getBarcodeScanningAdapter().getAssetTag();
		String serialNo = getBarcodeScanningAdapter().getSerialNo();

		for (int i = 0; i < ret.length; i++) {
			if (serialNo.equals(ret[i][1]) || serialNo.equals(ret[i][2])) {
				return ret[i][0];
			}

			if (assetTag.equalsIgnoreCase(ret[i][1]) || assetTag.equalsIgnoreCase(ret[i][2])) {
				return ret[i][0];
			}
		}
		return null;
	}

	private String[][] convertJSONArrayToStringArray(JSONArray jsonArrayResult) {
		// Any JSONException shows the message and returns null, so partly filled rows are never
		// used.
		String[][] ret = new String[jsonArrayResult.length()][3]; // FAID, FABarcode, AssetTag
		try {
			for (int i = 0; i < jsonArrayResult.length(); i++) {
				JSONObject jsonObj2 = jsonArrayResult.getJSONObject(i);

				ret[i][0] = jsonObj2.getString("FAID");
				ret[i][1] = jsonObj2.getString("FABarcode");
				ret[i][2] = jsonObj2.getString("AssetTag");
			}
		} catch (JSONException e) {
			showFatalMessage(e.getMessage());
			return null;
		}
		return ret;
	}
}
