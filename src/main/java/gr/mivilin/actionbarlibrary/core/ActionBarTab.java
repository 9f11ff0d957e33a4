package gr.mivilin.actionbarlibrary.core;

import androidx.fragment.app.Fragment;

/**
 * A page of CustomFragmentActivityWithTabs: the tab's title and the fragment the pager shows for it.
 */
public class ActionBarTab
{
	private String title;
	private Fragment fragment;

	public ActionBarTab()
	{
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Fragment getFragment()
	{
		return fragment;
	}

	public void setFragment(Fragment fragment)
	{
		this.fragment = fragment;
	}
}
