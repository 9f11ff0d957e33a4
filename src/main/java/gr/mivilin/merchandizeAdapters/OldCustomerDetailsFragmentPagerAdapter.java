package gr.mivilin.merchandizeAdapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gr.mivilin.merchandize.MerchandiseApp;

/**
 * Class for handling the tabs(fragments) of the CustomerDetailsActivity.
 *
 * It initializes the needed fragments for display based on the given
 * title ids.
 */

public class OldCustomerDetailsFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Fragments created by getItem, by position. Entries are dropped again in destroyItem.
	 */
	private SparseArray<Fragment> mPageReferenceMap = new SparseArray<Fragment>();
	private Bundle args;
	private int[] titleID;

	/**
	 *
	 * @param supportFragmentManager fragment's manager
	 * @param idResources tab title ids
	 * @param arguments arguments passed to every created fragment
	 */
	public OldCustomerDetailsFragmentPagerAdapter(FragmentManager supportFragmentManager, int[] idResources, Bundle arguments) {
		super(supportFragmentManager);
		args = arguments;
		titleID=idResources;
	}

	/** {@inheritDoc} */
	@Override
	public CharSequence getPageTitle(int position) {
		// Each tab id maps to a string resource through the tab globals. The array's length sets
		// the tab count.
		return MerchandiseApp.getAppString(CustomerDetailsTabsGlobals.getTabTitles(titleID[position]));
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return titleID.length;
	}

	/** {@inheritDoc} */
	@Override
	public Fragment getItem(int position) {
		// Called only when the manager holds no fragment for this position. Every fragment
		// receives the same arguments bundle.
		Fragment mfrgTitled = CustomerDetailsTabsGlobals.getTitledFragment(titleID[position]);

		mfrgTitled.setArguments(args);
		mPageReferenceMap.put(position, mfrgTitled);
		return mfrgTitled;
	}

	/** {@inheritDoc} */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}
}
