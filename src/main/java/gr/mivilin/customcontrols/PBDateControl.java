/*
 * A date entry widget: it inflates a layout with a text field and a calendar icon, and both open
 * the same date picker dialog. A TextWatcher copies the field's text into mDateString, so
 * getDateString returns whatever was typed or picked. The date pattern comes from
 * SharedPreferencesManager. init reads it before any click can happen, and getDate reads it again
 * to parse the stored string. A default of $TODAY$ or $NOW$ is replaced by the current date in
 * that pattern.
 */
package gr.mivilin.customcontrols;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.extras.OnClickListenerWrapper;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PBDateControl extends LinearLayout {
	/**
	 * When null, the field shows a localized placeholder string, and the watcher copies that
	 * string into mDateString.
	 */
	String mDefaultValue = null;
	EditText editText;
	ImageView imageView;
	View rootView;
	/**
	 * Set in init and refreshed by getDate; the click listener parses and formats with it.
	 */
	private String dtFormat = null;
    private String mDateString = "";
    private Date mDate = null;

	public PBDateControl(Context context, String defaultValue) {
		super(context);
		mDefaultValue = defaultValue;
		init(context);
	}

    public String getDateString() {
        return mDateString;
    }

    public void setDateString(String dateString) {
        mDateString = dateString;
        // setText also fires the TextWatcher, which writes the same value into mDateString.
        editText.setText(dateString);
    }

    /**
     * Parses mDateString rather than returning the cached mDate, so a value given to setDate is
     * replaced here. Empty or placeholder text fails to parse and yields null.
     */
    public Date getDate() {

        dtFormat = SharedPreferencesManager.getInstance().getDateTimeFormat();
        SimpleDateFormat sdf2 = new SimpleDateFormat(dtFormat);

        try {
            mDate = sdf2.parse(mDateString);
        } catch (Exception pe) {
            mDate = null;
            pe.printStackTrace();
        }

        return mDate;
    }

    /**
     * Only stores the value; the text field and mDateString are left unchanged.
     */
    public void setDate(Date date) {
        mDate = date;
    }

	private void init(final Context context) {

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.pb_date_control, this);
		rootView = findViewById(R.id.linearLayoutMain);		
		editText = (EditText) findViewById(R.id.editText);
		// A single wrapped listener is shared by the text field and the icon.
		OnClickListenerWrapper clickListener = new OnClickListenerWrapper(new DateOnClickListener(context));
		editText.setOnClickListener(clickListener);
        // Registered before the default text is set, so the setText calls below also update
        // mDateString.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mDateString = editable.toString();
            }
        });
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(clickListener);
		imageView.setImageDrawable(getIcon(context));

        dtFormat = SharedPreferencesManager.getInstance().getDateTimeFormat();

        if (mDefaultValue == null){
            editText.setText(context.getString(R.string.ReportsReportCriteriaDateDefault));
        } else {
            // The tokens match case-insensitively; with pattern dd/MM/yyyy, "$today$" becomes the
            // current date in that form.
            if (mDefaultValue.equalsIgnoreCase("$TODAY$") || mDefaultValue.equalsIgnoreCase("$NOW$")){
                DateFormatter df = new DateFormatter();
                mDefaultValue = df.formatCurrentDateToCustomFormat(dtFormat);
            }

            mDateString = mDefaultValue;
            editText.setText(mDateString);
        }
	}

	private Drawable getIcon(Context context) {
		IconicsDrawable drawable = new IconicsDrawable(context).icon("faw_calendar_o").color(context.getResources().getColor(R.color.DarkBlue)).paddingDp(7).sizeDp(32);
		return drawable;
	}
	
	private class DateOnClickListener implements OnClickListener {
		private Context context;
		public DateOnClickListener(Context context) {
			this.context = context;
		}
		@Override
		public void onClick(View arg0) {

            // The picker opens on the date shown in the field; text that doesn't parse, such as
            // the placeholder, falls back to the current moment.
            SimpleDateFormat sdf2 = new SimpleDateFormat(dtFormat);
            Date date = null;

            try {
                date = sdf2.parse(editText.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }

            // Initialize datePicker's current date with editText's visible date.
            final Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so it is
            // passed through unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, gr.mivilin.merchandize.R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // This constructor zeroes the time fields, so a pattern with hours shows
                    // 00:00.
                    GregorianCalendar date = new GregorianCalendar(year, month, day);

                    DateFormatter df = new DateFormatter();
                    editText.setText(df.formatDateToCustomFormat(date.getTime(), dtFormat));

                    mDateString = df.formatDateToCustomFormat(date.getTime(), dtFormat);
                }
            }, year, month, day);

            datePickerDialog.show();
		}
	}
}
