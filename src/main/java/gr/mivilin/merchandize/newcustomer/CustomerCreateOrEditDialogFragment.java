/*
 * Shows a dialog for editing one customer attribute, driven by the title, position, displayvalue
 * and fieldType arguments. A DATE field gets a date picker that starts at today; any other type
 * gets a text field prefilled with the current value. OK and Cancel both dismiss the dialog, but
 * only OK passes the display value, store value and position back to the host activity. That
 * activity must implement EditListener, because it is cast directly. Text fields send the typed
 * text as both values; dates send two differently ordered formats.
 */
package gr.mivilin.merchandize.newcustomer;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import gr.mivilin.actionbarlibrary.core.CustomDialogFragment;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CustomerCreateOrEditDialogFragment extends CustomDialogFragment implements View.OnClickListener {
	/**
	 * These hold the values to hand back; for dates they are refreshed on every picker change.
	 */
	private String displayValue;
	private String storeValue;
	private EditText attributeValue;
	private DatePicker dateValue;
	private Button ok;
	private Button cancel;
	/**
	 * Echoed back in onFinishEditDialog so the caller knows which attribute row to update.
	 */
	private int attributePosition;
	private ArrayList<String> sqlDisplayValues;
	private ArrayList<String> sqlStoreValues;
	int layoutHeight = 0;
	/**
	 * Saved and restored across recreation through the instance-state bundle.
	 */
	int dropDownHeight = 0;
	DatePicker.OnDateChangedListener datePick = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			setDisplayAndStoreForDates(year, monthOfYear, dayOfMonth);
		}
	};
	boolean isValid = false;
	/** The myCalendar object to set a date */
	private Calendar myCalendar = Calendar.getInstance();

	public interface EditListener {
		void onFinishEditDialog(String disVal, String storeVal, int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showView(R.layout.customer_create_or_edit_dialog, inflater, container);
		// Touching outside would close the dialog without passing through onClick, so only the two
		// buttons can end it.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setTitle(getArguments().getString("title"));

		attributePosition = getArguments().getInt("position");

		String displayedValue = getArguments().getString("displayvalue");
		displayedValue = Utils.returnDefaultValueToNullString(displayedValue, "");
		String fieldType = getArguments().getString("fieldType");
		initializeWidgets(displayedValue, fieldType);
		return layoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			dropDownHeight = savedInstanceState.getInt("dropDownHeight");
		}
		super.onViewCreated(view, savedInstanceState);
	}

	private void openKeyboard(String fieldType) {
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// These types get the phone keypad; setRawInputType changes only the keyboard offered, not
		// how the text is shown.
		if (fieldType.equals("DATE") || fieldType.equals("FLOAT") || fieldType.equals("INT") || fieldType.equals("VATNUMBER")) {
			attributeValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	private void initializeWidgets(String displayedValue, String fieldType) {
		// Only DATE uses the picker. It is not seeded from displayedValue and always opens on the
		// calendar's current date.
		if (fieldType.equalsIgnoreCase("DATE")) {
			dateValue = (DatePicker) layoutView.findViewById(R.id.setCustomerDateAttribute);
			dateValue.setVisibility(View.VISIBLE);
			dateValue.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH), datePick);
			// Computed at once, so pressing OK without touching the picker still returns today's
			// date.
			setDisplayAndStoreForDates(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			attributeValue = (EditText) layoutView.findViewById(R.id.setCustomerAttribute);
			attributeValue.setText(displayedValue);
			attributeValue.setVisibility(View.VISIBLE);
			openKeyboard(fieldType);
		}
		ok = (Button) layoutView.findViewById(R.id.setAttributeOK);
		ok.setOnClickListener(CustomerCreateOrEditDialogFragment.this);
		cancel = (Button) layoutView.findViewById(R.id.setAttributeCANCEL);
		cancel.setOnClickListener(CustomerCreateOrEditDialogFragment.this);
	}

	@Override
	public void onClick(View view) {
		// attributeValue is set only for non-date fields, so for dates the values the picker
		// produced remain.
		if (attributeValue != null) {
			displayValue = attributeValue.getText().toString();
			storeValue = attributeValue.getText().toString();
		}
		// Cancel skips the callback and only dismisses.
		if (view == ok) {
			EditListener activity = (EditListener) getActivity();
			activity.onFinishEditDialog(displayValue, storeValue, attributePosition);
		}
		dialog.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save custom values into the bundle
		outState.putInt("dropDownHeight", dropDownHeight);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets display and store value depending on the datepicker
	 */
	private void setDisplayAndStoreForDates(int year, int monthOfYear, int dayOfMonth) {

		// Display puts the day first and store puts the year first, each part two digits.
		// monthOfYear is zero-based as Calendar expects, so 2 gives March.
		String myFormat = "dd/MM/yy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		String myStoreFormat = "yy/MM/dd";
		SimpleDateFormat storeSdf = new SimpleDateFormat(myStoreFormat, Locale.US);

		// Sets only year, month and day on myCalendar; the time fields keep their values, and
		// neither pattern prints them.
		myCalendar.set(year, monthOfYear, dayOfMonth);
		displayValue = sdf.format(myCalendar.getTime());
		storeValue = storeSdf.format(myCalendar.getTime());

	}

}
