/*
 * Supplies one ViewPager page per ActionBarTab, taking each page's fragment from its tab, and
 * keeps the activity's tabs in step when the user swipes. On a page change it either asks the
 * activity to update its no-pressed header or sets the action bar's selected navigation item. In
 * the second case it also uses reflection to move the selection shown by the platform action bar's
 * tab spinner. Pages are only destroyed once doDelete has been set.
 */
package gr.mivilin.actionbarlibrary.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private ActionBarTab[] tabs;
    private CustomFragmentActivityWithTabs context;
    /**
     * Starts false, so destroyItem returns early and swiped-away pages are not removed until
     * setDoDelete(true) is called.
     */
    private boolean doDelete;

    public void setDoDelete(boolean doDelete) {
        this.doDelete = doDelete;
    }

    public CustomViewPagerAdapter(CustomFragmentActivityWithTabs c, FragmentManager fm, ActionBarTab[] tabs) {
        super(fm);
        this.tabs = tabs;
        this.context = c;
        this.doDelete = false;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes the tabs array directly, so valid positions are 0 to tabs.length - 1.
        return tabs[position].getFragment();
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!doDelete) {
            return;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This event is fired when the user swipes the pages thus we need to change the tab.
     * Depending on the tab mode either the no-pressed header view or the action bar navigation item is updated.
     */
    @Override
    public void onPageSelected(int position) {

        // In no-pressed mode the action bar navigation is not touched at all.
        if (this.context.getTabMode() == CustomFragmentActivityWithTabs.TABS_NO_PRESSED) {
            this.context.changeNoPressedHeaderView(position);
        } else {
            setSelectedNavigationItem(position);
        }

    }

    /**
     * Sets the action bar to the position passed as the parameter.
     *
     * @param position
     */
    private void setSelectedNavigationItem(int position) {
        this.context.getActionBar().setSelectedNavigationItem(position);

        // set the spinner's visual selection if present
        selectInSpinnerIfPresent(position, true);
    }

    private void selectInSpinnerIfPresent(int position, boolean fromUser) {
        try {
            // The platform's action bar view is looked up by resource name at runtime.
            int actionBarId = this.context.getResources().getIdentifier("action_bar", "id", "android");
            View actionBarView = this.context.findViewById(actionBarId);
            // A missing view or field throws, and the catch below swallows it.
            Field tabScrollInstance = actionBarView.getClass().getDeclaredField("mTabScrollView");
            tabScrollInstance.setAccessible(true);
            Object tabScrollObject = tabScrollInstance.get(actionBarView);

            if (tabScrollObject == null) {
                return;
            }

            Field tabSpinnerInstance = tabScrollObject.getClass().getDeclaredField("mTabSpinner");
            tabSpinnerInstance.setAccessible(true);
            Object tabSpinnerObject = tabSpinnerInstance.get(tabScrollObject);

            if (tabSpinnerObject == null) {
                return;
            }

            // The method is looked up on the superclass because getDeclaredMethod only sees
            // methods declared on the exact class.
            Method selectionMethod = tabSpinnerObject.getClass().getSuperclass().getDeclaredMethod("setSelection", int.class, boolean.class);
            selectionMethod.invoke(tabSpinnerObject, position, fromUser);

        } catch (Exception e) {
            // A failure here only logs, and the navigation item already set stays selected.
            e.printStackTrace();
        }
    }
}
