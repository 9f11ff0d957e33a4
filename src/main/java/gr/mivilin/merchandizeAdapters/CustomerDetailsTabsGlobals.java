package gr.mivilin.merchandizeAdapters;

import androidx.fragment.app.Fragment;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerDashboardFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFinancialFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsNotesFragment;

/**
 * The tabs of the customer details: 0 details, 1 financial data, 2 notes, 3 files, 4 dashboard.
 */
public class CustomerDetailsTabsGlobals {

	/**
	 * @return the string resource of the title of the tab.
	 */
	public static int getTabTitles(int tabId) {
		switch (tabId) {
			case 1:
				return R.string.CustomerFinancialFragmentTitle;
			case 2:
				return R.string.CustomerNotesFragmentTitle;
			case 3:
				return R.string.CustomerDetailsFilesFragmentTitle;
			case 4:
				return R.string.CustomerDashboardFragmentTitle;
			default:
				return R.string.CustomerDetailsFragmentTitle;
		}
	}

	/**
	 * @return a new fragment of the tab, without arguments.
	 */
	public static Fragment getTitledFragment(int tabId) {
		switch (tabId) {
			case 1:
				return new CustomerDetailsFinancialFragment();
			case 2:
				return new CustomerDetailsNotesFragment();
			case 3:
				return new CustomerDetailsFilesFragment();
			case 4:
				return new CustomerDashboardFragment();
			default:
				return new CustomerDetailsFragment();
		}
	}
}
