package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines and connects NavigationUtils.OptionsCode values and drawables
 * 
 * Context is passed from the activity hosting them and Options from the
 * fragment(or the activity)
 *
 * The options are kept in an ArrayList whenever the fragment instantiates
 * the adapter, together with an optional list of icon names, one per option.
 */

public class MainFragmentGridViewAdapter extends BaseAdapter {

	/* Variable for getting Configuration's information */
	private final Configuration mConfiguration = Configuration.newInstance();

	/**
	 * The hosting activity, used as the inflater source and the context for font icons.
	 */
	private Activity context;

	private ArrayList<NavigationUtils.OptionsCode> options = new ArrayList<NavigationUtils.OptionsCode>();
	private boolean inverted;

	private ArrayList<String> icons;

	/**
	 * main's fragment grid view adapter constructor
	 * 
	 * @param context
	 *            activity that is going to host it
	 * @param options
	 *            an ArrayList with options that are going to be used to create
	 *            the ArrayList
	 * @param icons
	 *            icon names for the options
	 */
	public MainFragmentGridViewAdapter(Activity context, ArrayList<NavigationUtils.OptionsCode> options,
									   ArrayList<String> icons) {
		// Options are copied into this adapter's own list, so later changes to the caller's list
		// do not reach the grid. A null list throws here.
		this.options.addAll(options);
		this.context = context;
		inverted = false;

		// Icons are copied the same way and must not be null. Pass an empty list when no
		// per-option icons exist.
		this.icons = new ArrayList<String>();
		this.icons.addAll(icons);
	}

