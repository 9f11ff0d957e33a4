/*
 * Handles taps on one grid cell's TextView and opens an edit dialog whose form depends on the
 * cell's kind code. A cell with options gets a spinner plus a pick list, a binary cell toggles "X"
 * in place, and every other cell gets an EditText set up for integer, text, date or decimal input.
 * The OK, Next, Back, Down and Up buttons write the value back, mark the row changed in static
 * MerchandizeActivity state and report through the onGridCellClickEventCompleted callback. The
 * navigation buttons then open a neighbouring cell's dialog from
 * MerchandizeActivity.productValues, treating positions as row-major with totalColumns cells per
 * row.
 */
package gr.mivilin.merchandizeClasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import gr.mivilin.extras.DoubleTapProtector;
import gr.mivilin.merchandize.MerchandizeActivity;
import gr.mivilin.merchandize.R;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One instance is attached per cell and acts as both its click listener and the key listener for
 * the Enter key in the edit field; the dialog, EditText and Spinner fields are rebuilt on every
 * call to createAlertDialog.
 */
@SuppressWarnings("deprecation")
public class ProductTableLayoutListenerImplementation implements OnClickListener, OnKeyListener, Serializable {
	private Context applicationContext;
	private TextView textView;
	private EditText editText;
	private Spinner productSpinner;
	private Dialog dialog;
	private int bgHighlightColor;

	private static final long serialVersionUID = 6184030930566698417L;
	public static final int CODE_TEXT = 1;
	public static final int CODE_DATETIME = 2;
	public static final int CODE_FLOAT = 3;
	public static final int CODE_INT = 4;
	public static final int CODE_BINARY = 5;
	/**
	 * Holds one of the CODE_ constants; together with spinnerOptions it selects which of the three
	 * dialog forms is built.
	 */
	private int codeForEditText;
	private String details;
	/**
	 * Split from the comma-separated options string; null means the cell is edited as free input
	 * or, for binary cells, toggled.
	 */
	private String[] spinnerOptions;
	private String datamember;

	/**
	 * A 20-character length limit, set only when there are no options; the text and date branches
	 * apply it.
	 */
	private InputFilter[] editTextFilter;
	/**
	 * Row-major cell index, so position / totalColumns is the row, for example position 13 with 5
	 * columns lies in row 2.
	 */
	private int position;
	/**
	 * Index last reported by the spinner listener; in spinner mode the buttons read it to choose
	 * the saved value.
	 */
	private int option;
	private int totalColumns;

	private onGridCellClickEventCompleted listener;
	private DoubleTapProtector doubleTapProtector;

