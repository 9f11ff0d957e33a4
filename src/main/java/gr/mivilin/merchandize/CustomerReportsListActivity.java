/*
 * Reports screen whose onCreate only defers to CustomFragmentActivity, adding nothing of its own.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import gr.mivilin.actionbarlibrary.core.CustomFragmentActivity;

public class CustomerReportsListActivity extends CustomFragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