	/**
	 * better be called before gridView initialization, as the rotation is only
	 * applied when a view is created
	 */
	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return options.size();
	}

	/** {@inheritDoc} */
	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell options apart.
		return 0;
	}

	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi1 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi1.inflate(R.layout.mainmenu_grid_option, null);

			holder = new ViewHolder();
			holder.img = (ImageView) vi.findViewById(R.id.MainMenuGridOptionsImg);

			// Rotation is applied only when a view is inflated. Recycled views keep the mirroring
			// they were created with, so a later change to inverted affects only newly inflated
			// cells.
			if (inverted) {
				holder.img.setRotationY(180f);
			}

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		// An option code needs a branch here to get an image. A code with no branch gets no
		// setDrawable call.
		if (options.get(position) == NavigationUtils.OptionsCode.CUSTOMERS) {
			// A field service value of exactly 1 switches the customers cell from the font icon to
			// a drawable.
			if (mConfiguration.getFieldService() == 1) {
				setDrawable(holder, R.drawable.mainmenu_fieldservice_selector_light_white, position);
			} else {
				setDrawable(holder, "faw_users", position);
			}
		} else if (options.get(position) == NavigationUtils.OptionsCode.END_DAY) {
			setDrawable(holder, R.drawable.mainmenu_endday_unselected, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.MESSAGES) {
			setDrawable(holder, R.drawable.mainmenu_messages_selector_light_theme_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.REPORTS) {
			setDrawable(holder, "faw_bar_chart", position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.START_DAY) {
			setDrawable(holder, R.drawable.mainmenu_startday_selector, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.SYNC) {
			setDrawable(holder, R.drawable.mainmenu_sync_selector_light_theme_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.TNT_DELIVERIES) {
			setDrawable(holder, R.drawable.mainmenu_xvan_selector_light_theme, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.TNT_MASSPICKUP) {
			setDrawable(holder, R.drawable.visitactions_sales, position);
		}else if (options.get(position) == NavigationUtils.OptionsCode.TNT_RECEIPT) {
			setDrawable(holder, R.drawable.collection_icon, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.XVAN) {
			setDrawable(holder, R.drawable.mainmenu_xvan_selector_light_theme_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.AGENDA) {
			setDrawable(holder, R.drawable.mainmenu_agenda_selector_light_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.DASHBOARD) {
			setDrawable(holder, R.drawable.mainmenu_agenda_selector_light_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.CUSTOMERDETAILS) {
			setDrawable(holder, R.drawable.mainmenu_customer_selector_light_theme_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.INTENT) {
			setDrawable(holder, R.drawable.mainmenu_agenda_selector_light_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.DOCUMENTS_LIST_SALES) {
			setDrawable(holder, "cmd_file_multiple", position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.LOG_OUT) {
			setDrawable(holder, R.drawable.mainmenu_logout_selector_light_theme_white, position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.COLLECTIONS) {
			setDrawable(holder, "faw_money", position);
		} else if (options.get(position) == NavigationUtils.OptionsCode.INTERCOM) {
			setDrawable(holder, "faw_comments_o", position);
		}

		return vi;
	}

	/**
	 * Applies the icon configured for the position; if no valid icon is
	 * configured, it is reverted to the default drawable
	 *
	 * @param holder
	 *            drawables holder
	 * @param drawableID
	 *            default drawableID
	 * @param position
	 *            position pointer in the options
	 */
	private void setDrawable(ViewHolder holder, int drawableID, int position) {
		// Per-position icons are used only when the list is non-empty and holds exactly one entry
		// per option. For example, 5 options with 4 icon names show every default drawable. A null
		// entry also falls back to the default.
		if (options.size() != icons.size() || icons.size() == 0) {
			holder.img.setImageResource(drawableID);
		} else {
			if (icons.get(position) != null) {
				// The configured name is rendered as a white 40dp font icon, in place of the
				// drawable resource.
				IconicsDrawable iconsDrawable = new IconicsDrawable(context).icon(icons.get(position))
						.color(Color.WHITE).sizeDp(40);
				holder.img.setImageDrawable(iconsDrawable);
			} else {
				holder.img.setImageResource(drawableID);
			}
		}
	}

	/**
	 * Applies the icon configured for the position; if no valid icon is
	 * configured, it is reverted to the default icon
	 *
	 * @param holder
	 *            drawables holder
	 * @param defaultIcon
	 *            default drawable string
	 * @param position
	 *            position pointer in the options
	 */
	private void setDrawable(ViewHolder holder, String defaultIcon, int position) {
		// Same fallback rule as the drawable overload. Here the result is always an
		// IconicsDrawable, so defaultIcon must be a name the icon fonts can resolve.
		String icon = defaultIcon;
		if (options.size() != icons.size() || icons.size() == 0) {
			//use default
		} else {
			if (icons.get(position) != null) {
				icon = icons.get(position);
			}
		}

		IconicsDrawable iconsDrawable = new IconicsDrawable(context)
				.icon(icon)
				.color(Color.WHITE)
				.sizeDp(40);

		holder.img.setImageDrawable(iconsDrawable);
	}

	/**
	 * Cached in the view tag so findViewById runs once per inflated cell, not on every bind.
	 */
	protected class ViewHolder {
		private ImageView img;
	}


	/**
	 * Updates contentList with new one and redraws it
	 *
	 * @param options new list of options
	 * @param icons new list of icon names
	 */
	public void updateContentList(List<NavigationUtils.OptionsCode> options, List<String> icons) {
		// Both lists are refilled in place, and both arguments must be non-null. If icons is null,
		// options is already replaced when it throws.
		this.options.clear();
		this.options.addAll(options);

		this.icons.clear();
		this.icons.addAll(icons);
		// Fired only after both lists are refilled, so binding sees the new option and icon counts
		// together.
		notifyDataSetChanged(); // Fires update in layout
	}

	/**
	 * updates contentList with a new one and redraws it.
	 * It also sets the imageView inverted if needed.
	 *
	 * @param options new list of options
	 * @param icons new list of icon names
	 * @param inverted whether the images are mirrored
     */
	public void updateContentList(List<NavigationUtils.OptionsCode> options, List<String> icons, boolean inverted) {
		// Set before the refresh. Cells that are recycled keep their old rotation, and only newly
		// inflated ones mirror.
		setInverted(inverted);
		updateContentList(options, icons);
	}


}