	/**
	 * Example: options "A,B" give ["A","B"], while null, "null", an empty string or a binary code
	 * leave spinnerOptions null.
	 */
	public ProductTableLayoutListenerImplementation(Context context, TextView obj, int codeForView, String details, String options,
			int position, int totalColumns, String datamember, int bgHighlightColor) {
		this.textView = obj;
		this.applicationContext = context;
		this.codeForEditText = codeForView;
		this.details = details;
		this.position = position;
		this.totalColumns = totalColumns;
		if (codeForView == CODE_BINARY || options == null || options.equalsIgnoreCase("null")
				|| options.equalsIgnoreCase(""))
			this.spinnerOptions = null;
		else
			this.spinnerOptions = options.split(",");
		if (this.spinnerOptions == null)
			this.editTextFilter = new InputFilter[] { new InputFilter.LengthFilter(20) };
		else
			this.editTextFilter = null;
		this.datamember = datamember;
		// The context must be a MerchandizeActivity, otherwise this cast throws a
		// ClassCastException.
		this.listener = (MerchandizeActivity) context;
		this.bgHighlightColor = bgHighlightColor;
		doubleTapProtector = new DoubleTapProtector();
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * Enter in this cell's edit field copies the text into the cell, closes the dialog and hides
	 * the keyboard; unlike the OK button it does not mark the row changed or notify the listener.
	 */
	@Override
	public boolean onKey(View currentView, int keyCode, KeyEvent event) {
		if ((currentView == this.editText) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			textView.setText(((EditText) currentView).getText());
			dialog.dismiss();
			// Hide Virtual Keyboard.
			InputMethodManager imm = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) currentView).getWindowToken(), 0);
			return true;
		}
		return false;
	}

	/**
	 * Taps flagged by the double-tap protector are dropped, and any exception while building the
	 * dialog shows the not-present-or-editable message instead.
	 */
	@Override
	public void onClick(View view) {
		if (doubleTapProtector.doubleTapDetected()) {
			return;
		}
		if ((TextView) view == this.textView) {
			try {
				createAlertDialog();
			} catch (Exception e) {
				showErrorDialog();
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled with Back, so it closes only through its buttons or the Enter
	 * key handler.
	 */
	public void createAlertDialog() throws Exception {
		dialog = new Dialog(applicationContext);
		dialog.setContentView(R.layout.merchandize_edit_productvalue_custom_layout);
		dialog.setTitle(details);
		dialog.setCancelable(false);
		editText = (EditText) dialog.findViewById(R.id.editProductValue);
		productSpinner = (Spinner) dialog.findViewById(R.id.comboBoxProductValue);
		if (spinnerOptions != null) {
			editText.setVisibility(View.INVISIBLE);
			productSpinner.setVisibility(View.VISIBLE);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					applicationContext, android.R.layout.simple_spinner_item,
					spinnerOptions);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			productSpinner.setAdapter(dataAdapter);

			// Preselects the option matching the cell text, ignoring case; the first match wins,
			// and with no match the spinner keeps its default position.
			if (textView.getText().toString() != null && !textView.getText().toString().trim().equalsIgnoreCase("")) {
				for (int j = 0; j < spinnerOptions.length; j++) {
					if (textView.getText().toString().equalsIgnoreCase(spinnerOptions[j])) {
						productSpinner.setSelection(j);
						break;
					}
				}
			}

			// The listener keeps option in step with the spinner, which is what the buttons later
			// read.
			productSpinner.setOnItemSelectedListener(new ProductSpinnerListener());

			// Highlight the text
			textView.setBackgroundColor(Color.RED);
			dialog.show();
			final String[] options = spinnerOptions;
			// A list dialog is shown over the edit dialog; choosing an item moves the spinner,
			// which in turn updates option through the listener.
			AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
			builder.setCancelable(true);
			builder.setTitle(details);
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					productSpinner.setSelection(item);
				}
			});
			AlertDialog spinneralert = builder.create();
			spinneralert.show();
		} else if (codeForEditText == CODE_BINARY) {
			if (textView.getText().toString().equalsIgnoreCase("X")) {
				textView.setText("");
			} else {
				textView.setText("X");
			}
			MerchandizeActivity.rowsChanged = true;
			// Integer division gives the row, the same as in the button handlers.
			organizeActionForRow(position / totalColumns);
			listener.gridCellClickEventCompleted(position, textView.getText().toString(), datamember);
		} else {
			editText.setVisibility(View.VISIBLE);
			productSpinner.setVisibility(View.INVISIBLE);
			if (codeForEditText == CODE_INT) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (codeForEditText == CODE_TEXT) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				// Text input is capped at 20 characters by editTextFilter.
				editText.setFilters(editTextFilter);
			} else if (codeForEditText == CODE_DATETIME) {
				editText.setInputType(InputType.TYPE_CLASS_DATETIME);
				// Reformats input as DD/MM/YYYY while typing, filling missing digits with the
				// placeholder letters.
				editText.addTextChangedListener(new TextWatcher() {
					// Last text this watcher wrote; because setText fires onTextChanged again, the
					// equality check stops the recursion.
					private String current = "";
					private String ddmmyyyy = "DDMMYYYY";
					private Calendar cal = Calendar.getInstance();

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (!s.toString().equals(current)) {
							// Keeps only digits, so slashes and placeholder letters are dropped
							// before reformatting.
							String clean = s.toString().replaceAll("[^\\d]", "");
							String cleanC = current.replaceAll("[^\\d]", "");

							int cl = clean.length();
							int sel = cl;
							// The cursor goes after the typed digits plus one for each slash
							// passed: 2 digits give 3 (after "12/"), 3 digits give 4, 5 digits
							// give 7.
							for (int i = 2; i <= cl && i < 6; i += 2) {
								sel++;
							}
							// Fix for pressing delete next to a forward slash
							if (clean.equals(cleanC))
								sel--;

							// Example: digits "123" are padded with "MYYYY" to "123MYYYY",
							// displayed as "12/3M/YYYY".
							if (clean.length() < 8) {
								clean = clean + ddmmyyyy.substring(clean.length());
							} else {
								// This part makes sure that when we finish
								// entering
								// numbers
								// the date is correct, fixing it otherwise
								int day = Integer.parseInt(clean.substring(0, 2));
								int mon = Integer.parseInt(clean.substring(2, 4));
								int year = Integer.parseInt(clean.substring(4, 8));

								if (mon < 1)
									mon = 1;
								else if (mon > 12)
									mon = 12;
								// Day is set to 1 before month and year, so a large current day
								// cannot roll the calendar into the next month before
								// getActualMaximum runs.
								cal.set(Calendar.DAY_OF_MONTH, 1);
								cal.set(Calendar.MONTH, mon - 1);
								if (year < 1900) {
									year = 1900;
								} else if (year > 2100) {
									year = 2100;
								}
								cal.set(Calendar.YEAR, year);
								// Example: "31022023" gives month 2 of 2023 with 28 days, so day
								// becomes 28 and the text "28/02/2023".
								if (day > cal.getActualMaximum(Calendar.DATE)) {
									day = cal.getActualMaximum(Calendar.DATE);
								} else if (day < 1) {
									day = 1;
								}

								clean = String.format("%02d%02d%02d", day, mon,
										year);
							}

							// Any eight-character digit string becomes "DD/MM/YYYY", ten
							// characters in all.
							clean = String.format("%s/%s/%s", clean.substring(0, 2),
									clean.substring(2, 4),
									clean.substring(4, 8));

							if (sel < 0)
								sel = 0;
							current = clean;
							editText.setText(current);
							// Selection is clamped to the text length so setSelection never gets
							// an index past the end.
							editText.setSelection(sel < current.length() ? sel : current.length());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// editTextFilter is always the length filter here, since this branch runs only
				// when spinnerOptions is null.
				editText.setFilters(editTextFilter);
			} else if (codeForEditText == CODE_FLOAT) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}

			// Prefills the edit field with the cell's current text and raises the keyboard with
			// the dialog.
			editText.setText(textView.getText());
			editText.requestFocus();
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// Red marks the cell under edit; every closing path resets it to bgHighlightColor.
			textView.setBackgroundColor(Color.RED);
			dialog.show();
		}

		Button dialogButton = (Button) dialog.findViewById(R.id.productDialogCancelButton);
		// Cancel restores the colour and closes without writing, though the activity is still
		// asked to refill its first column.
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to old color
				textView.setBackgroundColor(bgHighlightColor);
				dialog.dismiss();
				listener.refillFirstColumn();
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.productDialogOKButton);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// isShown is true only in the EditText form; otherwise the spinner form saves
					// spinnerOptions[option].
					if (editText.isShown()) {
						// For date cells, a value still containing an uppercase D, M or Y is
						// refused. The dialog stays open so the value can be corrected.
						if (codeForEditText == CODE_DATETIME && !isDateFormat(editText.getText().toString().trim())) {
							createAlertDialogForNonFormatDate();
							return;
						} else if (!editText.getText().toString().trim().equalsIgnoreCase("")
								&& !checkForValidFloatNumber(editText.getText().toString())) {
							dialog.dismiss();
							textView.setBackgroundColor(bgHighlightColor);
							createAlertDialogForNonFloatNumber();
							return;
						}
						textView.setText(editText.getText());
					} else {
						textView.setText(spinnerOptions[option]);
					}
					// Back to old color
					textView.setBackgroundColor(bgHighlightColor);
					dialog.dismiss();
					// Order matters: the value is written first so the callback receives the new
					// text and the row state is already updated.
					MerchandizeActivity.rowsChanged = true;
					organizeActionForRow(position / totalColumns);
					listener.gridCellClickEventCompleted(position, textView.getText().toString(), datamember);
					listener.refillFirstColumn();
				} catch (Exception e) {
					return;
				}
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.productNextButton);
		// Next saves like OK, then opens position + 1; at a row's last column that is the first
		// cell of the next row.
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if (editText.isShown()) {
						if (codeForEditText == CODE_DATETIME && !isDateFormat(editText.getText().toString().trim())) {
							createAlertDialogForNonFormatDate();
							return;
						} else if (!editText.getText().toString().trim().equalsIgnoreCase("")
								&& !checkForValidFloatNumber(editText.getText().toString())) {
							dialog.dismiss();
							textView.setBackgroundColor(bgHighlightColor);
							createAlertDialogForNonFloatNumber();
							return;
						}
						textView.setText(editText.getText());
					} else {
						textView.setText(spinnerOptions[option]);
					}
					// Back to old color
					textView.setBackgroundColor(bgHighlightColor);
					dialog.dismiss();
					MerchandizeActivity.rowsChanged = true;
					organizeActionForRow(position / totalColumns);
					listener.gridCellClickEventCompleted(position, textView.getText().toString(), datamember);
					openNeighbourCell(position + 1);
				} catch (Exception e) {
					return;
				}
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.productBackButton);
		// Back saves like OK, then opens the cell at position - 1.
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if (editText.isShown()) {
						if (codeForEditText == CODE_DATETIME && !isDateFormat(editText.getText().toString().trim())) {
							createAlertDialogForNonFormatDate();
							return;
						} else if (!editText.getText().toString().trim().equalsIgnoreCase("")
								&& !checkForValidFloatNumber(editText.getText().toString())) {
							dialog.dismiss();
							textView.setBackgroundColor(bgHighlightColor);
							createAlertDialogForNonFloatNumber();
							return;
						}
						textView.setText(editText.getText());
					} else {
						textView.setText(spinnerOptions[option]);
					}
					// Back to old color
					textView.setBackgroundColor(bgHighlightColor);
					dialog.dismiss();
					MerchandizeActivity.rowsChanged = true;
					organizeActionForRow(position / totalColumns);
					listener.gridCellClickEventCompleted(position, textView.getText().toString(), datamember);
					openNeighbourCell(position - 1);
				} catch (Exception e) {
					return;
				}
			}
		});

		dialogButton = (Button) dialog.findViewById(R.id.productDownButton);
		// Down saves like OK, then opens the cell one row below, totalColumns positions ahead.
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if (editText.isShown()) {
						if (codeForEditText == CODE_DATETIME && !isDateFormat(editText.getText().toString().trim())) {
							createAlertDialogForNonFormatDate();
							return;
						} else if (!editText.getText().toString().trim().equalsIgnoreCase("")
								&& !checkForValidFloatNumber(editText.getText().toString())) {
							dialog.dismiss();
							textView.setBackgroundColor(bgHighlightColor);
							createAlertDialogForNonFloatNumber();
							return;
						}
						textView.setText(editText.getText());
					} else {
						textView.setText(spinnerOptions[option]);
					}
					// Back to old color
					textView.setBackgroundColor(bgHighlightColor);
					dialog.dismiss();
					MerchandizeActivity.rowsChanged = true;
					organizeActionForRow(position / totalColumns);
					listener.gridCellClickEventCompleted(position, textView.getText().toString(), datamember);
					openNeighbourCell(position + totalColumns);
				} catch (Exception e) {
					return;
				}
			}
		});
		dialogButton = (Button) dialog.findViewById(R.id.productUpButton);
		// Up saves like OK, then opens the cell one row above, totalColumns positions back.
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if (editText.isShown()) {
						if (codeForEditText == CODE_DATETIME && !isDateFormat(editText.getText().toString().trim())) {
							createAlertDialogForNonFormatDate();
							return;
						} else if (!editText.getText().toString().trim().equalsIgnoreCase("")
								&& !checkForValidFloatNumber(editText.getText().toString())) {
							dialog.dismiss();
							textView.setBackgroundColor(bgHighlightColor);
							createAlertDialogForNonFloatNumber();
							return;
						}
						textView.setText(editText.getText());
					} else {
						textView.setText(spinnerOptions[option]);
					}
					// Back to old color
					textView.setBackgroundColor(bgHighlightColor);
					dialog.dismiss();
					MerchandizeActivity.rowsChanged = true;
					organizeActionForRow(position / totalColumns);
					listener.gridCellClickEventCompleted(position, textView.getText().toString(), datamember);
					openNeighbourCell(position - totalColumns);
				} catch (Exception e) {
					return;
				}
			}
		});
	}
	
	/**
	 * Binary neighbours are skipped, because createAlertDialog would toggle their value instead of
	 * opening a dialog; navigation stops there.
	 */
	private void openNeighbourCell(int index) throws Exception {
		ProductTableLayoutListenerImplementation cell = MerchandizeActivity.productValues.get(index);
		if (cell.codeForEditText != CODE_BINARY)
			cell.createAlertDialog();
	}

	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
		builder.setMessage(R.string.ItemNotPresentOrEditable)
				.setCancelable(true)
				.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Maps the row's current state to a new one: 0, 2 and 5 become 2; 1, 4 and 6 become 4; any
	 * other value becomes 0.
	 */
	private void organizeActionForRow(int row) {
		switch (MerchandizeActivity.alternateRows[row]) {
		case 0:
			MerchandizeActivity.alternateRows[row] = 2;
			break;
		case 1:
			MerchandizeActivity.alternateRows[row] = 4;
			break;
		case 2:
			MerchandizeActivity.alternateRows[row] = 2;
			break;
		case 4:
			MerchandizeActivity.alternateRows[row] = 4;
			break;
		case 5:
			MerchandizeActivity.alternateRows[row] = 2;
			break;
		case 6:
			MerchandizeActivity.alternateRows[row] = 4;
			break;
		default:
			MerchandizeActivity.alternateRows[row] = 0;
			break;
		}
	}

	/**
	 * Only decimal cells are parsed; for example "1.5" passes while "1,5" makes parseFloat throw
	 * and returns false.
	 */
	private boolean checkForValidFloatNumber(String number) {
		if (codeForEditText == CODE_FLOAT) {
			try {
				Float.parseFloat(number);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Non-cancelable message shown after the edit dialog has already closed; only its OK button
	 * dismisses it.
	 */
	private void createAlertDialogForNonFloatNumber() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(applicationContext);
		builder1.setMessage(applicationContext.getString(R.string.MerchandizeActivityNoValidFloat)).setCancelable(false)
				.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder1.create();
		alert.show();
	}

	/**
	 * Shown over the still-open edit dialog, so the user can correct the date after dismissing it.
	 */
	private void createAlertDialogForNonFormatDate() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(applicationContext);
		builder1.setMessage(applicationContext.getString(R.string.MerchandizeActivityNoValidFormatDate)).setCancelable(false)
				.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder1.create();
		alert.show();
	}

	/**
	 * Case-sensitive check for leftover placeholder letters, so "12/3M/YYYY" fails while an empty
	 * string passes; the non-short-circuit | evaluates all three contains calls.
	 */
	public boolean isDateFormat(String val) {
		boolean isdate = true;
		if (val.contains("D") | val.contains("M") | val.contains("Y")) {
			isdate = false;
		}
		return isdate;
	}

	/**
	 * This class monitors for ItemSelected event of Itemsspinner
	 */
	private class ProductSpinnerListener implements OnItemSelectedListener {
		/**
		 * Copies the selected index into the outer option field; no value is written to the cell
		 * until a button is pressed.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			option = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Implemented by the activity the constructor casts: the first method gets the cell position,
	 * new text and datamember after each save, and refillFirstColumn runs after OK and Cancel.
	 */
	public interface onGridCellClickEventCompleted {
		public void gridCellClickEventCompleted(int id, String value, String datamember);

		public void refillFirstColumn();
	}
}
