/*
 * Stand-in for com.android.datetimepicker.date.DatePickerDialog (the AOSP datetimepicker library, not
 * served by any registry): a dialog fragment that lets the user pick a date and reports it to its
 * OnDateSetListener. It shows the platform date picker.
 */
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener mCallBack;

    public interface OnDateSetListener {
        /**
         * @param monthOfYear 0 for January, as in Calendar
         */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        dialog.setOnDateSetListener(callBack);
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mCallBack = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle date = savedInstanceState != null ? savedInstanceState : getArguments();
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (mCallBack != null) {
                    mCallBack.onDateSet(DatePickerDialog.this, year, month, dayOfMonth);
                }
            }
        }, date.getInt(KEY_YEAR), date.getInt(KEY_MONTH), date.getInt(KEY_DAY));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dialog dialog = getDialog();
        if (dialog instanceof android.app.DatePickerDialog) {
            DatePicker picker = ((android.app.DatePickerDialog) dialog).getDatePicker();
            outState.putInt(KEY_YEAR, picker.getYear());
            outState.putInt(KEY_MONTH, picker.getMonth());
            outState.putInt(KEY_DAY, picker.getDayOfMonth());
        }
    }
}
