package gr.mivilin.actionbarlibrary.core;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the custom action-bar row of CustomFragmentActivity: ALWAYS items become buttons
 * in the row, NEVER items go to the overflow list.
 */
public class ActionBarItems
{
	public static final int NEVER = 0;
	public static final int ALWAYS = 2;

	private int flags;
	private String title;
	private Drawable icon;
	private View.OnClickListener onClickListener;

	public ActionBarItems()
	{
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Null makes the row show the title as text instead of an image.
	 */
	public Drawable getIcon()
	{
		return icon;
	}

	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}

	public View.OnClickListener getOnClickListener()
	{
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}
}
