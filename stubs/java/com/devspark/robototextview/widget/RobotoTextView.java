/*
 * Stand-in for com.devspark.robototextview.widget.RobotoTextView (RobotoTextView library, not served by any
 * registry): a TextView that draws in Roboto Regular.
 */
package com.devspark.robototextview.widget;

import android.content.Context;
import android.widget.TextView;

import com.devspark.robototextview.RobotoTypefaces;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        setTypeface(RobotoTypefaces.obtainTypeface(context, 4));
    }
}
