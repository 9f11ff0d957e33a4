/*
 * Stand-in for com.reginald.editspinner.EditSpinner (EditSpinner library, not served by any registry): an
 * EditText whose text can be typed or picked from a drop-down list of the adapter's items, opened by
 * tapping the field.
 */
package com.reginald.editspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class EditSpinner extends EditText {
    private ListPopupWindow mPopup;
    private ListAdapter mAdapter;

    public EditSpinner(Context context) {
        super(context);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mAdapter.getItem(position);
                setText(item == null ? "" : item.toString());
                setSelection(getText().length());
                mPopup.dismiss();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && mAdapter != null && mAdapter.getCount() > 0 && !mPopup.isShowing()) {
                    mPopup.show();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mPopup.setAdapter(adapter);
    }
}
