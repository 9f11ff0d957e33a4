package gr.mivilin.merchandizeAdapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gr.mivilin.merchandize.newcustomer.NewCustomerDetailsFragment;

/**
 * The pages of the details of a new customer request: the request's details under each title.
 */
public class NewCustomerDetailsFragmentPagerAdapter extends FragmentPagerAdapter {

	private String[] mTitles;
	private Bundle mArgs;

	public NewCustomerDetailsFragmentPagerAdapter(FragmentManager fragmentManager, String[] titles, Bundle args) {
		super(fragmentManager);
		mTitles = titles;
		mArgs = args;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		return NewCustomerDetailsFragment.newInstance(mArgs);
	}
}
