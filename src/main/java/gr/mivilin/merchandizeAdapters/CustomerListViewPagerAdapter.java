/*
 * Pages between two list fragments, titled from the titles array, and a single map page, switched
 * by a map-mode flag. Every fragment is tagged "android:switcher:<container id>:<id>", or ":MAP"
 * in map mode, so getItem and instantiateItem reuse a fragment already in the FragmentManager
 * before creating one. toggleMapView removes the current mode's fragments through the shared
 * mCurTransaction, flips the flag, instantiates the new mode's pages and calls
 * notifyDataSetChanged. getItemPosition returning POSITION_NONE makes the pager discard and
 * rebuild its pages.
 */
package gr.mivilin.merchandizeAdapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import gr.mivilin.customerlist.CustomerListFragment;
import gr.mivilin.customerlist.NewCustomerListFragmentFinal;
import gr.mivilin.locationtask.CustomerListMapFragment;

public class CustomerListViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length sets the page count in list mode, and getItem only builds pages 0 and 1.
     */
    private String[] titles;
    private boolean displayMap;
    /**
     * getItem builds tags with this id, so it must equal the ViewPager container's id for lookups
     * to match the tags instantiateItem assigns.
     */
    private int containerId;

    public CustomerListViewPagerAdapter(FragmentManager fm, String[] titles, int cointainerId) {
        super(fm);
        this.displayMap = false;
        this.containerId = -1;
        this.titles = titles;
        this.containerId = cointainerId;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The single map page has an empty title.
        return (displayMap == true) ? "" : titles[position];
    }

    @Override
    public int getCount() {
        return (displayMap == true) ? 1 : titles.length;

    }

    @Override
    public Fragment getItem(int position) {

        // The transaction is begun lazily and shared with instantiateItem and toggleMapView, which
        // queue removals and additions on it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(containerId, position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);

        // In map mode every position gets the same ":MAP" tag, so any position returns the one map
        // fragment.
        if (displayMap == true) {
            return (fragment == null) ? CustomerListMapFragment.newInstance() : fragment;
        } else {
            if (position == 0) {
                return (fragment == null) ? CustomerListFragment.newInstance() : fragment;
            } else if (position == 1) {
                return (fragment == null) ? NewCustomerListFragmentFinal.newInstance() : fragment;
            }
        }
        // List positions other than 0 and 1 have no fragment and yield null.
        return null;
    }

    /**
     * Finds the fragment tagged for this container and position under the current mode; it returns
     * null if none has been added yet.
     */
    public Fragment getVisibleFragment(ViewGroup container, int position) {
        String name = makeFragmentName(container.getId(), position);

        return mFragmentManager.findFragmentByTag(name);
    }

    /**
     * Only sets the flag. The fragments already added are left untouched, unlike toggleMapView.
     */
    public void hasMapDisplayed(boolean flag) {
        displayMap = flag;

    }

    public boolean isMapDisplayed() {

        return displayMap;
    }

    /**
     * Fragments are removed while displayMap still has its old value, so getCount, getItem and the
     * tags match the fragments actually present before the flag flips.
     */
    public void toggleMapView(ViewGroup container) {
        //if current view is list view, clear existing fragments
        int i = 0;
        // In list mode one fragment per title is removed and the container's views are cleared; in
        // map mode only the single map fragment at position 0 is removed.
        if (displayMap == false) {
            for (i = 0; i < getCount(); i++) {
                Fragment tempFragment = getItem(i);
                destroyItem(container, i, tempFragment);
                mCurTransaction.remove(tempFragment);
            }
            container.removeAllViews();

        } else {
            Fragment tempFragment = getItem(0);
            destroyItem(container, 0, tempFragment);
            mCurTransaction.remove(tempFragment);
        }
        // After the flip, getCount returns the new mode's page count, so the loop below adds
        // exactly that mode's pages.
        displayMap = (displayMap == true) ? false : true;
        for (i = 0; i < getCount(); i++) {
            instantiateItem(container, i);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // The tag is built from getItemId, not the raw position, so an item id override changes
        // which fragment is reused.
        final long itemId = getItemId(position);
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), (int) itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // An existing fragment under this tag is reattached rather than recreated, which keeps its
        // state.
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);

            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), (int) itemId));
        }
        // Position 0 is always made the primary item; every other page has its menu and
        // user-visible hint turned off.
        if (position == 0) {
            mCurrentPrimaryItem = fragment;
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
     * With container id 5, id 1 gives "android:switcher:5:1" in list mode and
     * "android:switcher:5:MAP" in map mode.
     */
    public String makeFragmentName(int containerId, int id) {
        if (displayMap) {
            return "android:switcher:" + containerId + ":" + "MAP";
        } else {
            return "android:switcher:" + containerId + ":" + id;
        }
    }

    //forces recreation of views on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
