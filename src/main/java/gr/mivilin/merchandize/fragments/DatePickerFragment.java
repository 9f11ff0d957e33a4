package gr.mivilin.merchandize.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import gr.mivilin.databasecommunication.DateFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog. It opens on the date of the argument "date" (yyyy-MM-dd), or on today, and
 * hands the picked date to its activity, which implements OnDateUpdate.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * The activity that shows the picker gets the picked date; month is zero-based as in Calendar.
	 */
	public interface OnDateUpdate {
		public void onDatePicked(int year, int month, int day);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		if (getArguments() != null && getArguments().getString("date") != null) {
			Date date = new DateFormatter().parseDateFromString(getArguments().getString("date"), "yyyy-MM-dd");
			if (date != null) {
				calendar.setTime(date);
			}
		}
		return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((OnDateUpdate) getActivity()).onDatePicked(year, month, day);
	}
}
